/*
 * Drives the lock screen end to end through AppHost: the lock service is started by its action
 * intent, the test waits until the app has what it fetched, the lock screen is brought up by a
 * screen-off broadcast, and the handle is dragged to unlock or to open the page shown. The tests
 * read their results from several places: the server's request list, the app's SharedPreferences
 * ("count", "PView", "suopinng"), the getters of MyApplication, and the intents Robolectric
 * records. Before each action a helper clears those intent records, so each assertion sees only
 * what that step started.
 */
package cn.torbedor.spb.gzyd.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.activity.WebActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertScreenEntity;
import cn.torbedor.spb.gzyd.helps.DbHelps;
import cn.torbedor.spb.gzyd.helps.DownImagesHelps;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubhost.AppHost;

/** The lock screen's jobs J42-J45 and J48: the lock service, the lock screen, unlocking and its adverts. */
public class LockScreenJobsTest extends JobsTestBase {
	/**
	 * The image address the server lists for its adverts. getImageName of this address names the
	 * disk-cache file that is checked, and the same address is fed straight to the image loaders.
	 */
	private static final String SCREEN = "https://api.example:8080/service/image/screen.png";

	private MyApplication application() {
		return (MyApplication) app;
	}

	/** Starts the lock service as the app does, and waits until it has what it fetches. */
	private void lockService(java.util.concurrent.Callable<Boolean> ready) throws Exception {
		// The package is set so that AppHost can resolve the action to the app's own service.
		AppHost.startService(new Intent("com.feixun.hu.action.lockservice").setPackage(app.getPackageName()));
		// Fails the test unless ready holds within 5 seconds.
		assertTrue(AppHost.run(5000, ready));
	}

	/** Turns the screen off; returns the lock screen it brings, or null. */
	private Activity screenOff() throws Exception {
		// Both Robolectric's record of started activities and AppHost.started are cleared, so the
		// contains check below sees only what this broadcast started.
		shadowOf(app).clearNextStartedActivities();
		AppHost.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// 300 ms of looper time lets the receiver start the activity and lets AppHost open it.
		AppHost.run(300, null);
		return AppHost.started.contains(SuoPingActivity.class.getName()) ? AppHost.current() : null;
	}

