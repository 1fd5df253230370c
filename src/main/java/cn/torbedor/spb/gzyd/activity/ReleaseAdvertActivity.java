/*
 * Hosts a single fragment, BusFragment1, in the addfragment container, with the same translucent
 * status bar and spacer-strip layout as the merchant screen. The fragment is added only on first
 * creation; a recreated activity gets it back from its saved state. Back simply finishes the
 * activity.
 */
package cn.torbedor.spb.gzyd.activity;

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
import android.widget.RelativeLayout;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.BusFragment1;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文件名：ReleaseAdvertActivity.java 
 * 描述：自定义状态栏效果
 *
 */
public class ReleaseAdvertActivity extends FragmentActivity {
	
	/**装载的fragment的list**/
	private List<Fragment> fralist=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
		//是否透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		//软键盘弹出时平移布局  
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	
	}
	
		setContentView(R.layout.acticity_releaseadvert);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			LinearLayout linss=(LinearLayout) findViewById(R.id.linss);//最上面的包裹linshi的linearlayout
			// This cast needs linss's parent in this layout to be a RelativeLayout, unlike the
			// merchant screen's LinearLayout.
			RelativeLayout.LayoutParams linearParams =(android.widget.RelativeLayout.LayoutParams)linss.getLayoutParams(); //取控件linss当前的布局参数 
			// The strip height is set to the status bar height so the content below starts beneath
			// the translucent bar.
			linearParams.height =StatusBarHelps.getStatusBarHeight(this);// 控件的高强制设成状态栏高度
           
			linss.setLayoutParams(linearParams); //使设置好的布局参数应用     
			
		}
		
		// Runs after setContentView so that the addfragment container exists when the transaction
		// is committed. A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			initView();
		}
	}

	
	private  void initView(){
		
		
		//装载fragment
		init();
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		
		// Index 0 is the only fragment; init() must run first to build fralist.
		transaction.add(R.id.addfragment, fralist.get(0));
		transaction.commit();
		
		
	}
	
	
    //装载fragment到集合里
	private void init() {
		
		// A new list is built on every call, so any earlier fragment references are dropped.
		fralist=new ArrayList<Fragment>();
		
		//装载fragment
		
		BusFragment1 m1=new BusFragment1();
		fralist.add(m1);
	}

	
	
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	// Back finishes the activity and returns true, so super does not handle it.
	  	if (keyCode==KeyEvent.KEYCODE_BACK) {
				this.finish();
				return true;
			}
	  	
	  	return super.onKeyDown(keyCode, event);
	  	
	  }	
}
