package cn.torbedor.spb.gzyd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The tabs of the coupon screen, one page per fragment of the list; the notice and withdrawal
 * screens page the same way. The list is kept, not copied: the screens clear it when destroyed.
 */
public class CouFragAdapter extends FragmentPagerAdapter {
	private final List<Fragment> list;

	public CouFragAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
