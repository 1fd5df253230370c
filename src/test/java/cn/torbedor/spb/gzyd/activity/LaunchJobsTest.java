/*
 * Drives the app's start-up paths end to end through AppHost, against the local server that
 * JobsTestBase holds in server. Each test first sets up one condition, then launches the app and
 * lets AppHost run it until a screen, dialog or condition appears within a time limit. The
 * condition is the launch counter under key count in the count preferences, the active network, or
 * a release published on the server. Results are read from the preferences users() returns, from
 * the services and outside intents AppHost records, and from sessionIsLive, which proves the
 * stored token with one signed call.
 */
package cn.torbedor.spb.gzyd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import stubhost.AppHost;

/** The launch jobs J1 to J5, from where the app starts them, against the server replacement. */
public class LaunchJobsTest extends JobsTestBase {
	/**
	 * Opens the app with the package's launch intent, so start-up begins at the app's declared
	 * entry activity.
	 */
	private void launch() throws Exception {
		AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Returns what AppHost.run reports for the condition that the current activity is an instance
	 * of screen, given up to ms milliseconds.
	 */
	private boolean reaches(final Class<?> screen, long ms) throws Exception {
		return AppHost.run(ms, () -> screen.isInstance(AppHost.current()));
	}

	/** Whether the stored session's token signs a request the server accepts. */
	private boolean sessionIsLive() {
		try {
			// An empty parameter map is signed for the user-income URL, and a reply code of "0"
			// marks acceptance; any exception on the way counts as not live.
			return signed(new HashMap<String, String>(), SaveUtil.urlUserIncome).getString("code").equals("0");
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void firstLaunchRegistersTheDeviceThenOpensTheIntro() throws Exception {
		launch();
		assertTrue(reaches(WelcomeActivity.class, 10000));
		// userType "0" with isLogin false is the registered guest state; the fallback true makes
		// the isLogin check fail if the key was never written.
		assertEquals("0", users().getString("userType", null));
		assertFalse(users().getBoolean("isLogin", true));
		assertTrue(sessionIsLive());
		assertTrue(AppHost.started.contains("cn.torbedor.spb.gzyd.lock.StarLockService"));
		// The counter's fallback is 0, so one launch must leave it at 1.
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("count", 0));
	}

	@Test
	public void firstLaunchWithoutAnAnswerStillOpensTheIntro() throws Exception {
		// With the server stopped, registration gets no reply; the intro still opens, but no
		// userId is stored and the lock service is not started.
		server.stop();
		server = null;
		launch();
		assertTrue(reaches(WelcomeActivity.class, 10000));
		assertFalse(users().contains("userId"));
		assertFalse(AppHost.started.contains("cn.torbedor.spb.gzyd.lock.StarLockService"));
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("count", 0));
	}

	@Test
	public void introPagerFollowsItsRadiosAndItsLastPageEntersMain() throws Exception {
		WelcomeActivity intro = (WelcomeActivity) AppHost.open(new Intent(app, WelcomeActivity.class));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.welcom_viewpaqger);
		RadioGroup radios = (RadioGroup) intro.findViewById(R.id.rg);
		// Page index 2 checks rabadd3, and checking rabadd4 moves the pager to index 3, so pages
		// and radios follow each other both ways.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(R.id.rabadd3, radios.getCheckedRadioButtonId());
		radios.check(R.id.rabadd4);
		assertEquals(3, pager.getCurrentItem());
		// Lets the pager settle before its children are searched.
		AppHost.run(200, null);

		// Exactly one page child may show gradio_button: a second visible one fails the inner
		// assert, and none leaves enter null.
		View enter = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.gradio_button);
			if (button.getVisibility() == View.VISIBLE) {
				assertEquals(null, enter);
				enter = button;
			}
		}
		enter.performClick();
		// The click both finishes the intro and leads to MainActivity within three seconds.
		assertTrue(intro.isFinishing());
		assertTrue(reaches(MainActivity.class, 3000));
	}

	@Test
	public void laterLaunchLogsInAgainAndOpensMain() throws Exception {
		// A count of 1 marks a later launch, so start-up logs in again instead of showing the
		// intro, and the count rises to 2.
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		launch();
		// Right after launch the splash is the current screen, before main is reached.
		assertEquals(WelcomeToActivity.class, AppHost.current().getClass());
		assertTrue(reaches(MainActivity.class, 10000));
		assertTrue(sessionIsLive());
		assertEquals(2, app.getSharedPreferences("count", 0).getInt("count", 0));
	}

	@Test
	public void laterLaunchOfflineKeepsThePlaceholderUser() throws Exception {
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash keeps the placeholder user, the string "null" as
		// userId and "3" as userType, and leaves the counter at 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertEquals("null", users().getString("userId", ""));
		assertEquals("3", users().getString("userType", ""));
		// Main is not reached within two seconds but is within the next three, so the offline
		// splash waits more than two seconds and at most five in all.
		assertFalse(reaches(MainActivity.class, 2000));
		assertTrue(reaches(MainActivity.class, 3000));
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("count", 0));
	}

	/** A later launch that finds a newer release; returns the update dialog once it shows. */
	private AlertDialog updateTo(String method) throws Exception {
		// The count of 1 takes the later-launch path, where the release check runs; the package is
		// 1572864 zero bytes, 1.5 × 1048576, which the dialog shows as 1.5M.
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		server.publish("1.1", method, "2026-12-01", "修复若干问题", new byte[1572864]);
		launch();
		// Returns null when no dialog showed within ten seconds.
		AppHost.run(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateThatMayWaitShowsTheReleaseAndLaterOpensMain() throws Exception {
		AlertDialog dialog = updateTo("0");
		// All texts in the dialog's window are joined into one string, so version, size, date and
		// notes are searched together.
		String shown = AppHost.texts(dialog.getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("1.1") && shown.contains("1.5M") && shown.contains("2026-12-01")
				&& shown.contains("修复若干问题"));
		// With method "0" the update may be put off: the negative button leads on to main.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(reaches(MainActivity.class, 3000));
	}

	@Test
	public void requiredUpdateDownloadsThePackageForTheInstaller() throws Exception {
		AlertDialog dialog = updateTo("1");
		// Method "1" hides the way to put it off, and the positive button starts the download.
		assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// handedOn holds the intents given to other apps; the first must be the installer request
		// for the downloaded file.
		assertTrue(AppHost.run(10000, () -> !AppHost.handedOn.isEmpty()));
		Intent install = AppHost.handedOn.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the published 1572864 zero bytes exactly.
		assertTrue(Arrays.equals(new byte[1572864], Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		// A required update does not go on to main.
		assertFalse(AppHost.started.contains(MainActivity.class.getName()));
	}

	@Test
	public void updateOfAnUnknownMethodShowsNothing() throws Exception {
		// An unknown method "2" shows no dialog and does not go on to main either.
		assertEquals(null, updateTo("2"));
		assertFalse(AppHost.started.contains(MainActivity.class.getName()));
	}

	@Test
	public void repliesWithoutDataTakeTheFailurePath() {
		// The parsers are called directly on a new splash: an empty data string, an empty data
		// array and a missing data key each give a "250," failure result.
		WelcomeToActivity splash = new WelcomeToActivity();
		assertEquals("250,内容为空!!", splash.parseData_one("{\"code\":\"0\",\"desc\":\"ok\",\"data\":\"\"}"));
		assertEquals("250,内容为空!!", splash.parseData_down("{\"code\":\"0\",\"desc\":\"ok\",\"data\":[]}"));
		assertEquals("250,解析异常!!", splash.parseData("{\"code\":\"0\",\"desc\":\"ok\"}"));
	}

	@Test
	public void networkComingBackLogsInAndMainShowsTheName() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Opened offline, main starts LoginAutoServerce and keeps the log-in prompt; the custom
		// broadcast alone does not change the name.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = (MainActivity) AppHost.open(new Intent(app, MainActivity.class));
		TextView name = (TextView) main.findViewById(R.id.no_touxiang);
		AppHost.run(300, null);
		assertTrue(AppHost.started.contains("cn.torbedor.spb.gzyd.util.LoginAutoServerce"));
		assertEquals("点击登录", name.getText().toString());
		app.sendBroadcast(new Intent("jason.broadcast.action"));
		AppHost.run(100, null);
		assertEquals("点击登录", name.getText().toString());

		// Going online over Wi-Fi and announcing the change makes the app log in, so the name
		// turns to "游客" and the new session is live.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.run(10000, () -> name.getText().toString().equals("游客")));
		assertTrue(sessionIsLive());
	}
}
