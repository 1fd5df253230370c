/*
 * Shows one of three screens in a full-screen, title-less activity: onCreate builds the fragment
 * list in initfragmet, reads the integer extra "ABOUBT" from the launching intent and commits one
 * replace transaction into add_linearlayout. Values 1, 2 and 3 pick list indexes 0, 1 and 2; any
 * other value commits nothing and leaves the container empty. onDestroy empties the list.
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

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.AboubtFragment2;
import cn.torbedor.spb.gzyd.fra.AboubtFragment4;
import cn.torbedor.spb.gzyd.fra.ChangePassWordFragment;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import java.util.ArrayList;
import java.util.List;

public class AboubtActivity extends FragmentActivity{
	MyApplication application;
	private List<Fragment> aboutlist=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The translucent status bar and pan soft-input mode are only applied from KitKat up; the
		// spacer sizing below uses the same guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_add);
		// Sizes the linss spacer to the status bar height so content drawn under the translucent
		// bar is not covered. The cast needs linss's parent to be a LinearLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss=(LinearLayout)findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(AboubtActivity.this);
			linss.setLayoutParams(linearParams);  
		}

		application=MyApplication.getInstance();
		initfragmet();
		Intent intent=getIntent();
		// getExtras() needs the launching intent to carry extras; for example ABOUBT=3 shows
		// ChangePassWordFragment.
		int type=intent.getExtras().getInt("ABOUBT");
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		switch (type) {
		case 1:
			transaction.replace(R.id.add_linearlayout,aboutlist.get(0));
			transaction.commit();
			break;
		case 2:
			transaction.replace(R.id.add_linearlayout,aboutlist.get(1));
			transaction.commit();
			break;
			case 3:
			transaction.replace(R.id.add_linearlayout,aboutlist.get(2));
			transaction.commit();
			break;
		}	

	}
	/**
	 * The order of the adds is what maps ABOUBT values to screens, so reordering them changes
	 * which screen each value opens.
	 */
	private void initfragmet(){
		aboutlist=new ArrayList<Fragment>();
		AboubtFragment4 fra4=new AboubtFragment4();
		aboutlist.add(fra4);
		AboubtFragment2 fra2=new AboubtFragment2();
		aboutlist.add(fra2);
		ChangePassWordFragment fra5=new ChangePassWordFragment();
		aboutlist.add(fra5);
	}

	@Override
	protected void onDestroy() {
		if(aboutlist!=null){
			aboutlist.clear();
		}

		super.onDestroy();
	}


}
