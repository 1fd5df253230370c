/*
 * Exercises MainActivity's tab bar, Back handling, side menu, wealth tab, tile pages, sharing,
 * category banner and crash reporting under Robolectric, against the local server from
 * JobsTestBase. Each test opens main through AppHost, acts by clicks, key events, touch sequences
 * or broadcasts, and checks the visible fragment, texts, toasts, started activities and services,
 * or written files. The helpers share the Robolectric shadows: startedServices drains the queue of
 * started services, and swipe is followed by frames, which advances the main looper while drawing,
 * so slides finish before the layout is checked. Server data is changed with server.credit before
 * a tab is clicked again, and network loss is made by clearing the active network.
 */
package cn.torbedor.spb.gzyd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.crashhandler.CrashHandler;
import cn.torbedor.spb.gzyd.fra.GBianMinFragment7;
import cn.torbedor.spb.gzyd.fra.GConsumptionFragment3;
import cn.torbedor.spb.gzyd.fra.GCouponsFragment6;
import cn.torbedor.spb.gzyd.fra.GEarningFragement5;
import cn.torbedor.spb.gzyd.fra.GNoticeFragment4;
import cn.torbedor.spb.gzyd.fra.GRewardFragment1;
import cn.torbedor.spb.gzyd.fra.GWithdrawalFragment2;
import cn.torbedor.spb.gzyd.fra.MainFragment1;
import cn.torbedor.spb.gzyd.fra.MainFragment2;
import cn.torbedor.spb.gzyd.fra.MainFragment3;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.view.DragLayout;

import com.baidu.appx.BDBannerAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubhost.AppHost;

/** The main screen's jobs J6-J10, J41, J46 and J47, from MainActivity, against the server replacement. */
public class MainScreenJobsTest extends JobsTestBase {
	/**
	 * Opens a new MainActivity on each call; tests reopen it to run its start-up again after
	 * changing preferences or the network.
	 */
	private MainActivity main() throws Exception {
		return (MainActivity) AppHost.open(new Intent(app, MainActivity.class));
	}

