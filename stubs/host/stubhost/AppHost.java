// The host in stubs/ (not the app): runs the app under Robolectric as a device's launcher would.
// It starts the server replacement, gives the device its ids, opens the launcher activity through
// the application the manifest names, runs the main looper while the app works, starts the
// activities and services the app asks for, and prints each screen it reaches. It adds nothing
// of its own to what the app does. Start it with:
//   mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.seconds=20]
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static Activity current;
	private static String shown = "";
	/** The class names of the activities and services the app started, in order. */
	public static final List<String> started = new ArrayList<String>();
	/** The intents no activity of the app answers, which a device hands to another app. */
	public static final List<Intent> handedOn = new ArrayList<Intent>();
	/** The services running, by class name: a further start reaches the same one, as on a device. */
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(ApiServer.PORT);
		try {
			device("865000000000001", "460001234567890", "89860000000000000001");
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application: " + app.getClass().getName());
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			run(1000L * Integer.getInteger("host.seconds", 15), null);
		} finally {
			server.stop();
		}
	}

	/** Forgets what an earlier run in this JVM reached. */
	public static void reset() {
		started.clear();
		handedOn.clear();
		running.clear();
		current = null;
		shown = "";
	}

	/** The device's SIM and phone ids, which TelephonyManager answers with. */
	public static void device(String imei, String imsi, String iccid) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setSimSerialNumber(iccid);
	}

	/**
	 * Runs the main looper, in step with the clock, for at most ms milliseconds or until done
	 * holds, opening each activity and service the app starts and printing each new screen.
	 * Returns whether done held.
	 */
	public static boolean run(long ms, Callable<Boolean> done) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				startService(intent);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next);
			}
			print();
			if (done != null && done.call()) {
				return true;
			}
		}
		return false;
	}

	/** The activity the app shows now. */
	public static Activity current() {
		return current;
	}

	/** Opens the activity an intent names, or that answers it. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		ComponentName component = resolve(intent, false);
		if (component == null) {
			System.out.println("handed to the system: " + intent);
			handedOn.add(intent);
			return current;
		}
		started.add(component.getClassName());
		current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent)
				.setup().get();
		print();
		return current;
	}

	/** Starts the service an intent names, or that answers it. */
	@SuppressWarnings("unchecked")
	public static Service startService(Intent intent) throws Exception {
		ComponentName component = resolve(intent, true);
		if (component == null) {
			System.out.println("no service answers: " + intent);
			return null;
		}
		System.out.println("service started: " + component.getClassName());
		started.add(component.getClassName());
		ServiceController<? extends Service> service = running.get(component.getClassName());
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
			running.put(component.getClassName(), service);
		}
		return service.withIntent(intent).startCommand(0, 1).get();
	}

	private static ComponentName resolve(Intent intent, boolean service) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = service ? app.getPackageManager().resolveService(intent, 0)
				: app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return null;
		}
		return service ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
				: new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/** Prints the screen (the activity, a dialog over it, and their visible texts) when it changed. */
	private static void print() {
		if (current == null) {
			return;
		}
		StringBuilder screen = new StringBuilder("screen: " + current.getClass().getSimpleName()
				+ (current.isFinishing() ? " (finishing)" : "") + "\n  texts: " + texts(current.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("\n  dialog: ").append(texts(dialog.getWindow().getDecorView()));
		}
		if (!screen.toString().equals(shown)) {
			shown = screen.toString();
			System.out.println(shown);
		}
	}

	/** The texts of a view tree that are shown. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
