package cn.torbedor.spb.gzyd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubhost.AppHost;
import stubserver.ApiServer;

/** What the job tests share: the server replacement, the device's ids and the app's session. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTestBase {
	private static int devices;
	protected ApiServer server;
	protected Application app;

	@Before
	public void startTheServerAndTheDevice() throws Exception {
		AppHost.reset();
		server = ApiServer.start(ApiServer.PORT);
		app = RuntimeEnvironment.getApplication();
		AppHost.device("865000000000011", "460001234567811", "89860000000000000011");
	}

	@After
	public void stopTheServer() {
		if (server != null) server.stop();
	}

	protected SharedPreferences users() {
		return UserPrefsHelps.getPrefs(app);
	}

	/** Logs a device in through loginAuto; returns {userId, token}. */
	protected static String[] account(String imei) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("imei", imei);
		p.put("version", "1.0");
		JSONObject data = new JSONObject(HttpConnectionHelps.post(p, SaveUtil.urlLoginAuto)).getJSONObject("data");
		return new String[] { data.getString("userId"), data.getString("userToken") };
	}

	/** Gives the app a logged-in session of a new account, as a login stores it; returns the userId. */
	protected String session() throws Exception {
		String[] account = account("86500000000" + (5000 + devices++));
		users().edit().putString("userId", account[0]).putString("token", account[1]).putString("userType", "1")
				.putBoolean("isLogin", true).commit();
		return account[0];
	}

	/** Opens a DetailsActivity page as the wealth tiles do. */
	protected Activity details(int type) throws Exception {
		return AppHost.open(new Intent(app, cn.torbedor.spb.gzyd.activity.DetailsActivity.class).putExtra("TYPE", type));
	}

	/** A new main screen showing the tab of one of its bottom buttons. */
	protected Activity mainTab(int button) throws Exception {
		Activity main = AppHost.open(new Intent(app, cn.torbedor.spb.gzyd.activity.MainActivity.class));
		main.findViewById(button).performClick();
		AppHost.run(300, null);
		return main;
	}

	/** Posts p to url as the session's user, signed with its token, as the app's calls are; returns the reply. */
	protected JSONObject signed(Map<String, String> p, String url) throws Exception {
		p.put("userId", users().getString("userId", "null"));
		p.put("version", "1.0");
		p.put("sign", cn.torbedor.spb.gzyd.util.SignUtils.sign(p, users().getString("token", "null")));
		return new JSONObject(HttpConnectionHelps.post(p, url));
	}

	/** A figure of the session user's income summary (nowMoney, nowGold...), as userIncome answers it. */
	protected String income(String field) throws Exception {
		return signed(new HashMap<String, String>(), SaveUtil.urlUserIncome).getJSONObject("data").getString(field);
	}

	/** The code the server last sent to a phone number or userId for a codeType, or null. */
	protected String sentCode(String to, String codeType) {
		for (int i = server.sms.size() - 1; i >= 0; i--) {
			if (server.sms.get(i).startsWith(to + " " + codeType + " ")) return server.sms.get(i).split(" ")[2];
		}
		return null;
	}

	/**
	 * Waits, without running the main looper, until the server has taken one more request of a name
	 * than before, so that its answer is still to be handled.
	 */
	protected void taken(String name, int before) throws InterruptedException {
		for (int i = 0; i < 250 && java.util.Collections.frequency(server.requests, name) == before; i++) Thread.sleep(20);
		org.junit.Assert.assertEquals(before + 1, java.util.Collections.frequency(server.requests, name));
	}

	/** Waits until a list shows count rows. */
	protected static boolean rowsReach(View list, int count) throws Exception {
		return AppHost.run(5000, () -> rows(list) != null && rows(list).getCount() == count);
	}

	protected static void type(Activity screen, int id, String text) {
		((android.widget.EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps a view and waits for the toast it leads to. */
	protected static void answers(Activity screen, int view, String toast) throws Exception {
		org.robolectric.shadows.ShadowToast.reset();
		screen.findViewById(view).performClick();
		org.junit.Assert.assertTrue(toast, AppHost.run(5000, () -> toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String shown(Activity screen) {
		return AppHost.texts(screen.getWindow().getDecorView()).toString();
	}

	/** The app's adapter behind a list, or behind a pull-to-refresh list's list. */
	protected static Adapter rows(View list) {
		if (list instanceof PullToRefreshBase) list = ((PullToRefreshBase<?>) list).getRefreshableView();
		Adapter rows = ((AdapterView<?>) list).getAdapter();
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	/** The texts that row i of a list shows, each after a '|'. */
	protected static String row(View list, int i) {
		return texts(rows(list).getView(i, null, (ViewGroup) list));
	}

	/** The texts of a view tree, shown or not, each after a '|'. */
	protected static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) texts.append('|').append(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** A pull past the list's start (down) or end (up), as the pull-to-refresh view reports it. */
	@SuppressWarnings("unchecked")
	protected static void pull(View list, boolean up) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<View> listener = (PullToRefreshBase.OnRefreshListener2<View>) field.get(list);
		if (listener == null) {
			field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<View>) field.get(list)).onRefresh((PullToRefreshBase<View>) list);
		} else if (up) {
			listener.onPullUpToRefresh((PullToRefreshBase<View>) list);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase<View>) list);
		}
	}
}
