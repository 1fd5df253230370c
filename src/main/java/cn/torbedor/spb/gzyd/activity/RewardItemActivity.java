/*
 * Shows one fragment picked by the name in the launching intent's "key" extra. initView builds two
 * parallel lists, the fragment instances and their canonical class names. getIntData turns the
 * name into an index in the name list. onCreate then swaps the fragment at that index into the
 * container. A name that matches nothing also gives index 0, so the first fragment is shown.
 */
package cn.torbedor.spb.gzyd.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.InviteFragment;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬赏内容跳转页面
 * 
 */
public class RewardItemActivity extends FragmentActivity {

	private List<Fragment> aboutlist = null;
	private List<String> aboutnamelist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because a
		// window feature must be set before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.activity_add);

		/**
		 * 当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 获取到状态栏的高度
			LinearLayout linss = (LinearLayout) findViewById(R.id.linss);
			LayoutParams linearParams = (LayoutParams) linss.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = StatusBarHelps.getStatusBarHeight(this);// 控件的高强制设成状态栏高度
			linss.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		}

		// initView must run before the lookup below, since getIntData reads aboutnamelist and the
		// switch reads aboutlist.
		initView();

		Intent intent = getIntent();
		// 返回页面的fragment名称
		String valuestring = intent.getExtras().getString("key");
		// 传进来的字符串在arraylist中存在的位置
		int index = getIntData(valuestring);

		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
		// Only index 0 is mapped to a fragment; for any other index no transaction is committed
		// and the container stays empty.
		switch (index) {
		case 0:
			fragmenttransaction.replace(R.id.add_linearlayout, aboutlist.get(0));
			fragmenttransaction.commit();
			break;
		default:
			break;

		}

	}

	private void initView() {

		// The lists are kept in step: entry i of aboutnamelist is the canonical class name of the
		// fragment at i in aboutlist.
		aboutlist = new ArrayList<Fragment>();
		aboutnamelist = new ArrayList<String>();
		// 站内活动
		InviteFragment infra1 = new InviteFragment();
		aboutlist.add(infra1);
		aboutnamelist.add(infra1.getClass().getCanonicalName());

	}

	/**
	 * 根据传进来的fragment名称去找到它在集合中存在的位置
	 * 
	 * @param str fragment名称
	 * @return 位置，找不到时为0
	 */
	public int getIntData(String str) {

		// With the one entry, passing InviteFragment's canonical name returns 0, and any other
		// string returns 0 as well, because the default is never replaced; a null name also falls
		// through, since equals(null) is false.
		int a = 0;
		if (aboutnamelist != null) {
			for (int i = 0; i < aboutnamelist.size(); i++) {
				if (aboutnamelist.get(i).equals(str)) {
					a = i;
					return a;

				}

			}
		}

		return a;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// aboutlist is emptied but stays non-null, while aboutnamelist is also set to null, so a
		// later getIntData call skips its loop and returns 0.
		if (aboutlist != null) {
			aboutlist.clear();
		}

		if (aboutnamelist != null) {
			aboutnamelist.clear();
			aboutnamelist = null;
		}

	}

}
