/*
 * Builds a white clock TextView, lays it over the top of the activity's content and rewrites it
 * with the hour and the date whenever a time tick, a clock change or a time-zone change is
 * broadcast. The constructor runs initViews before registerComponent, so the view exists before
 * the first broadcast can reach showTime. unregisterComponent drops the view and the activity
 * along with the receiver, after which showTime does nothing.
 */
package cn.torbedor.spb.gzyd.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock screen's clock and date, at the top of the activity, kept current by the time
 * broadcasts until unregisterComponent().
 */
public class StatusViewManager implements MediaControl {
	private final Context context;
	/**
	 * Not final because unregisterComponent sets it to null.
	 */
	private Activity activity;
	private TextView clock;

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every one of the three registered actions leads here; the action is not checked.
			showTime();
		}
	};

	public StatusViewManager(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		initViews();
		registerComponent();
	}

	@Override
	public void initViews() {
		clock = new TextView(activity);
		clock.setTextColor(Color.WHITE);
		clock.setShadowLayer(2, 1, 1, Color.BLACK);
		clock.setTextSize(28);
		clock.setGravity(Gravity.CENTER_HORIZONTAL);
		// The 48 is in dp, turned into pixels by the screen density: at density 2 the clock sits
		// 96 px below the top.
		clock.setPadding(0, (int) (48 * activity.getResources().getDisplayMetrics().density), 0, 0);
		activity.addContentView(clock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// Sets the text at once, so the clock is not blank until the first minute tick arrives.
		showTime();
	}

	private void showTime() {
		// The clock is null once unregisterComponent has run, so a late call changes nothing.
		if (clock != null) {
			Date now = new Date();
			// Two lines in the default locale: the time as hours and minutes, such as 14:05, then
			// the month, the day and the weekday name.
			clock.setText(new SimpleDateFormat("HH:mm").format(now) + "\n"
					+ new SimpleDateFormat("M月d日 EEEE").format(now));
		}
	}

	@Override
	public void registerComponent() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// The registration belongs to context, not to activity, and unregisterComponent undoes it
		// there; a second unregisterReceiver call would throw IllegalArgumentException.
		context.registerReceiver(timeReceiver, filter);
	}

	@Override
	public void unregisterComponent() {
		context.unregisterReceiver(timeReceiver);
		clock = null;
		activity = null;
	}

	/** The lock screen shows no music controls, so there is no media service to join. */
	@Override
	public void connectMediaService() {
	}
}
