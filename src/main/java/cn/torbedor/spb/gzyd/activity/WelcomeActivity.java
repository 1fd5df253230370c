/*
 * Shows a four-page welcome pager whose position stays in step with a row of four radio buttons,
 * in both directions. When no network is detected, it starts LoginAutoServerce. On each create it
 * writes a counter flag to preferences, and any key press closes the screen.
 */
package cn.torbedor.spb.gzyd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.WelcomFragment;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.util.LoginAutoServerce;

public class WelcomeActivity extends FragmentActivity {
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private RadioGroup rg;
	private ViewPager viewpager;
	/**
	 * Maps each page index to its radio button id; the length must match getCount, which returns
	 * 4.
	 */
	private int ids[] = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (!NetworkConnectedHelps.detect(WelcomeActivity.this)) {
			Intent intetLogin = new Intent(this, LoginAutoServerce.class);
			startService(intetLogin);
		}
		initview();
		// Writes 1 under "a" in the "count" preferences on every create; commit writes
		// synchronously.
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		editor = preferences.edit();
		editor.putInt("a", 1);
		editor.commit();
	}

	private void initview() {
		ids[0] = R.id.rabadd1;
		ids[1] = R.id.rabadd2;
		ids[2] = R.id.rabadd3;
		ids[3] = R.id.rabadd4;
		viewpager = (ViewPager) findViewById(R.id.welcom_viewpaqger);
		rg = (RadioGroup) findViewById(R.id.rg);
		viewpager.setAdapter(new MyPage(getSupportFragmentManager()));
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page swipe checks the matching radio button.
				rg.check(ids[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A radio check moves the pager to the matching page. That fires onPageSelected,
				// whose rg.check on the already-checked id is ignored by RadioGroup, so the two
				// listeners do not loop.
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == checkedId) {
						viewpager.setCurrentItem(i);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, finishes the welcome screen.
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		viewpager.removeAllViews();
		super.onDestroy();
	}

	class MyPage extends FragmentPagerAdapter {
		public MyPage(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return WelcomFragment.getposition(position);
		}

		@Override
		public int getCount() {
			// A fixed four pages, one per entry in ids.
			return 4;
		}
	}

}
