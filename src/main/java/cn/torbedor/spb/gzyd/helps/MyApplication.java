/*
 * Application subclass that holds app-wide state reached through getInstance. It keeps four
 * activity lists, each filled by its own add method and finished and emptied by its own exit
 * method, plus plain fields for device identifiers, user data, counters and flags. onCreate runs
 * once when the process starts. It stores this object as the shared instance, registers the crash
 * handler and configures the global ImageLoader, so image loading elsewhere relies on it having
 * run.
 */
package cn.torbedor.spb.gzyd.helps;

import android.app.Activity;
import android.app.Application;

import cn.torbedor.spb.gzyd.crashhandler.CrashHandler;
import cn.torbedor.spb.gzyd.entity.AdvertMarqueeEntity;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Lists are plain unsynchronized ArrayLists: the same activity can be added twice, and an
	 * activity that finishes on its own stays referenced until the matching exit method clears the
	 * list.
	 */
	public ArrayList<Activity> activitylist = new ArrayList<Activity>();
	public ArrayList<Activity> activitylog = new ArrayList<Activity>();
	public ArrayList<Activity> activitymoney = new ArrayList<Activity>();
	public ArrayList<Activity> activityaward = new ArrayList<Activity>();
	private static MyApplication instance;

	int page_a = 0;
	String apkVersion;

	String iamgedown = "0";
	private boolean isff = false;
	private boolean isvff = false;
	String urlfen = "";

	public String getUrlfen() {
		return urlfen;
	}

	public void setUrlfen(String urlfen) {
		this.urlfen = urlfen;
	}

	public boolean isIsvff() {
		return isvff;
	}

	public void setIsvff(boolean isvff) {
		this.isvff = isvff;
	}

	public boolean isIsff() {
		return isff;
	}

	public void setIsff(boolean isff) {
		this.isff = isff;
	}

	int pc = 0;

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	int pv = 0;

	/**
	 * Each add method feeds one list: addActivity activitylist for exit, addLoginActivity activitylog
	 * for exitmain, addMoneyActivity activitymoney for exitmoney, addAwardActivity activityaward for
	 * exitaward.
	 */
	public void addActivity(Activity ac) {
		activitylist.add(ac);
	}

	public void addLoginActivity(Activity ac) {
		activitylog.add(ac);
	}

	public void addMoneyActivity(Activity ac) {
		activitymoney.add(ac);
	}

	public void addAwardActivity(Activity ac) {
		activityaward.add(ac);
	}

	/**
	 * Returns the Application the system created, which onCreate stores in instance. Only a call
	 * before that builds one with new.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public static String getUserId_2() {
		return userId;
	}

	public static void setUserId(String userId) {
		MyApplication.userId = userId;
	}

	public String getIamgedown() {
		return iamgedown;
	}

	public void setIamgedown(String iamgedown) {
		this.iamgedown = iamgedown;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	/**
	 * 是否绑定服务
	 */
	boolean isBound = false;

	public boolean isBound() {
		return isBound;
	}

	public void setBound(boolean isBound) {
		this.isBound = isBound;
	}

	String refreshTime;

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	String userName;
	String wlanInfo;

	String iccid;
	String imsi;
	String imei;

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Static, so it is shared by every MyApplication object, including one getInstance builds
	 * before onCreate; it stays null until setUserId is called.
	 */
	static String userId = null;

	public List<AdvertMarqueeEntity> getAme() {
		return ame;
	}

	public void setAme(List<AdvertMarqueeEntity> ame) {
		this.ame = ame;
	}

	/**
	 * Starts as an empty list, but setAme stores whatever it receives, including null, so getAme
	 * cannot be assumed non-null after a set.
	 */
	public List<AdvertMarqueeEntity> ame = new ArrayList<AdvertMarqueeEntity>();

	public int getPage_a() {
		return page_a;
	}

	public void setPage_a(int page_a) {
		this.page_a = page_a;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean flag = false;

	public DisplayImageOptions options;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWlanInfo() {
		return wlanInfo;
	}

	public void setWlanInfo(String wlanInfo) {
		this.wlanInfo = wlanInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so later getInstance calls return this system-created
		// object instead of building a new one.
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// StorageUtils resolves this relative path to a cache directory for the app; the
		// UnlimitedDiskCache below writes images there.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"imageloader/Cache");
		// Three loader threads at priority NORM_PRIORITY - 2, that is 5 - 2 = 3. The memory cache
		// holds weak references and is sized 5242880 bytes, that is 5 × 1024 × 1024 = 5 MB,
		// keeping one size per image at up to 200 by 200. LIFO serves the newest request first,
		// and the downloader uses a 5000 ms connect and a 30000 ms read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(200, 200)
				.discCacheExtraOptions(200, 200, null)
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(5242880)
				// 这儿是硬盘缓存的大小，这儿是50M
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).discCache(new UnlimitedDiskCache(cacheDir))
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		// ImageLoader is a process-wide singleton, and displaying images before this init call
		// throws IllegalStateException, so it must stay in onCreate.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Finishes every activity in the list and empties it, so finished activities are not kept.
	 */
	public void exitmain() {
		for (Activity activity : activitylog) {
			activity.finish();
		}
		activitylog.clear();
	}

	public void exitmoney() {
		for (Activity activity : activitymoney) {
			activity.finish();
		}
		activitymoney.clear();
	}

	public void exitaward() {
		for (Activity activity : activityaward) {
			activity.finish();
		}
		activityaward.clear();
	}

	/**
	 * Only activitylist is touched; activities registered solely through the other add methods
	 * stay open until their own exit method runs.
	 */
	public void exit() {
		for (Activity activity : activitylist) {
			activity.finish();
		}
		activitylist.clear();
	}
}
