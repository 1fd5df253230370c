package cn.torbedor.spb.gzyd.crashhandler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception, with the device it happened on, to a report in the app's files
 * folder (crash-<time>.log) and the log, then hands it to the handler that was in place before,
 * which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String device = context.getPackageName() + " crashed on " + Build.MANUFACTURER + " " + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE + ", in thread " + thread.getName();
		Log.e("CrashHandler", device, ex);
		try {
			PrintWriter report = new PrintWriter(new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log"), "UTF-8");
			report.println(device);
			ex.printStackTrace(report);
			report.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "no report written", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
