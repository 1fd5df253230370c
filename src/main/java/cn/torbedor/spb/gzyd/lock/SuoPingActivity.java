/*
 * Shows a full-screen page above the keyguard: a ViewPager of advert or built-in promo pages, with
 * a StarLockView that decides how the screen is left. onCreate picks the page set, using stored
 * advert rows through downpage, one built-in page through pageimage, or three built-in pages
 * around a cached image through pageview. The lock view posts messages to mHandler.
 * MSG_LAUNCH_HOME starts the unlock service, and also the reward service when a reward is stored.
 * MSG_LAUNCH_DIAL opens WebActivity for the page in view, found through adIndex, pcPageIndex or
 * pvPageIndex, which the page listeners keep current. An off-hook call closes the screen, and
 * onDestroy frees lists and bitmaps and then starts the lock-service action.
 */
package cn.torbedor.spb.gzyd.lock;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertScreenEntity;
import cn.torbedor.spb.gzyd.helps.DbHelps;
import cn.torbedor.spb.gzyd.helps.DownImagesHelps;
import cn.torbedor.spb.gzyd.helps.DownResImages;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.weight.TestPageAdapter_0;
import cn.torbedor.spb.gzyd.weight.TestPagerAdapter;
import cn.torbedor.spb.gzyd.weight.TestPagerAdapter_1;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuoPingActivity extends FragmentActivity {
	
	private static final boolean DBG=true;
	private static final String TAG = "MainActivity";
	private StarLockView mLockView;
	private ViewPager page;
	private TestPagerAdapter pageadapter;
	/**
	 * Index of the advert page in view; it is set only by downpage and its listener, so it stays 0
	 * on the built-in page paths.
	 */
	private int adIndex=0;
	List<AdvertScreenEntity> adScreens = null;
	String wifi="1";
	MyApplication application;
	SharedPreferences shareuser;
	SharedPreferences shareview;
	Bitmap  failBitmap = null;
	private Intent intentLock;
	private SharedPreferences sharedPreferences;
	private boolean isFirstRun;
	private SharedPreferences.Editor editor;
	private Intent intent=new Intent();
	private Intent hbIntent=new Intent();
	private Bitmap fallbackBitmap = null;
	/**
	 * Initial values match the first page each built-in set shows: page 0 for pageimage and page 1
	 * for pageview.
	 */
	private int pcPageIndex = 0;
	private int pvPageIndex = 1;
	private PhoneStateListener phoneStateListener;
	List<HashMap<String, Object>> list = null;
	private TestPageAdapter_0 adapter = null;
	Bitmap pvBitmap=null;
	HashMap<String, Object> mapFirst = null;
	HashMap<String, Object> mapSecond = null;
	HashMap<String, Object> mapThird = null;
	private File mfile = null;

	/**
	 * Manager class to handle the status bar view components.
	 */
	public static StatusViewManager mStatusViewManager;
	/**
	 * Window flag telling that the home key is dispatched to the activity.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; 

	/**
	 * Message to launch the Dial and kill self.
	 */
	public static final int MSG_LAUNCH_DIAL = 1;
	/**
	 * Message to start the unlock services and kill self.
	 */
	public static final int MSG_LAUNCH_HOME = 2;
	/**
	 * Message for an update; the handler ignores it.
	 */
	public static final int MSG_LAUNCH_UPDATE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		// These flags let the activity appear over the lock screen and dismiss a non-secure
		// keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		phoneStateListener = new StateListener();
		TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// The listener registered here is removed in onDestroy with LISTEN_NONE.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Below Ice Cream Sandwich the framework onAttachedToWindow is called directly; later
		// versions set the home-key flag on the window instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			onAttachedToWindow();
		} else {
			getWindow().setFlags(
					FLAG_HOMEKEY_DISPATCHED,
					FLAG_HOMEKEY_DISPATCHED);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);	
		}
		setContentView(R.layout.text);
		shareuser=UserPrefsHelps.getPrefs(SuoPingActivity.this);
		initViews();
		mStatusViewManager = new StatusViewManager(this,getApplicationContext());
		// The lock view needs mHandler before any unlock gesture, because every exit path runs
		// through its messages.
		mLockView.setMainHandler(mHandler);
		application = (MyApplication) getApplicationContext();
		sharedPreferences=getSharedPreferences("suopinng", Context.MODE_PRIVATE); 
		// The default of true makes the first launch take the first-run branch of MSG_LAUNCH_HOME.
		isFirstRun=sharedPreferences.getBoolean("isFirstRun", true);
		editor=sharedPreferences.edit();
		// Both service intents are limited to this package with setPackage, so only this app's
		// services match the actions.
		intent.setAction("com.action.UnlockIncomeServerce");
		intent.setPackage(getPackageName());
		hbIntent.setAction("com.action.openHbActionServerce");
		hbIntent.setPackage(getPackageName());
		if(NetworkConnectedHelps.detect(SuoPingActivity.this))
		  {
			// With pc equal to 100, any iamgedown value other than "1" shows the single built-in
			// page.
			if (application.getPc()==100) {
				if (!application.getIamgedown().equals("1")) {
					adScreens=new ArrayList<AdvertScreenEntity>();
					pageimage();
				} else {
					try {
						adScreens=DbHelps.getUtils(SuoPingActivity.this, "AdvertScreenEntity").findAll(AdvertScreenEntity.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// A null result leaves an empty list and sets no adapter here; an empty but
					// non-null result still goes through downpage.
					if (adScreens==null) {
						adScreens=new ArrayList<AdvertScreenEntity>();
					}else {
						downpage(adScreens);
					}
					
				}
			}else{
				// Both branches end the same way: adScreens is emptied, then pageimage runs when
				// PView holds no "bitmapurl", and pageview runs otherwise.
				if (application.getPv()==0) {
					shareview=getSharedPreferences("PView",Context.MODE_PRIVATE);
					adScreens=new ArrayList<AdvertScreenEntity>();
					if (shareview.getString("bitmapurl", null)==null) {
						pageimage();
					}else {
						pageview();
					}
				}else {
					shareview=getSharedPreferences("PView",Context.MODE_PRIVATE);
					if (shareview.getString("bitmapurl", null)==null) {
						adScreens=new ArrayList<AdvertScreenEntity>();
						pageimage();
					}else {
 						adScreens=new ArrayList<AdvertScreenEntity>();
						pageview();
					}
				}}
		  }else {
			  // Without a network, the same PView check picks between the two built-in page sets.
			  shareview=getSharedPreferences("PView",Context.MODE_PRIVATE);
			  adScreens=new ArrayList<AdvertScreenEntity>();
			  if (shareview.getString("bitmapurl", null)==null) {
				  pageimage();
			  }else {
				pageview();
			}
		}
	}
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_LAUNCH_DIAL:
				launchDial();
				finish();
				break;
			case MSG_LAUNCH_HOME:
				// The isFirstRun field is not changed here; the activity finishes, so the next
				// instance reads the stored false.
				if (isFirstRun) {
					startService(intent);
					editor.putBoolean("isFirstRun", false);
					editor.commit();
					finish();
				} else {
						// A non-empty "hongbaoId" marks a pending reward, and "moneyOrGold"
						// decides how its amount is shown.
						if (!sharedPreferences.getString("hongbaoId", "").equals("")) {
						String moneyOrGold = sharedPreferences.getString("moneyOrGold", "");
						if (moneyOrGold.equals("0")) {
							// Cash is stored in hundredths, so "150" shows as 1.5; a non-numeric
							// string makes parseFloat throw.
							String money = sharedPreferences.getString("money", "0");
							Float money1= Float.parseFloat(money);
							Float mon=(float) (money1/100.0);
							Toast.makeText(SuoPingActivity.this, "获得现金"+mon+"元", Toast.LENGTH_SHORT).show();
						}else if (moneyOrGold.equals("1")) {
							String gold = sharedPreferences.getString("money", "0");
							Toast.makeText(SuoPingActivity.this, "获得金币"+gold+"个", Toast.LENGTH_SHORT).show();
						}
						// The reward service is started before the unlock service, and both start
						// in this branch.
						startService(hbIntent);
						startService(intent);
					}else {
						startService(intent);
					}
					// The advert list is emptied before finish so its entities are not kept past
					// this screen.
					if (adScreens!=null) {
						adScreens.clear();
						System.gc();
					}
					finish();	
				}
				break;
			case MSG_LAUNCH_UPDATE:
				break;
				default:
				break;
			}
		
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	public void onAttachedToWindos() {
		getWindow().setType(
				WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}
	
	private void launchDial() {
		// This local intent hides the field of the same name, so the extras below go to
		// WebActivity and not to the unlock-service intent.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("cn.torbedor.spb.gzyd.adwardlock",
				"cn.torbedor.spb.gzyd.activity.WebActivity"));
		// This holds only when downpage filled adScreens; the other paths leave it empty, so 0 < 0
		// fails and the built-in branch runs.
		if (adIndex<adScreens.size()) {
			AdvertScreenEntity advertScreen =adScreens.get(adIndex);
			Bundle bundle = new Bundle();
			bundle.putString("TYPE", "1");
			bundle.putString("ss", "1");
			bundle.putString("userId",shareuser.getString("userId", "null"));
			bundle.putString("advertId", advertScreen.getAdvertId());
			bundle.putString("advertTitle", advertScreen.getAdvertTitle());
			bundle.putString("advertType","0");
			bundle.putString("version","1.0");
			bundle.putString("screenUrl", advertScreen.getScreenUrl());
			intent.putExtras(bundle);
			// The activity finishes before WebActivity starts, so the lock screen is gone when the
			// page opens.
			finish();
			startActivity(intent);
		}else {
			// Both built-in page sets are read by the page shown, whichever set pageimage or
			// pageview built.
			pcPageIndex = pvPageIndex = page.getCurrentItem();
			// pc equal to 100 with iamgedown "0" is the pageimage case, so list holds its single
			// entry.
			if (application.getPc()==100) {
				if (application.getIamgedown().equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putString("TYPE", "0");
					bundle.putString("ss", "0");
					bundle.putString("advertTitle",list.get(pcPageIndex).get("advertTitle").toString());
					bundle.putString("userId",shareuser.getString("userId", "null"));
					bundle.putString("advertType","0");
					bundle.putString("version","1.0");
					bundle.putString("lourl",list.get(pcPageIndex).get("imagurl").toString());
					intent.putExtras(bundle);
					finish();
					startActivity(intent);
				} else {
					Intent intent11 = new Intent();
					intent11.setComponent(new ComponentName("cn.torbedor.spb.gzyd.adwardlock",
							"cn.torbedor.spb.gzyd.activity.WebActivity"));
					Bundle bundle = new Bundle();
					bundle.putString("TYPE", "0");
					bundle.putString("ss", "1");
					intent11.putExtras(bundle);
					finish();
					startActivity(intent11);
				}	
			}else if (application.getPv()==100) {
				Bundle bundle = new Bundle();
				bundle.putString("TYPE", "0");
				bundle.putString("ss", "0");
				bundle.putString("advertTitle",list.get(pvPageIndex).get("advertTitle").toString());
				bundle.putString("userId",shareuser.getString("userId", "null"));
				bundle.putString("advertType","0");
				bundle.putString("version","1.0");
				bundle.putString("advertId", list.get(pvPageIndex).get("imagurl").toString());
				bundle.putString("lourl",list.get(pvPageIndex).get("imagurl").toString());
				intent.putExtras(bundle);
				finish();
				startActivity(intent);
			}else {
				Intent intent11 = new Intent();
				intent11.setComponent(new ComponentName("cn.torbedor.spb.gzyd.adwardlock",
						"cn.torbedor.spb.gzyd.activity.WebActivity"));
				Bundle bundle = new Bundle();
				bundle.putString("TYPE", "0");
				bundle.putString("ss", "1");
				intent11.putExtras(bundle);
				finish();
				startActivity(intent11);
			}
		}
	}
	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key press is consumed by returning true, so it cannot close the lock screen;
		// other keys go to the default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK)

			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	public void MyRecycle(Bitmap btm){
		// Checking isRecycled lets this run twice on the same bitmap without error.
		if(null!=btm&&!btm.isRecycled()){
			btm.recycle();
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adScreens != null) {
			adScreens.clear();
			
		}
		if (list != null) {
			list.clear();
		}
		// mapThird is set only by pageview, which also sets mapFirst and mapSecond, so all three
		// exist here.
		if (mapThird != null) {
			mapSecond.clear();
			mapThird.clear();
			mapFirst.clear();
		}
		if (mapSecond != null) {
			mapSecond.clear();
			mapFirst.clear();
		}
		if (failBitmap != null) {
			MyRecycle(failBitmap);
		}
		if (fallbackBitmap != null) {
			MyRecycle(fallbackBitmap);
		}
		if (pvBitmap != null) {
			MyRecycle(pvBitmap);
		}
		if (mfile != null) {
			mfile=null;
		}
		// The call-state listener from onCreate goes with the screen.
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		System.gc();
		Log.d(TAG, "onDestroy()");
		// Once the screen is torn down, this starts the service for the lock-service action in
		// this package.
		intentLock=new Intent();
		intentLock.setAction("com.feixun.hu.action.lockservice");
		intentLock.setPackage(getPackageName());
		startService(intentLock);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow()");
		// mStatusViewManager is static and is replaced in each onCreate, so this unregisters the
		// manager of the latest instance.
		mStatusViewManager.unregisterComponent();
	}


	public void initViews() {

		mLockView = (StarLockView) findViewById(R.id.FxView);
		page = (ViewPager) findViewById(R.id.text_imageview);
	}
	public void downpage(List<AdvertScreenEntity> list){
		pageadapter=new TestPagerAdapter(SuoPingActivity.this,list,application);
		// Up to three pages on each side of the current one stay built.
		page.setOffscreenPageLimit(3);
		page.setAdapter(pageadapter);
		 // Integer division already rounds down, so 5 adverts start on page 2, 4 adverts also
		 // start on page 2, and 0 adverts start on page 0.
		 int pview=(int)Math.floor(list.size()/2);
		page.setCurrentItem(pview);
		// The listener below is attached after setCurrentItem, so adIndex starts on that page here.
		adIndex=pview;
		page.setOnPageChangeListener(new OnPageChangeListener() {
			

			@Override
			public void onPageSelected(int arg0) {
				adIndex=arg0;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
					
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Builds a one-page pager from the built-in invite entry, which uses the imagefail drawable as
	 * its picture.
	 */
	public void pageimage(){
		failBitmap = DownResImages.readBitMap_0(this, R.drawable.imagefail);
		list = new ArrayList<HashMap<String, Object>>();
		mapFirst = new HashMap<String, Object>();
		mapFirst.put("imagurl", "invitefriends");
		mapFirst.put("advertTitle", "注册填写邀请码或手机号码可获得最高10元现金奖励，开始赚钱啦！");
		mapFirst.put("bitmap", failBitmap);
		list.add(mapFirst);
		adapter = new TestPageAdapter_0(list,this);
		page.setAdapter(adapter);
		page.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// This keeps pcPageIndex in step with the page in view for launchDial.
				pcPageIndex = arg0;
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
					
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					
					break;
				default:
					break;
				}
				
			}
		});

	}
	public void pageview(){
		failBitmap = DownResImages.readBitMap_0(this, R.drawable.imagefail);
		fallbackBitmap = DownResImages.readBitMap_0(this, R.drawable.imagefaill);
        // The cached image file is named from the PView "bitmapurl", inside the disk cache
        // directory.
        File file = DownImagesHelps.getDiskCacheDir(SuoPingActivity.this);
        mfile = new File(file, DownImagesHelps.getImageName(shareview.getString("bitmapurl", null)));
        if (mfile.exists()) {
        	pvBitmap=DownImagesHelps.decodeFile(mfile);
        	// When the current image is cached, Prv records its URL as the last good one and sets
        	// isff for the next load.
        	Prv();
		}else {
			// When the current image is missing, the last good image recorded under "Prv" is used
			// if isff is set; otherwise the bundled drawable e is used.
			if (application.isIsff()) {
				SharedPreferences share=getSharedPreferences("Prv", Context.MODE_PRIVATE);
				mfile = new File(file, DownImagesHelps.getImageName(share.getString("bitmapurl", null)));
				if (mfile.exists()) {
					pvBitmap=	DownImagesHelps.decodeFile(mfile);
				}else {
					pvBitmap = DownResImages.readBitMap_0(this, R.drawable.e);
				}
			}else {
				pvBitmap = DownResImages.readBitMap_0(this, R.drawable.e);
			}
        }
		// There are three pages: invite (imagefail), the cached or default image, and a
		// description (imagefaill).
		list = new ArrayList<HashMap<String, Object>>();
		mapFirst = new HashMap<String, Object>();
		mapFirst.put("imagurl", "invitefriend");
		mapFirst.put("advertTitle", "注册填写邀请码或手机号码可获得最高10元现金奖励，开始赚钱啦！");
		mapFirst.put("bitmap", failBitmap);
		list.add(mapFirst);
		mapSecond=new HashMap<String, Object>();
		mapSecond.put("imagurl", "productDesc");
		mapSecond.put("advertTitle", "指尖上的红包，一大波现金红包等你来拿，赶快下载开始赚钱吧！");
		mapSecond.put("bitmap", pvBitmap);
		list.add(mapSecond);
		mapThird=new HashMap<String, Object>();
		mapThird.put("imagurl", "productDesc2");
		mapThird.put("advertTitle", "世界那么大，带你去赚钱！把钱握在自己手中，别让锁屏乐与你擦肩而过！");
		mapThird.put("bitmap", fallbackBitmap);
		list.add(mapThird);
		TestPagerAdapter_1 adapter = new TestPagerAdapter_1(list,this);
		page.setAdapter(adapter);
		// The middle page, which holds the cached image, is shown first; the listener comes after,
		// so pvPageIndex keeps its initial 1.
		page.setCurrentItem(1);
		page.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				pvPageIndex=arg0;
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
					
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					
					break;
				default:
					break;
				}
				
			}
		});
	}

	/**
	 * Turns each byte into two lowercase hex digits; an empty array gives an empty string.
	 */
	private String bytesToHexString(byte[] bytes)
	  {
	    StringBuilder localStringBuilder = new StringBuilder();
	    for (int i = 0; ; i++)
	    {
	      if (i >= bytes.length)
	        return localStringBuilder.toString();
	      // Masking with 0xFF drops sign extension, so byte -1 gives "ff" rather than a negative
	      // value, and byte 10 gives "a", which is padded to "0a".
	      String str = Integer.toHexString(0xFF & bytes[i]);
	      if (str.length() == 1)
	        localStringBuilder.append('0');
	      localStringBuilder.append(str);
	    }
	  }
	/**
	 * Copies the PView "bitmapurl" into the "Prv" preferences and marks isff, so pageview can fall
	 * back to this image later.
	 */
	public void Prv(){
		SharedPreferences settings = getSharedPreferences("Prv",Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("bitmapurl", shareview.getString("bitmapurl", null));
		// commit writes synchronously, so the URL is stored before isff is set.
		localEditor.commit();
		application.setIsff(true);
		
	}
	class StateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					// 无电话时
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					
					break;
				// Going off hook, whether answering or dialing, finishes the lock screen so the
				// call screen is not covered; idle and ringing change nothing.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					System.out.println("call Activity off hook");
					finish();
					break;
			}
		}
	}
	
}
