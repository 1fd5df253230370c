package cn.torbedor.spb.gzyd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The coupon row's picture, which the image loader fills.
 */
public class RawImageView extends ImageView {

	public RawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
