/*
 * Hosts one of four fragments in the activity_add layout, chosen by the integer extra "position"
 * from the launching intent. onCreate sets up the window, builds the list in init, then commits a
 * single replace into add_linearlayout. The back key finishes the activity directly, and onDestroy
 * clears the list.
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
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.Fragment1;
import cn.torbedor.spb.gzyd.fra.Fragment2;
import cn.torbedor.spb.gzyd.fra.Fragment3;
import cn.torbedor.spb.gzyd.fra.Fragment5;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import java.util.ArrayList;
import java.util.List;

public class AddActivity extends FragmentActivity{
	MyApplication application;
	private List<Fragment> fralist=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because window features cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_add);
		// This runs only on KitKat and later, which matches where the translucent status flag was
		// added above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss=(LinearLayout)findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(AddActivity.this);
			linss.setLayoutParams(linearParams);  
		}
		
		application=MyApplication.getInstance();
		init();

		Intent intent=getIntent();
		// Positions 0, 1 and 2 map to the same list index and 4 maps to index 3 (Fragment5).
		// Position 3, or any other value, has no case, so nothing is committed and the container
		// stays empty.
		int postion=intent.getExtras().getInt("position");
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();


		switch (postion) {
		case 0:
			transaction.replace(R.id.add_linearlayout,fralist.get(0));
			transaction.commit();
			break;
		case 1:
			transaction.replace(R.id.add_linearlayout,fralist.get(1));
			transaction.commit();
			break;
		case 2:
			transaction.replace(R.id.add_linearlayout,fralist.get(2));
			transaction.commit();
			break;
			case 4:
			transaction.replace(R.id.add_linearlayout,fralist.get(3));
			transaction.commit();
			break;
		}	

	}

	/**
	 * All four fragments are created eagerly, but only the one picked by position is attached. The
	 * list indexes must stay in step with the switch cases.
	 */
	private void init() {
		fralist=new ArrayList<Fragment>();
		Fragment1 m1=new Fragment1();
		Fragment2 m2=new Fragment2();
		Fragment3 m3=new Fragment3();
		Fragment5 m5=new Fragment5();
		fralist.add(m1);
		fralist.add(m2);
		fralist.add(m3);
		fralist.add(m5);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean rn;
	       
	        // Back is consumed (true is returned) after finish(); every other key goes to the
	        // default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	this.finish();
	        	rn=true;
	        }else{
	        	 rn=super.onKeyDown(keyCode, event);
	        }
	        return rn;
	}

	@Override
	protected void onDestroy() {
		if(fralist!=null){
			fralist.clear();
		}
		super.onDestroy();
	}


}
