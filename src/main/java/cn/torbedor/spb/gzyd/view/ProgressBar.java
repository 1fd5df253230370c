package cn.torbedor.spb.gzyd.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading bar of the web and list screens; the screens only show and hide it.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		super(context);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
