package cn.torbedor.spb.gzyd.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The unlock slider of the lock screen: a handle in the middle that the user drags to the right
 * to unlock (MSG_LAUNCH_HOME) or to the left to open the advert shown (MSG_LAUNCH_DIAL). Each
 * goes to the handler that SuoPingActivity gives it.
 */
public class StarLockView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler mainHandler;
	private float downX;
	private float offset;
	private boolean tracking;

	public StarLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	private float radius() {
		return Math.min(getWidth() / 8f, getHeight() / 3f);
	}

	/** How far the handle may go each way from the middle. */
	private float reach() {
		return getWidth() / 2f - radius();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f, r = radius();
		paint.setColor(Color.argb(120, 0, 0, 0));
		canvas.drawRect(0, cy - r, getWidth(), cy + r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("查看", r, cy + paint.getTextSize() / 3, paint);
		canvas.drawText("解锁", getWidth() - r, cy + paint.getTextSize() / 3, paint);
		paint.setColor(Color.rgb(0xff, 0x6d, 0x01));
		canvas.drawCircle(getWidth() / 2f + offset, cy, r * 0.9f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = Math.abs(event.getX() - getWidth() / 2f) <= radius();
			downX = event.getX();
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				offset = Math.max(-reach(), Math.min(reach(), event.getX() - downX));
				invalidate();
			}
			return tracking;
		case MotionEvent.ACTION_UP:
			if (tracking && mainHandler != null) {
				if (offset >= reach() * 0.8f) {
					mainHandler.sendEmptyMessage(SuoPingActivity.MSG_LAUNCH_HOME);
				} else if (offset <= -reach() * 0.8f) {
					mainHandler.sendEmptyMessage(SuoPingActivity.MSG_LAUNCH_DIAL);
				}
			}
			// fall through: the handle goes back to the middle
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			offset = 0;
			invalidate();
			return true;
		default:
			return tracking;
		}
	}
}
