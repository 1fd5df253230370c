/*
 * Hosts three coupon list fragments in a ViewPager, fed by CouFragAdapter through the child
 * fragment manager, with three tab headers above it. Clicking a header moves the pager to that
 * page and recolors the titles and underline views. Swiping reaches onPageSelected, which recolors
 * them too. The selected tab gets blue text and a blue underline, and the others grey text and a
 * white underline. The back header finishes the hosting activity.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adapter.CouFragAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠卷列表，有ViewPage分类
 */
public class GCouponsFragment6 extends Fragment {
	private View view;
	private LinearLayout back, lin1, lin2, lin3;
	private TextView tv1, tv2, tv3;
	private View vi1, vi2, vi3;
	private ViewPager viewpage;
	private CouFragAdapter adapter;
	/**
	 * Pages in tab order: indexes 0, 1 and 2 match lin1/tv1/vi1, lin2/tv2/vi2 and lin3/tv3/vi3,
	 * and the same indexes are the cases in onPageSelected.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.details_coupons, null);
		initView();
		return view;
	}

	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		lin1 = (LinearLayout) view.findViewById(R.id.coupons_lin1);
		lin2 = (LinearLayout) view.findViewById(R.id.coupons_lin2);
		lin3 = (LinearLayout) view.findViewById(R.id.coupons_lin3);
		tv1 = (TextView) view.findViewById(R.id.coupons_text1);
		tv2 = (TextView) view.findViewById(R.id.coupons_text2);
		tv3 = (TextView) view.findViewById(R.id.coupons_text3);
		vi1 = view.findViewById(R.id.coupons_view1);
		vi2 = view.findViewById(R.id.coupons_view2);
		vi3 = view.findViewById(R.id.coupons_view3);
		viewpage = (ViewPager) view.findViewById(R.id.coupons_viewpage);
		list.add(new CouFragment1());
		list.add(new CouFragment2());
		list.add(new CouFragment3());
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		adapter = new CouFragAdapter(getChildFragmentManager(), list);
		viewpage.setAdapter(adapter);
		// Starts on the first page, index 0.
		viewpage.setCurrentItem(0);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
	
			}
			
			@Override
			public void onPageSelected(int arg0) {
				// On the swipe path, unselected titles get grey #B7B7B7, while the click handlers
				// below use #D2C8C3.
				switch (arg0) {
				case 0:
					tv1.setTextColor(Color.parseColor("#00AAEE"));
					vi1.setBackgroundColor(Color.parseColor("#1DB4F0"));
					tv2.setTextColor(Color.parseColor("#B7B7B7"));
					vi2.setBackgroundColor(Color.parseColor("#ffffff"));
					tv3.setTextColor(Color.parseColor("#B7B7B7"));
					vi3.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				case 1:
					tv1.setTextColor(Color.parseColor("#B7B7B7"));
					vi1.setBackgroundColor(Color.parseColor("#ffffff"));
					tv2.setTextColor(Color.parseColor("#00AAEE"));
					vi2.setBackgroundColor(Color.parseColor("#1DB4F0"));
					tv3.setTextColor(Color.parseColor("#B7B7B7"));
					vi3.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				case 2:
					tv1.setTextColor(Color.parseColor("#B7B7B7"));
					vi1.setBackgroundColor(Color.parseColor("#ffffff"));
					tv2.setTextColor(Color.parseColor("#B7B7B7"));
					vi2.setBackgroundColor(Color.parseColor("#ffffff"));
					tv3.setTextColor(Color.parseColor("#00AAEE"));
					vi3.setBackgroundColor(Color.parseColor("#1DB4F0"));
					break;
				}
				
				
			}
		});
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Colors are set here directly because onPageSelected fires only when the page
				// actually changes, so a click on the current tab still gets its header colors.
				viewpage.setCurrentItem(0);
				tv1.setTextColor(Color.parseColor("#00AAEE"));
				vi1.setBackgroundColor(Color.parseColor("#1DB4F0"));
				tv2.setTextColor(Color.parseColor("#D2C8C3"));
				vi2.setBackgroundColor(Color.parseColor("#ffffff"));
				tv3.setTextColor(Color.parseColor("#D2C8C3"));
				vi3.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpage.setCurrentItem(1);
				tv1.setTextColor(Color.parseColor("#D2C8C3"));
				vi1.setBackgroundColor(Color.parseColor("#ffffff"));
				tv2.setTextColor(Color.parseColor("#00AAEE"));
				vi2.setBackgroundColor(Color.parseColor("#1DB4F0"));
				tv3.setTextColor(Color.parseColor("#D2C8C3"));
				vi3.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		});
		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the other headers; only the order of the recoloring calls differs,
				// and the result is the same.
				viewpage.setCurrentItem(2);
				tv3.setTextColor(Color.parseColor("#00AAEE"));
				vi3.setBackgroundColor(Color.parseColor("#1DB4F0"));
				tv1.setTextColor(Color.parseColor("#D2C8C3"));
				vi1.setBackgroundColor(Color.parseColor("#ffffff"));
				tv2.setTextColor(Color.parseColor("#D2C8C3"));
				vi2.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	@Override
	public void onDestroy() {
		// Empties the page list and removes the pager's child views; the check skips this when no
		// pages were added.
		if (list.size()!=0) {
			list.clear();
			viewpage.removeAllViews();
		} 
		super.onDestroy();
	}

}
