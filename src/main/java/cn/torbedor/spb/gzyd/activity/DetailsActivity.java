/*
 * Full-screen host that shows one of twelve detail fragments in details_linear, chosen by the
 * integer extra "TYPE". onCreate sizes the status bar spacer, registers this activity with the
 * shared MyApplication in two groups, builds the fragment list in initview, then commits one
 * replace transaction. Pressing back hands control to application.exitaward() instead of finishing
 * locally. onDestroy clears the list and the image loader's memory cache.
 */
package cn.torbedor.spb.gzyd.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.DetailsFragment1;
import cn.torbedor.spb.gzyd.fra.DetailsFragment2;
import cn.torbedor.spb.gzyd.fra.DetailsFragment3;
import cn.torbedor.spb.gzyd.fra.DetailsFragment4;
import cn.torbedor.spb.gzyd.fra.DetailsFragment5;
import cn.torbedor.spb.gzyd.fra.GBianMinFragment7;
import cn.torbedor.spb.gzyd.fra.GConsumptionFragment3;
import cn.torbedor.spb.gzyd.fra.GCouponsFragment6;
import cn.torbedor.spb.gzyd.fra.GEarningFragement5;
import cn.torbedor.spb.gzyd.fra.GNoticeFragment4;
import cn.torbedor.spb.gzyd.fra.GRewardFragment1;
import cn.torbedor.spb.gzyd.fra.GWithdrawalFragment2;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends FragmentActivity{
	private FrameLayout linear;
	MyApplication application;
	private List<Fragment> fralist=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Translucent status and pan mode are set only from KitKat up. The spacer block below uses
		// the same guard, so the layout is padded only when the bar overlaps it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_details);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss=(LinearLayout)findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(DetailsActivity.this);
			linss.setLayoutParams(linearParams);  
		}
		application=MyApplication.getInstance();
		// Registers this instance in two groups held by MyApplication; the back key below leaves
		// closing to the application rather than to this activity.
		application.addAwardActivity(this);
		application.addMoneyActivity(this);
		initview();
		Intent intent=getIntent();
		// TYPE n selects list index n-1 for n from 1 to 12. For example, TYPE 2 gives
		// DetailsFragment3 and TYPE 4 gives DetailsFragment2, because the list is not built in
		// class-name order. Values outside 1..12 match no case and commit nothing.
		int type=intent.getExtras().getInt("TYPE");
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		switch(type){
		case 1:
			transaction.replace(R.id.details_linear,fralist.get(0));
			transaction.commit();
			break;
		case 2:
			transaction.replace(R.id.details_linear,fralist.get(1));
			transaction.commit();
			break;
		case 3:
			transaction.replace(R.id.details_linear,fralist.get(2));
			transaction.commit();
			break;
		case 4:
			transaction.replace(R.id.details_linear,fralist.get(3));
			transaction.commit();
			break;
		case 5:
			transaction.replace(R.id.details_linear,fralist.get(4));
			transaction.commit();
			break;
		case 6:
			transaction.replace(R.id.details_linear,fralist.get(5));
			transaction.commit();
			break;
		case 7:
			transaction.replace(R.id.details_linear,fralist.get(6));
			transaction.commit();
			break;
		case 8:
			transaction.replace(R.id.details_linear,fralist.get(7));
			transaction.commit();
			break;
		case 9:
			transaction.replace(R.id.details_linear,fralist.get(8));
			transaction.commit();
			break;
		case 10:
			transaction.replace(R.id.details_linear,fralist.get(9));
			transaction.commit();
			break;
		case 11:
			transaction.replace(R.id.details_linear,fralist.get(10));
			transaction.commit();
			break;
		case 12:
			transaction.replace(R.id.details_linear,fralist.get(11));
			transaction.commit();
			break;
		}
	}
	
	/**
	 * The add order here is the TYPE mapping: the five Details fragments take indexes 0–4 and the
	 * seven G fragments take 5–11, so inserting or moving an entry shifts every later TYPE.
	 */
	private void initview() {
		linear=(FrameLayout)findViewById(R.id.details_linear);
		fralist=new ArrayList<Fragment>();
		DetailsFragment1 fra1=new DetailsFragment1();
		fralist.add(fra1);
		DetailsFragment3 fra3=new DetailsFragment3();
		fralist.add(fra3);
		DetailsFragment4 fra4=new DetailsFragment4();
		fralist.add(fra4);
		DetailsFragment2 fra2=new DetailsFragment2();
		fralist.add(fra2);
		DetailsFragment5 fra5=new DetailsFragment5();
		fralist.add(fra5);
		GRewardFragment1 gfra1=new GRewardFragment1();
		fralist.add(gfra1);
		GWithdrawalFragment2 gfra2=new GWithdrawalFragment2();
		fralist.add(gfra2);
		GConsumptionFragment3 gfra3=new GConsumptionFragment3();
		fralist.add(gfra3);
		GBianMinFragment7 gfra7=new GBianMinFragment7();
		fralist.add(gfra7);
		GEarningFragement5 gfra5=new GEarningFragement5();
		fralist.add(gfra5);
		GCouponsFragment6 gfra6=new GCouponsFragment6();
		fralist.add(gfra6);
		GNoticeFragment4 gfra4=new GNoticeFragment4();
		fralist.add(gfra4);
	}

	@Override
	protected void onDestroy() {
		 // Requests a garbage collection before references are released; it is only a hint to the
		 // runtime.
		 System.gc(); 
		if(fralist!=null){
			fralist.clear();
		}

		// Drops the bitmaps cached in memory by Universal Image Loader's shared instance, which
		// outlives this activity, so images loaded by these fragments are not kept after it
		// closes.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rn;

		// Back returns true without calling finish() here, leaving closing to
		// MyApplication.exitaward(); other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			application.exitaward();
			rn=true;
		}else{
			rn=super.onKeyDown(keyCode, event);
		}
		return rn;
	};


}
