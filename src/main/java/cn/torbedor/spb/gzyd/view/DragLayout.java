/*
 * Uses ViewDragHelper to drag the second child sideways between 0 and range, which is 60% of the
 * width, and to settle it at one end when released. moved keeps mainLeft and open in step with the
 * child's position. It gives the listener the fraction dragged, plus onOpen or onClose when an end
 * is reached. onLayout reapplies mainLeft, so a relayout does not snap the content back.
 * setDrag(false) turns off both interception and dragging.
 */
package cn.torbedor.spb.gzyd.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu: the first child is the menu, the second the main content, which slides right to
 * show the menu, by dragging or by open(), and back by close().
 */
public class DragLayout extends FrameLayout {

	public interface OnLayoutDragingListener {
		void onOpen();

		void onDraging(float percent);

		void onClose();
	}

	private final ViewDragHelper helper;
	private OnLayoutDragingListener listener;
	private View main;
	private int range;
	private int mainLeft;
	private boolean drag = true;
	private boolean open;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the content can be grabbed; the menu stays where it is.
				return child == main;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// With a width of 1000, range is 600, so a left of 700 becomes 600 and -50 becomes
				// 0.
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				moved(left);
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens and a leftward one closes; with no velocity the halfway
				// point decides, so with range 600 a left of 301 opens and 300 closes.
				if (xvel > 0 || xvel == 0 && mainLeft > range / 2) {
					open();
				} else {
					close();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs at least two children, or main is null and onLayout fails.
		main = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// FrameLayout puts the child back at 0, so the saved offset is applied again.
		main.offsetLeftAndRight(mainLeft);
	}

	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	public void setOnLayoutDragingListener(OnLayoutDragingListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		slideTo(range);
	}

	public void close() {
		slideTo(0);
	}

	private void slideTo(int left) {
		// smoothSlideViewTo returns false when the view is already there; moved is then called
		// directly, so the listener still hears the final state.
		if (helper.smoothSlideViewTo(main, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			moved(main.getLeft());
		}
	}

	private void moved(int left) {
		mainLeft = left;
		if (listener != null) {
			// Gives 0 while range is still 0, which avoids dividing by zero before the first size
			// change.
			listener.onDraging(range == 0 ? 0 : (float) left / range);
		}
		// The open flag makes onOpen and onClose fire once per arrival at an end, not on every
		// frame.
		if (left == range && range > 0 && !open) {
			open = true;
			if (listener != null) listener.onOpen();
		} else if (left == 0 && open) {
			open = false;
			if (listener != null) listener.onClose();
		}
	}

	@Override
	public void computeScroll() {
		if (helper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return drag && helper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drag) {
			return super.onTouchEvent(event);
		}
		helper.processTouchEvent(event);
		return true;
	}
}
