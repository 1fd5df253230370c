/*
 * Tests the app's HTTP request path against the local ApiServer under Robolectric:
 * HttpConnectionHelps.post sends a parameter map and each answer is parsed as JSON, SignUtils.sign
 * keys requests with an account's token, and NetworkConnectedHelps.detect reads the active
 * network. A fresh server is started before every test and stopped after it, so no account or
 * request carries over between tests.
 */
package cn.torbedor.spb.gzyd.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

/** The app's request path (HttpConnectionHelps, SignUtils) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
	/**
	 * Set to null by a test that stops the server itself, so that stopServer does not stop it a
	 * second time.
	 */
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(ApiServer.PORT);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	private static Map<String, String> device(String imei) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("imei", imei);
		p.put("imsi", "460001234567890");
		// The map keeps an entry with a null value, so every request built from it goes through
		// post with a null parameter.
		p.put("iccid", null);
		p.put("version", "1.0");
		p.put("channel", "channel_default");
		return p;
	}

	private static JSONObject post(Map<String, String> p, String url) throws Exception {
		return new JSONObject(HttpConnectionHelps.post(p, url));
	}

	@Test
	public void loginAutoGivesTheDeviceItsAccountAgain() throws Exception {
		// The same imei is sent twice and then a different imei once, so the test can compare the
		// userId given to one device with the userId given to the other.
		JSONObject first = post(device("865000000000001"), SaveUtil.urlLoginAuto);
		JSONObject again = post(device("865000000000001"), SaveUtil.urlLoginAuto);
		JSONObject other = post(device("865000000000002"), SaveUtil.urlLoginAuto);
		assertEquals("0", first.getString("code"));
		assertEquals("0", first.getJSONObject("data").getString("userType"));
		assertEquals(first.getJSONObject("data").getString("userId"), again.getJSONObject("data").getString("userId"));
		assertNotEquals(first.getJSONObject("data").getString("userId"), other.getJSONObject("data").getString("userId"));

		// With both imei and imsi null the device has no id at all, and the server is expected to
		// refuse it with code "1".
		Map<String, String> none = device(null);
		none.put("imsi", null);
		assertEquals("1", post(none, SaveUtil.urlLoginAuto).getString("code"));
	}

	@Test
	public void userIncomeAnswersOnlyTheAccountsOwnSign() throws Exception {
		JSONObject login = post(device("865000000000003"), SaveUtil.urlLoginAuto).getJSONObject("data");
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", login.getString("userId"));
		p.put("version", "1.0");
		// The sign is computed before the "sign" key is put, so it covers only userId and version,
		// keyed with the userToken that login returned.
		p.put("sign", SignUtils.sign(p, login.getString("userToken")));
		JSONObject income = post(p, SaveUtil.urlUserIncome);
		assertEquals("0", income.getString("code"));
		assertEquals("0", income.getJSONObject("data").getString("nowMoney"));

		// Re-signs with a token that does not belong to the account, and the server must refuse
		// it.
		p.put("sign", SignUtils.sign(p, "someone-elses-token"));
		assertEquals("1", post(p, SaveUtil.urlUserIncome).getString("code"));
		// Compared as a raw string rather than parsed: post answers "0" for an endpoint that does
		// not exist, the same answer it gives when the server is down.
		assertEquals("0", HttpConnectionHelps.post(p, SaveUtil.urlhost + "/noSuchEndpoint"));
	}

	@Test
	public void signIgnoresOrderAndNullsAndLeavesTheMapAlone() {
		Map<String, String> a = new HashMap<String, String>();
		a.put("userId", "10001");
		a.put("version", "1.0");
		Map<String, String> b = new java.util.LinkedHashMap<String, String>();
		b.put("version", "1.0");
		b.put("imei", null);
		b.put("userId", "10001");
		// a is a HashMap and b is a LinkedHashMap with its keys in another order and an extra
		// null-valued imei, yet both must sign the same.
		assertEquals(SignUtils.sign(a, "t"), SignUtils.sign(b, "t"));
		assertNotEquals(SignUtils.sign(a, "t"), SignUtils.sign(a, null));
		// b still holds its null entry, so sign must not remove entries from the caller's map.
		assertEquals(3, b.size());
	}

	@Test
	public void postAnswersZeroWhenTheServerIsDown() {
		server.stop();
		// Nulled so that the @After method skips the stop.
		server = null;
		assertEquals("0", HttpConnectionHelps.post(device("865000000000004"), SaveUtil.urlLoginAuto));
	}

	@Test
	public void detectFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(NetworkConnectedHelps.detect(context));
		// A Wi-Fi network that is DISCONNECTED as the active one must turn detect false; after
		// that, no active network at all and a null context must do the same.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkConnectedHelps.detect(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkConnectedHelps.detect(context));
		assertFalse(NetworkConnectedHelps.detect(null));
	}
}
