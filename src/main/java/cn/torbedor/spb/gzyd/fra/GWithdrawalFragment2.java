/*
 * Hosts two child fragments in a ViewPager under two header tabs. Each tab has a text label and an
 * underline whose colors mark the current page. The page can change by swiping, which is handled
 * in onPageSelected, or by tapping a tab, and both paths recolor the tabs. The back view finishes
 * the hosting activity.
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

import cn.torbedor.spb.gzyd.adapter.WithFragAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;

import java.util.ArrayList;
import java.util.List;

public class GWithdrawalFragment2 extends Fragment{
	private View view;
	private TextView tv1, tv2;
	private View vi1, vi2;
	private LinearLayout lin1, lin2,imagebut;
	private ViewPager viewpage;
	/**
	 * List order sets page order: index 0 (WFragment1) belongs to lin1, tv1 and vi1, and index 1
	 * to the second tab.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private WithFragAdapter adapter;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.details_withdrawal, null);
		initview(view);
		return view;
	}

	private void initview(View view) {
		lin1 = (LinearLayout) view.findViewById(R.id.with_lin1);
		lin2 = (LinearLayout) view.findViewById(R.id.with_lin2);
		imagebut=(LinearLayout)view.findViewById(R.id.back);
		tv1 = (TextView) view.findViewById(R.id.with_text1);
		tv2 = (TextView) view.findViewById(R.id.with_text2);
		vi1 = view.findViewById(R.id.with_view1);
		// The first tab starts highlighted because the pager opens at page 0.
		tv1.setTextColor(Color.parseColor("#00AAEE"));
		vi1.setBackgroundColor(Color.parseColor("#1DB4F0"));
		vi2 = view.findViewById(R.id.with_view2);
		tv2.setTextColor(Color.parseColor("#B7B7B7"));
		vi2.setBackgroundColor(Color.parseColor("#D2C8C3"));
		list.add(new WFragment1());
		list.add(new WFragment2());
		viewpage = (ViewPager) view.findViewById(R.id.with_viewpage);
		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter = new WithFragAdapter(getChildFragmentManager(), list);
		viewpage.setAdapter(adapter);
		// With only two pages, a limit of 1 keeps both alive while either is shown.
		viewpage.setOffscreenPageLimit(1);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Handles swipes; position 0 or 1 highlights that tab and greys the other.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tv1.setTextColor(Color.parseColor("#00AAEE"));
					vi1.setBackgroundColor(Color.parseColor("#1DB4F0"));
					tv2.setTextColor(Color.parseColor("#B7B7B7"));
					vi2.setBackgroundColor(Color.parseColor("#D2C8C3"));
					break;
				case 1:
					tv1.setTextColor(Color.parseColor("#B7B7B7"));
					vi1.setBackgroundColor(Color.parseColor("#D2C8C3"));
					tv2.setTextColor(Color.parseColor("#00AAEE"));
					vi2.setBackgroundColor(Color.parseColor("#1DB4F0"));
					break;
				}
			}

			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		lin1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the page actually changes, setCurrentItem reports onPageSelected before
				// returning, so the colors set below are the ones left showing.
				viewpage.setCurrentItem(0);
				tv1.setTextColor(Color.parseColor("#00AAEE"));
				vi1.setBackgroundColor(Color.parseColor("#1DB4F0"));
				tv2.setTextColor(Color.parseColor("#D2C8C3"));
				vi2.setBackgroundColor(Color.parseColor("#D2C8C3"));
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewpage.setCurrentItem(1);
				tv1.setTextColor(Color.parseColor("#D2C8C3"));
				vi1.setBackgroundColor(Color.parseColor("#D2C8C3"));
				tv2.setTextColor(Color.parseColor("#00AAEE"));
				vi2.setBackgroundColor(Color.parseColor("#1DB4F0"));
			}
		});
		imagebut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();		
			}
		});
	}

	@Override
	public void onDestroy() {															
		// Clears the page list and the pager's child views when the fragment is destroyed.
		if(list.size() != 0){
			list.clear();																			
			viewpage.removeAllViews();
		}
		super.onDestroy();
	}
}
