package cn.torbedor.spb.gzyd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** The tabs of the withdrawal screen, paged as CouFragAdapter pages. */
public class WithFragAdapter extends CouFragAdapter {

	public WithFragAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
