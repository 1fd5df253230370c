/*
 * Settings screen with three on/off buttons whose states persist as ints in the "count"
 * preferences. onCreateView opens the preferences and one editor, looks up the views, paints each
 * button from its stored value through rememberNumbers, then installs click handlers. Each click
 * reads the current stored value, flips the image, writes the opposite value and commits it at
 * once. The passwordchange row opens AboubtActivity with ABOUBT set to 3, and back finishes the
 * host activity.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.activity.AboubtActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;

/**
 * 设置
 *
 */
public class Fragment3 extends Fragment
{
	private LinearLayout back;
	private LinearLayout passwordchange;
	private boolean flag = true;//flag是开关状态标记
	private Button iv1,iv2,iv3;
	/** 标识屏幕锁定是否现在关闭状态*/
	private boolean serviceWasOff = false; 
	SharedPreferences preferences;
	/**
	 * This single editor is reused for every write, and each change is committed straight away
	 * with commit, which writes synchronously.
	 */
	SharedPreferences.Editor editor;
	private View view;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keys a, a1 and a2 hold 1 for on and 0 for off.
		preferences = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE);
		editor = preferences.edit();
		view=inflater.inflate(R.layout.fragment3, null);
		initView();
		 iv1 = (Button) view.findViewById(R.id.IMbutton_more1);
		 iv2 = (Button) view.findViewById(R.id.IMbutton_more2);
		 iv3 = (Button) view.findViewById(R.id.IMbutton_more3);
		 passwordchange=(LinearLayout) view.findViewById(R.id.ll_chang);
		 // Must run after iv1 to iv3 are looked up; each stored value of 0 shows the off image, as
		 // does a missing a1 or a2.
		 rememberNumbers();
		passwordchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),AboubtActivity.class);
				Bundle b = new Bundle();// 传递数据
        		b.putInt("ABOUBT", 3);
        		i.putExtras(b);
        		startActivity(i);
			}
		});
		iv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each switch follows its own stored value; a missing "a" means on, as
						// elsewhere in the app.
						if (preferences.getInt("a", 1) == 1) {
							iv1.setBackgroundResource(R.drawable.btn_recive_off);
		                    editor.putInt("a", 0);
		                    editor.commit();
		                    flag = false;
		                    serviceWasOff = true;
						} else {
							iv1.setBackgroundResource(R.drawable.btn_recive_on);
							// 如果等于true，说明屏幕锁定一直关闭着，现在打开开关，启动锁屏服务
							if(serviceWasOff == true) 
							{ 
								Intent intentLock = new Intent();    
						        intentLock.setAction("com.feixun.hu.action.lockservice");    
						        // setPackage limits the action to this app's own package, making
						        // the intent explicit as newer Android releases require for
						        // startService.
						        intentLock.setPackage(getActivity().getPackageName());    
						        getActivity().startService(intentLock); 
							}
							editor.putInt("a", 1);
		                    editor.commit();
		                    flag = true;
						}
					}
				});
		iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// a1 and a2 default to 0, so with nothing stored these two show off and the first
				// tap turns them on, unlike "a", which defaults to 1.
				if (preferences.getInt("a1", 0) == 0) {
					iv2.setBackgroundResource(R.drawable.btn_recive_on);
                    editor.putInt("a1", 1);
                    editor.commit();
					flag = false;
				} else {
					iv2.setBackgroundResource(R.drawable.btn_recive_off);
					editor.putInt("a1", 0);
                    editor.commit();
					flag = true;
				}
			}
		});
		iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preferences.getInt("a2", 0) == 0) {
					iv3.setBackgroundResource(R.drawable.btn_recive_on);
                    editor.putInt("a2", 1);
                    editor.commit();
					flag = false;
				} else {
					iv3.setBackgroundResource(R.drawable.btn_recive_off);
					editor.putInt("a2", 0);
                    editor.commit();
					flag = true;
				}
			}
		});
		return view;
	}
	
	private void initView(){
		back=(LinearLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
/**
 * Paints all three buttons from stored values: only 0 shows the off image, so any other stored
 * number shows the on image.
 */
public void rememberNumbers(){
		
		int a = preferences.getInt("a", 1);
		if (a == 0) {
			iv1.setBackgroundResource(R.drawable.btn_recive_off);
		} else {
			iv1.setBackgroundResource(R.drawable.btn_recive_on);
            
		}
		int a1 = preferences.getInt("a1", 0);
		if (a1 == 0) {
			iv2.setBackgroundResource(R.drawable.btn_recive_off);
		} else {
			iv2.setBackgroundResource(R.drawable.btn_recive_on);
            
		}
		int a2 = preferences.getInt("a2", 0);
		if (a2 == 0) {
			iv3.setBackgroundResource(R.drawable.btn_recive_off);
		} else {
			iv3.setBackgroundResource(R.drawable.btn_recive_on);
            
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
