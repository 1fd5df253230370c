/*
 * Shows the merchant registration layout with no title bar. From API 19 the status bar is
 * translucent, so the top linss strip is sized to the status bar height and the content starts
 * below it; back closes the screen.
 */
package cn.torbedor.spb.gzyd.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

/**
 * 
 * 文件名：MerchantsRegistActivity.java 
 * 描述：商家注册界面
 */
public class MerchantsRegistActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			 getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		}	
		
		setContentView(R.layout.acticity_merchantsregist);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			

			LinearLayout linss=(LinearLayout) findViewById(R.id.linss);//最上面的包裹linshi的linearlayout			
			LinearLayout.LayoutParams linearParams =(android.widget.LinearLayout.LayoutParams)linss.getLayoutParams(); //取控件linss当前的布局参数 
			// The strip is exactly as tall as the status bar that overlays it, which pushes the
			// real content below the bar.
			linearParams.height =StatusBarHelps.getStatusBarHeight(this);// 控件的高强制设成状态栏高度   	
			linss.setLayoutParams(linearParams); //使设置好的布局参数应用
			
		}
	}
	
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
  	// Returns true so the event is consumed after finish().
  	if (keyCode==KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
  	
  	return super.onKeyDown(keyCode, event);
  	
  }
	
	
}
