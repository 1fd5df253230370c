/*
 * Shows a two-tab notice screen. A ViewPager holds GnoFragment1 and GnoFragment2 through
 * NoticeFragAdapter, and two header rows act as tabs. Swiping and tapping both recolor the tab
 * labels and underline views so the active tab shows blue. A tap also moves the pager to its page.
 * The back row finishes the activity.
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

import cn.torbedor.spb.gzyd.adapter.NoticeFragAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;

import java.util.ArrayList;
import java.util.List;

public class GNoticeFragment4 extends Fragment {

	private View view;
	private TextView tv1,tv2;
	private View v1,v2;
	private LinearLayout lin1,lin2;
	private LinearLayout imagbut;
	private ViewPager viewpage;
	/**
	 * Pages in tab order. Index 0 and 1 match the positions used in onPageSelected and the two
	 * click handlers.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private NoticeFragAdapter adapter;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.details_notice, null);
		initView();
		return view;
	}
	private void initView() {
		imagbut = (LinearLayout) view.findViewById(R.id.back);
		lin1 = (LinearLayout) view.findViewById(R.id.notice_lin1);
		lin2 = (LinearLayout) view.findViewById(R.id.notice_lin2);
		tv1 = (TextView)view.findViewById(R.id.notice_text1);
		tv2 = (TextView)view.findViewById(R.id.notice_text2);
		v1 = view.findViewById(R.id.notice_view1);
		v2 = view.findViewById(R.id.notice_view2);
		viewpage = (ViewPager) view.findViewById(R.id.notice_viewpage);
		
		list.add(new GnoFragment1());
		list.add(new GnoFragment2());
		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter = new NoticeFragAdapter(getChildFragmentManager(), list);
		viewpage.setAdapter(adapter);
		viewpage.setCurrentItem(0);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				// Swiping marks the inactive label #B7B7B7, while tapping uses #D2C8C3.
				switch(arg0){
				case 0:
					tv1.setTextColor(Color.parseColor("#00AAEE"));
					v1.setBackgroundColor(Color.parseColor("#1DB4F0"));
					tv2.setTextColor(Color.parseColor("#B7B7B7"));
					v2.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				case 1:
					tv1.setTextColor(Color.parseColor("#B7B7B7"));
					v1.setBackgroundColor(Color.parseColor("#ffffff"));
					tv2.setTextColor(Color.parseColor("#00AAEE"));
					v2.setBackgroundColor(Color.parseColor("#1DB4F0"));
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		lin1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The colors are set after setCurrentItem, so the tapped tab's colors are the ones
				// applied by this handler.
				viewpage.setCurrentItem(0);
				tv1.setTextColor(Color.parseColor("#00AAEE"));
				v1.setBackgroundColor(Color.parseColor("#1DB4F0"));
				tv2.setTextColor(Color.parseColor("#D2C8C3"));
				v2.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		});
		
		lin2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewpage.setCurrentItem(1);
				tv1.setTextColor(Color.parseColor("#D2C8C3"));
				v1.setBackgroundColor(Color.parseColor("#ffffff"));
				tv2.setTextColor(Color.parseColor("#00AAEE"));
				v2.setBackgroundColor(Color.parseColor("#1DB4F0"));
			}
		});
		
		imagbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// The guard skips the cleanup when no pages were added. removeAllViews detaches the
		// pager's child views along with the cleared list.
		if (list.size()!=0) {
			list.clear();
			viewpage.removeAllViews();
		}
		super.onDestroy();
	}
}
