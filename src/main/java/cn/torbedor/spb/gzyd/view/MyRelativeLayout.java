package cn.torbedor.spb.gzyd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The main content above the side menu. While the menu is open it takes every touch for itself,
 * and lifting the finger closes the menu instead of reaching the content.
 */
public class MyRelativeLayout extends RelativeLayout {
	private DragLayout dl;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragLayout(DragLayout dl) {
		this.dl = dl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dl != null && dl.isOpen() || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dl != null && dl.isOpen()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dl.close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
