/*
 * Withdrawal screen that shows one of two fragments, chosen by the "NUMBER" extra, and lets a
 * spinner switch between them. The spinner labels are ordered to match that choice, so position 0
 * always shows the fragment that was displayed first. With NUMBER 0, spinner positions map to
 * fragments 0 and 1; with NUMBER 1, the mapping is reversed. The account details from the extras
 * are kept in public fields.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.WFragment1_1;
import cn.torbedor.spb.gzyd.fra.WFragment2_2;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalsActivity extends FragmentActivity {
	private ImageView imgbut;
	private List<Fragment> wfralist = null;
	private Spinner spinner;
	private ArrayAdapter<String> ada;

	/**
	 * Index of the first fragment in wfralist; it stays 0 when NUMBER is neither 0 nor 1.
	 */
	private int number = 0;
	public String num = "";
	public String name = "";
	public String bankName = "";
	public String fenhangName = "";
	MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is translucent, so the "linss" view below is set to
		// the status bar height and the content starts beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_withdrawals);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss = (LinearLayout) findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(this);
			linss.setLayoutParams(linearParams);
		}
		application = MyApplication.getInstance();
		application.addMoneyActivity(this);

		Intent intent = getIntent();
		// The extras are required: without them getExtras returns null and the following reads
		// throw.
		Bundle bundle = intent.getExtras();
		num = bundle.getString("num");
		name = bundle.getString("name");
		bankName = bundle.getString("bankName");
		fenhangName = bundle.getString("fenhangName");
		// 为0 是支付宝
		switch (bundle.getInt("NUMBER")) {
		case 0:
			number = 0;
			break;
		case 1:
			number = 1;
			break;
		}
		// initview reads number to order the spinner labels, so it must run after the switch. init
		// creates wfralist, so it must run before the transaction below.
		initview();
		init();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.wito_linear, wfralist.get(number));
		transaction.commit();
	}

	private void init() {
		wfralist = new ArrayList<Fragment>();
		WFragment1_1 wf1 = new WFragment1_1();
		WFragment2_2 wf2 = new WFragment2_2();
		wfralist.add(wf1);
		wfralist.add(wf2);
	}

	private void initview() {
		imgbut = (ImageView) findViewById(R.id.wito_imagebutton);
		spinner = (Spinner) findViewById(R.id.wito_spinner);
		// Number 0 gives 支付宝 then 银行卡, and number 1 gives the reverse, matching the fragment shown
		// first.
		String[] datas = new String[2];
		spinner.setPrompt("请选择");
		switch (number) {
		case 0:
			datas[0] = "支付宝";
			datas[1] = "银行卡";
			break;
		case 1:
			datas[0] = "银行卡";
			datas[1] = "支付宝";
			break;

		}
		ada = new ArrayAdapter<String>(this, R.layout.textcolor, datas);
		spinner.setAdapter(ada);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				// Maps the spinner position back to a fragment index; for example, number 1 with
				// position 1 shows wfralist.get(0). The other fragment is removed explicitly, and
				// commitAllowingStateLoss still commits the change after the state has been saved.
				if (number == 0) {
					switch (arg2) {
					case 0:
						transaction.replace(R.id.wito_linear, wfralist.get(0));
						transaction.remove(wfralist.get(1));
						transaction.commitAllowingStateLoss();
						break;
					case 1:
						transaction.replace(R.id.wito_linear, wfralist.get(1));
						transaction.remove(wfralist.get(0));
						transaction.commitAllowingStateLoss();
						break;
					}
				} else if (number == 1) {
					switch (arg2) {
					case 0:
						transaction.replace(R.id.wito_linear, wfralist.get(1));
						transaction.remove(wfralist.get(0));
						transaction.commitAllowingStateLoss();
						break;
					case 1:
						transaction.replace(R.id.wito_linear, wfralist.get(0));
						transaction.remove(wfralist.get(1));
						transaction.commitAllowingStateLoss();
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		imgbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * 物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly, the same as the back image button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (wfralist != null) {
			wfralist.clear();
		}
		System.gc();
		super.onDestroy();
	}
}