	/** Drags the lock screen's handle from the middle by a share of its width (right unlocks, left opens). */
	private void slide(Activity lock, float share) {
		View handle = lock.findViewById(R.id.FxView);
		long t = SystemClock.uptimeMillis();
		float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move goes from the centre by share times the width. With a 200 px handle, for
		// example, a share of -0.5 moves it from x=100 to x=0.
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + share * handle.getWidth(), y, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + share * handle.getWidth(), y, 0));
		// Lets the finish and activity start that the touch set off run before the caller asserts
		// on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<AdvertScreenEntity> storedAdverts() throws Exception {
		List<AdvertScreenEntity> rows = DbHelps.getUtils(app, "AdvertScreenEntity").findAll(AdvertScreenEntity.class);
		// findAll gives null when the table was never made, so a store with no adverts yet reads
		// as an empty list.
		return rows == null ? new ArrayList<AdvertScreenEntity>() : rows;
	}

	@Test
	public void lockServiceKeepsTheAdvertsAndLocksWhenTheScreenGoesOff() throws Exception {
		session();
		// The service is ready once MyApplication's iamgedown reads "1".
		lockService(() -> "1".equals(application().getIamgedown()));
		assertEquals(100, application().getPc());
		List<AdvertScreenEntity> adverts = storedAdverts();
		assertEquals(3, adverts.size());
		assertEquals("101", adverts.get(0).getAdvertId());
		assertTrue(AppHost.run(3000, () -> new File(DownImagesHelps.getDiskCacheDir(app), DownImagesHelps.getImageName(SCREEN)).exists()));
		assertTrue(screenOff() instanceof SuoPingActivity);
		assertEquals(1, Collections.frequency(AppHost.started, SuoPingActivity.class.getName()));
		// Counts the advert-list downloads so far. After 10 idle minutes exactly one more must
		// follow, and the extra 500 ms below checks that no second one comes.
		int downloads = Collections.frequency(server.requests, "advertScreenList");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(AppHost.run(5000, () -> Collections.frequency(server.requests, "advertScreenList") == downloads + 1));
		AppHost.run(500, null);
		assertEquals(downloads + 1, Collections.frequency(server.requests, "advertScreenList"));

		// With the "count" preference "a" at 0 the screen-off broadcast brings no lock screen; at
		// 1 it brings one again.
		app.getSharedPreferences("count", 0).edit().putInt("a", 0).commit();
		assertEquals(null, screenOff());
		app.getSharedPreferences("count", 0).edit().putInt("a", 1).commit();
		assertTrue(screenOff() instanceof SuoPingActivity);
	}

	@Test
	public void lockScreenOpensOnTheMiddleAdvertAndOpensTheOneShown() throws Exception {
		session();
		lockService(() -> "1".equals(application().getIamgedown()));
		Activity lock = screenOff();
		ViewPager pages = (ViewPager) lock.findViewById(R.id.text_imageview);
		assertEquals(3, pages.getAdapter().getCount());
		// The pager opens on index 1, the middle of its three pages.
		assertEquals(1, pages.getCurrentItem());
		// The clock text is two-digit hours and minutes, then a newline, then the month and day in
		// Chinese form.
		assertTrue(shown(lock), shown(lock).matches(".*\\d\\d:\\d\\d\\n\\d+月\\d+日.*"));
		// Back is swallowed, so the lock screen stays open.
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());

		shadowOf(app).clearNextStartedActivities();
		// A leftward drag finishes the lock screen and opens a WebActivity for the advert on the
		// current page. Index 1 gives "102", the second of the three stored adverts "101", "102"
		// and "103".
		slide(lock, -0.5f);
		assertTrue(lock.isFinishing());
		Intent advert = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("1", advert.getStringExtra("TYPE"));
		assertEquals("102", advert.getStringExtra("advertId"));

		lock = screenOff();
		((ViewPager) lock.findViewById(R.id.text_imageview)).setCurrentItem(2);
		shadowOf(app).clearNextStartedActivities();
		slide(lock, -0.5f);
		assertEquals("103", shadowOf(app).getNextStartedActivity().getStringExtra("advertId"));

		// A second lock screen is set up and fully destroyed. When a call goes off-hook, only the
		// live one that was opened afterwards must finish.
		ActivityController<SuoPingActivity> gone = Robolectric.buildActivity(SuoPingActivity.class).setup();
		gone.pause().stop().destroy();
		lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(lock.isFinishing());
		assertFalse(gone.get().isFinishing());
	}

	@Test
	public void withoutAdvertsTheLockScreenShowsTheScenicOrTheBuiltInPages() throws Exception {
		// No session() is called in this test, so the service is waited on until it has stored the
		// scenic image address in "PView".
		lockService(() -> app.getSharedPreferences("PView", 0).getString("bitmapurl", null) != null);
		// A pc of 0 means no adverts, so the pages come from the scenic image and the built-in
		// pages.
		assertEquals(0, application().getPc());
		assertTrue(AppHost.run(3000, () -> application().getPv() == 100));
		Activity lock = screenOff();
		ViewPager pages = (ViewPager) lock.findViewById(R.id.text_imageview);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		shadowOf(app).clearNextStartedActivities();
		slide(lock, -0.5f);
		Intent scenic = shadowOf(app).getNextStartedActivity();
		assertEquals("0", scenic.getStringExtra("TYPE"));
		assertEquals("0", scenic.getStringExtra("ss"));
		assertEquals("productDesc", scenic.getStringExtra("lourl"));

		// With the scenic image gone and pv at 0 only one page is left, and opening it sends ss
		// "1".
		app.getSharedPreferences("PView", 0).edit().clear().commit();
		application().setPv(0);
		lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		assertEquals(1, ((ViewPager) lock.findViewById(R.id.text_imageview)).getAdapter().getCount());
		shadowOf(app).clearNextStartedActivities();
		slide(lock, -0.5f);
		assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("ss"));

		// With pv back at 100 but still no scenic image, the page opened is "invitefriends".
		application().setPv(100);
		lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		shadowOf(app).clearNextStartedActivities();
		slide(lock, -0.5f);
		assertEquals("invitefriends", shadowOf(app).getNextStartedActivity().getStringExtra("lourl"));

		// pc is 100 but iamgedown is "0" and there is no network, so the pages fall back to the
		// built-in ones again, and index 2 opens "productDesc2".
		app.getSharedPreferences("PView", 0).edit().putString("bitmapurl", SCREEN).commit();
		application().setPc(100);
		application().setIamgedown("0");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		((ViewPager) lock.findViewById(R.id.text_imageview)).setCurrentItem(2);
		shadowOf(app).clearNextStartedActivities();
		slide(lock, -0.5f);
		assertEquals("productDesc2", shadowOf(app).getNextStartedActivity().getStringExtra("lourl"));
	}

	/**
	 * Claims a reward by its hbId through the signed open-reward request and returns the server's
	 * code.
	 */
	private String claim(String hbId) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("hbId", hbId);
		return signed(p, SaveUtil.urlOpenHbAction).getString("code");
	}

	@Test
	public void unlockingPaysTheRewardDrawnLastTimeAndDrawsTheNext() throws Exception {
		session();
		SharedPreferences rewards = app.getSharedPreferences("suopinng", 0);
		Activity lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		ShadowToast.reset();
		// A rightward drag unlocks the screen.
		slide(lock, 0.5f);
		assertTrue(lock.isFinishing());
		assertFalse(rewards.getBoolean("isFirstRun", true));
		assertTrue(AppHost.run(5000, () -> !rewards.getString("hongbaoId", "").isEmpty()));
		// The first unlock has no reward drawn before it, so it shows no toast and pays nothing.
		// It only draws the hongbaoId that the next unlock pays.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("0", income("nowMoney"));

		String first = rewards.getString("hongbaoId", ""), kind = rewards.getString("moneyOrGold", ""),
				money = rewards.getString("money", "");
		lock = AppHost.open(new Intent(app, SuoPingActivity.class));
		slide(lock, 0.5f);
		// Cash is kept in hundredths: a money of "150" reads "获得现金1.5元". Gold is shown as the bare
		// count.
		assertEquals(kind.equals("0") ? "获得现金" + Float.parseFloat(money) / 100 + "元" : "获得金币" + money + "个",
				ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.run(5000, () -> income(kind.equals("0") ? "nowMoney" : "nowGold").equals(money)));
		assertTrue(AppHost.run(5000, () -> !rewards.getString("hongbaoId", first).equals(first)));
		// The reward that was paid can't be claimed a second time.
		assertNotEquals("0", claim(first));
	}

	@Test
	public void imagesComeFromTheDiskCacheOnceDownloadedAndShowThePlaceholderOnFailure() throws Exception {
		// The application is expected to have set up ImageLoader before the test starts.
		assertTrue(ImageLoader.getInstance().isInited());
		final List<Bitmap> got = new ArrayList<Bitmap>();
		new MyAsyncTask(app, (bitmap, url) -> got.add(bitmap)).execute(SCREEN);
		assertTrue(AppHost.run(5000, () -> got.size() == 1));
		assertEquals(72, got.get(0).getWidth());
		// The server is stopped, yet the second load of the same address still succeeds from the
		// disk cache. A missing address with no server gives no callback at all.
		server.stop();
		server = null;
		new MyAsyncTask(app, (bitmap, url) -> got.add(bitmap)).execute(SCREEN);
		assertTrue(AppHost.run(5000, () -> got.size() == 2));
		new MyAsyncTask(app, (bitmap, url) -> got.add(bitmap)).execute(SCREEN + "?missing");
		AppHost.run(1000, null);
		assertEquals(2, got.size());

		ImageView view = new ImageView(app);
		// The failed display must end on feail2, the failure drawable in ImLoaderHelps.getOptions.
		ImageLoader.getInstance().displayImage(SCREEN + "?missing", view, ImLoaderHelps.getOptions());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(AppHost.run(5000, () -> view.getDrawable() != null
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.feail2));
	}
}