	/**
	 * Returns the first visible fragment in the support manager's list, skipping null slots, or
	 * null when none is visible.
	 */
	private Fragment shown(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) return f;
		}
		return null;
	}

	/** The actions of the services started since the last call. */
	private List<String> startedServices() {
		List<String> actions = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so a call drains the queue, and a
		// call before an action discards services started earlier.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) actions.add(i.getAction());
		return actions;
	}

	private void back(MainActivity main) {
		// Only the key-down is sent, straight to onKeyDown, without going through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A finger moving right across a view, from x0 to x1, half way down. */
	private void swipe(View v, float x0, float x1) {
		// The ten moves are spaced 10 ms apart and split x0 to x1 evenly, so a swipe from 10 to
		// 810 moves through 90, 170 and on up to 810, and the finger lifts at t + 110 at x1.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
		// Drawing afterwards lets the layout's slide run to its end before the test checks it.
		frames(v.getRootView());
	}

	/** Draws the screen for a second, frame by frame, as the device's renderer would; slides run then. */
	private void frames(View screen) {
		// A bitmap the size of the screen is only a drawing target.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty steps of 16 ms advance the main looper by 960 ms, drawing after each step.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	@Test
	public void tabsShowTheirPagesAndTheFourthOnlySaysItIsComing() throws Exception {
		MainActivity main = main();
		// Main opens on the first tab's page.
		assertTrue(shown(main) instanceof MainFragment1);
		List<String> sent = new ArrayList<String>();
		// Collects the data extra of each broadcast on MainActivity.actionsto while the buttons
		// are pressed.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("data"));
			}
		}, new IntentFilter(MainActivity.actionsto));
		main.findViewById(R.id.buy_imgbtn2).performClick();
		AppHost.run(100, null);
		assertTrue(shown(main) instanceof MainFragment3);
		// The chosen tab's label turns 0xffff6d01 while the others are 0xffbdbdbd.
		assertEquals(0xffff6d01, ((TextView) main.findViewById(R.id.menu_tv2)).getCurrentTextColor());
		assertEquals(0xffbdbdbd, ((TextView) main.findViewById(R.id.menu_tv1)).getCurrentTextColor());
		main.findViewById(R.id.buy_imgbtn3).performClick();
		AppHost.run(100, null);
		assertTrue(shown(main) instanceof MainFragment2);
		main.findViewById(R.id.buy_imgbtn4).performClick();
		AppHost.run(100, null);
		// The fourth button only toasts that it is coming and keeps the previous page.
		assertEquals("即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof MainFragment2);
		main.findViewById(R.id.buy_imgbtn1).performClick();
		AppHost.run(100, null);
		assertTrue(shown(main) instanceof MainFragment1);
		// The second, third and first buttons broadcast 2, 3 and 0, and the fourth sends nothing.
		assertEquals("[2, 3, 0]", sent.toString());
	}

	@Test
	public void backTwiceLeavesTheAppWhetherTheLockScreenIsOnOrOff() throws Exception {
		for (int lock : new int[] { 0, 1 }) {
			// Preference a in count decides what leaving does: 1 starts the lock service, 0 does
			// not.
			app.getSharedPreferences("count", 0).edit().putInt("a", lock).commit();
			MainActivity main = main();
			// Drains the services started while main opened, so only those started on exit are
			// checked.
			startedServices();
			back(main);
			// The first Back only warns, and a second one inside the window finishes main.
			assertEquals("再按一次, 退出应用程序! ", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			back(main);
			assertTrue(main.isFinishing());
			assertEquals(lock == 1, startedServices().contains("com.feixun.hu.action.lockservice"));
		}
	}

	@Test
	public void backAfterTwoSecondsOnlyWarnsAgain() throws Exception {
		MainActivity main = main();
		back(main);
		// Waiting 2100 ms lets the two-second window pass, so the next Back only warns again and
		// the third finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sideMenuDragsOpenOnTheFirstTabOnlyAndLeadsToItsPages() throws Exception {
		MainActivity main = main();
		DragLayout dl = (DragLayout) main.findViewById(R.id.no_dl);
		View content = main.findViewById(R.id.mainContent);
		// A drag from near the left edge to 80% of the width opens the menu and moves the content
		// right.
		swipe(dl, 10, dl.getWidth() * 0.8f);
		assertTrue(dl.isOpen());
		assertTrue(content.getLeft() > 0);
		// Equal start and end make a tap at 70% of the width, over the moved content, which closes
		// the menu and returns the content to 0.
		swipe(dl, dl.getWidth() * 0.7f, dl.getWidth() * 0.7f);
		assertFalse(dl.isOpen());
		assertEquals(0, content.getLeft());
		// On the second tab the same drag leaves the menu closed.
		main.findViewById(R.id.buy_imgbtn2).performClick();
		swipe(dl, 10, dl.getWidth() * 0.8f);
		assertFalse(dl.isOpen());

		shadowOf(app).clearNextStartedActivities();
		// While signed out, the header row opens LoginUserActivity.
		main.findViewById(R.id.no_ll1).performClick();
		assertEquals(LoginUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ListView rows = (ListView) main.findViewById(R.id.no_lv);
		// Row 0 only toasts; rows 1, 2 and 4 open AddActivity with their position in the position
		// extra, and row 3 is left to the sharing test.
		rows.performItemClick(null, 0, 0);
		assertEquals("即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
		for (int position : new int[] { 1, 2, 4 }) {
			rows.performItemClick(null, position, position);
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(AddActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(position, page.getIntExtra("position", -1));
		}
		// The clicks above started no further activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With isLogin true and a name set on the application, a new main shows the name, and the
		// header row only toasts that the user is already logged in.
		users().edit().putBoolean("isLogin", true).commit();
		MyApplication.getInstance().setUserName("张三");
		main = main();
		assertEquals("张三", ((TextView) main.findViewById(R.id.no_touxiang)).getText().toString());
		main.findViewById(R.id.no_ll1).performClick();
		assertEquals("当前已登录，无需在登录", ShadowToast.getTextOfLatestToast());
		shadowOf(app).clearNextStartedActivities();
		// money_iview opens the side menu instead of starting a page; frames lets the slide finish
		// first.
		main.findViewById(R.id.money_iview).performClick();
		frames(main.getWindow().getDecorView());
		assertTrue(((DragLayout) main.findViewById(R.id.no_dl)).isOpen());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wealthTabShowsTheIncomeInYuanAndRotatesTheAnnouncements() throws Exception {
		MainActivity main = main();
		View page = main.findViewById(R.id.main_lin);
		// A new guest sees the no-announcements text and an income of 0.00, with userType "0".
		assertTrue(AppHost.run(10000, () -> text(page, R.id.money_textView).equals("暂时没有公告")));
		String userId = users().getString("userId", "null");
		assertEquals("0", users().getString("userType", ""));
		assertTrue(AppHost.run(5000, () -> text(page, R.id.money_text01_3).equals("0.00")));

		// Credits of 5 and 12345 hundredths, a few milliseconds apart to keep their order, add up
		// to 12350, shown as 123.50 after the first tab is clicked again.
		server.credit(userId, 0, 5);
		Thread.sleep(5);
		server.credit(userId, 0, 12345);
		main.findViewById(R.id.buy_imgbtn1).performClick();
		assertTrue(AppHost.run(10000, () -> text(page, R.id.money_text01_3).equals("123.50")));
		assertEquals("123.50", text(page, R.id.money_text01_1));
		assertEquals("123.50", text(page, R.id.money_text01_4_2));
		assertEquals("0", text(page, R.id.money_text01_4));
		// Announcements show the newest credit first, 123.45, then switch every 2000 ms to 0.05
		// and back; the second text starts with a space, as asserted.
		assertTrue(AppHost.run(5000, () -> text(page, R.id.money_textView).equals("游客" + userId + " 获得现金123.45元")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(" 游客" + userId + " 获得现金0.05元", text(page, R.id.money_textView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("游客" + userId + " 获得现金123.45元", text(page, R.id.money_textView));
		// Credits of 7 and then 9 go to the head of the rotation, newest first: 0.09, then 0.07
		// after two seconds.
		server.credit(userId, 0, 7);
		Thread.sleep(5);
		server.credit(userId, 0, 9);
		main.findViewById(R.id.buy_imgbtn1).performClick();
		assertTrue(AppHost.run(5000, () -> text(page, R.id.money_textView).endsWith("获得现金0.09元")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(text(page, R.id.money_textView), text(page, R.id.money_textView).endsWith("获得现金0.07元"));

		// The guest account is known now, so the next start of the tab sends it to registration.
		shadowOf(app).clearNextStartedActivities();
		main();
		assertEquals(ZhuceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, reopening main shows the network-error toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		main();
		assertEquals("当前网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wealthTilesOpenTheirPages() throws Exception {
		MainActivity main = main();
		// Tiles and pages pair by index: tile i starts DetailsActivity with TYPE 6 + i, from 6 to
		// 12, and that page must hold the matching fragment.
		Class<?>[] pages = { GRewardFragment1.class, GWithdrawalFragment2.class, GConsumptionFragment3.class,
				GBianMinFragment7.class, GEarningFragement5.class, GCouponsFragment6.class, GNoticeFragment4.class };
		int[] tiles = { R.id.money_ll1, R.id.money_ll2, R.id.money_ll3, R.id.money_ll4, R.id.money_ll5,
				R.id.money_ll6, R.id.money_ll7 };
		for (int i = 0; i < tiles.length; i++) {
			shadowOf(app).clearNextStartedActivities();
			main.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(6 + i, intent.getIntExtra("TYPE", 0));
			DetailsActivity details = (DetailsActivity) AppHost.open(intent);
			AppHost.run(300, null);
			assertSame(pages[i], details.getSupportFragmentManager().findFragmentById(R.id.details_linear).getClass());
			// Back on the details page finishes it.
			details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(details.isFinishing());
		}
	}

	@Test
	public void recommendSharesTheProductPageAndThePictureThroughTheChooser() throws Exception {
		MainActivity main = main();
		((ListView) main.findViewById(R.id.no_lv)).performItemClick(null, 3, 3);
		AppHost.run(100, null);
		Intent chooser = AppHost.handedOn.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("指尖上的红包，一大波现金红包等你来拿，赶快下载开始赚钱吧！ " + SaveUtil.urlhost + "/productDesc",
				send.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(MainActivity.TEST_IMAGE, picture.getPath());
		assertTrue(BitmapFactory.decodeFile(picture.getPath()) != null);
	}

	@Test
	public void categoryPageShowsTheAdBannerOnlyWithASession() throws Exception {
		// With no session the category page shows no banner and relat_1 stays visible; with one, a
		// shown BDBannerAd fills the container and relat_1 is gone.
		for (boolean session : new boolean[] { false, true }) {
			if (session) {
				session();
			}
			Activity details = details(4);
			AppHost.run(300, null);
			ViewGroup container = (ViewGroup) details.findViewById(R.id.appx_banner_container);
			assertEquals(session ? 1 : 0, container.getChildCount());
			if (session) {
				assertTrue(container.getChildAt(0) instanceof BDBannerAd && container.getChildAt(0).isShown());
			}
			assertEquals(session ? View.GONE : View.VISIBLE, details.findViewById(R.id.relat_1).getVisibility());
		}
	}

	@Test
	public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
		// App start-up has already made the crash handler the default handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// The recorder is set as default before init, so init takes it as the handler the crash is
		// passed on to after the report.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler.getInstance().init(app);
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		// join waits until the worker's exception has been handled before checking.
		worker.join();
		assertEquals("boom", handedOn.get(0).getMessage());
		// Exactly one crash- file is written to the files directory, holding the exception, its
		// message, and this class from the stack trace.
		File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report, report.contains("crashed on") && report.contains("IllegalStateException: boom")
				&& report.contains("MainScreenJobsTest"));
	}
}
