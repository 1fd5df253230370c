/*
 * isviewDialog builds a dialog whose update button calls download, which shows a progress dialog,
 * fetches the package on a new thread and posts the result back through the main-looper Handler.
 * On success the installer opens the file; on failure a toast appears and the same dialog is shown
 * again, so the user loops until a download works or skips. skippable() is the one hook: when it
 * returns false the later button is left out.
 */
package cn.torbedor.spb.gzyd.helps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.MainActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The update dialog for checkVersion's method "0": the user may update now or later. Updating
 * downloads the new package from SaveUtil.urlDownload and hands it to the installer; later goes on
 * to MainActivity as the splash screen would.
 */
public class ZDYDialogHelps {
	/**
	 * Bound to the main looper so the download thread can hand its result back to the UI thread
	 * that owns the dialogs.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Whether the user may skip the update. */
	protected boolean skippable() {
		return true;
	}

	public void isviewDialog(final String userId, final Activity activity, final String versionNum,
			final String apkSize, final String updateTime, final String prompt) {
		// setCancelable(false) keeps back presses and outside touches from dismissing it, so the
		// user must press a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 " + versionNum)
				.setMessage("大小：" + apkSize + "\n日期：" + updateTime + "\n" + prompt).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(userId, activity, versionNum, apkSize, updateTime, prompt);
					}
				});
		// Only when this returns true is the later button added; otherwise updating is the only
		// button.
		if (skippable()) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Later opens MainActivity and finishes this screen, so back does not return
					// to it.
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
					activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			});
		}
		builder.show();
	}

	private void download(final String userId, final Activity activity, final String versionNum,
			final String apkSize, final String updateTime, final String prompt) {
		final ProgressDialog progress = ProgressDialog.show(activity, null, "正在下载新版本…");
		// Named by versionNum in the cache folder, so a retry of the same version overwrites the
		// same file.
		final File apk = new File(DownImagesHelps.getDiskCacheDir(activity), "update-" + versionNum + ".apk");
		new Thread() {
			public void run() {
				final boolean done = fetch(userId, apk);
				main.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						// done carries the thread's result to the main thread; failure toasts and
						// reopens the dialog with the same arguments.
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK starts the installer as its own task.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(install);
						} else {
							Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
							isviewDialog(userId, activity, versionNum, apkSize, updateTime, prompt);
						}
					}
				});
			}
		}.start();
	}

	/** Saves the package the server sends for this user into file; false when that fails. */
	private static boolean fetch(String userId, File file) {
		HttpURLConnection conn = null;
		try {
			// userId is URL-encoded as text, so a null id is sent as the word "null".
			conn = (HttpURLConnection) new URL(SaveUtil.urlDownload + "?userId="
					+ URLEncoder.encode(String.valueOf(userId), "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, and no file is opened then.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			// Closing the output flushes the file before true is returned; an exception before
			// this point gives false.
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
