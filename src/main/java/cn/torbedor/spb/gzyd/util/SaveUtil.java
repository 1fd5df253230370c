/*
 * Collects the server addresses as static strings, each built when the class initializes by
 * appending a path to urlhost. The fields are public and not final. Reassigning urlhost later
 * leaves the already built addresses unchanged, so each address must be reassigned on its own.
 */
package cn.torbedor.spb.gzyd.util;

public class SaveUtil {
	/**
	 * Base of every other address, concatenated only once at class initialization.
	 */
	public static String urlhost = "https://api.example:8080/service";
	public static String urllogin = urlhost+"/loginManual";
	public static String urlRegist = urlhost+"/registManual";
	public static String urlGetVersion = urlhost+"/getVersionCode";
	/**
	 * Posted by LoginAutoServerce with iccid, imei, imsi, version and channel, without a
	 * signature.
	 */
	public static String urlLoginAuto = urlhost+"/loginAuto";
	public static String urlLockAward = urlhost+"/advertScreenList";
	public static String urlLockAwardDetals = urlhost+"/advertDetail";
	public static String urlAdvertMarquee = urlhost+"/advertMarqueeList";
	public static String urlAdvertFeatured = urlhost+"/advertFeaturedList";
	public static String urlUserIncome = urlhost+"/userIncome";
	public static String urlRaffleHongbao = urlhost+"/raffleHongbao";
	/**
	 * Posted by openHbActionServerce with userId, hbId and version plus a sign computed over those
	 * three.
	 */
	public static String urlOpenHbAction = urlhost+"/openHbAction";
	public static String urlUserLike = urlhost+"/userLikeList";
	public static String urlPicture = urlhost+"/pictureList";
	public static String urlHugeCategory = urlhost+"/hugeCategoryAdverts";
	public static String urlDynamic = urlhost+"/dynamicIncomes";
	public static String urlIncomeDetails = urlhost+"/incomeDetails";
	public static String urlTradeDetails = urlhost+"/tradeDetails";
	public static String urlCouponDetails = urlhost+"/couponDetails";
	public static String urlAlipayBinding = urlhost+"/alipayBinding";
	public static String urlUserSdr = urlhost+"/userSdr";
	public static String urlUserSdrInfo = urlhost+"/userSdrInfo";
	public static String urlCheckVersion = urlhost+"/checkVersion";
	public static String urlDownload = urlhost+"/download";
	/**
	 * Posted by UnlockIncomeServerce. Its reply supplies the hongbaoId that openHbActionServerce
	 * reads from the suopinng preferences.
	 */
	public static String urlUnlockIncome = urlhost+"/unlockIncome";//8、解锁收益	unlockIncome
	public static String urlTaskList = urlhost+"/taskList";
	public static String urlErrorReport = urlhost+"/errorReport";//9、广告纠错	errorReport	
	public static String urlAddFeedback = urlhost+"/addFeedback";//10、意见反馈	addFeedback	
	public static String urlBankBinding = urlhost+"/bankBinding";//11、卡绑定和修改	bankBinding	
	public static String urlAdvertPraise = urlhost+"/advertPraise";//12、广告/图片赞	advertPraise
	/**
	 * Unlike the camel-case paths around it, this path is all lowercase, and it is sent exactly as
	 * written.
	 */
	public static String urlTypeCode = urlhost+"/typecode";
	//购物接口
	public static String urlScapeScreenList = urlhost+"/scapeScreenList";//1、新版锁屏广告列表接口	scapeScreenList
	public static String urlShangpinList = urlhost+"/shangpinList";//2、商品列表	shangpinList
	public static String urlShangpinBuy = urlhost+"/shangpinBuy";//3、购买商品	shangpinBuy
	public static String urlShangpinMarqueeList = urlhost+"/shangpinMarqueeList";//4、商品跑马灯列表	shangpinMarqueeList
	public static String urlShangpinDetail = urlhost+"/shangpinDetail";//5、专题精选，推荐图片列表（商品）	shangpinDetail
	//个人信息
	public static String urlPersonalMessage = urlhost+"/personalMessage";//1、个人信息	personalMessage
	public static String urlUpdatePersonalMessage = urlhost+"/updatePersonalMessage";//2、更新个人信息	updatePersonalMessage
	public static String urlParticularAdverts = urlhost+"/particularAdverts";//3、学生专区/大类广告列表接口	particularAdverts
	public static String urlGetChildCategory = urlhost+"/getChildCategory";//4、获取子分类	getChildCategory
	public static String urlFindPersonalPassword = urlhost+"/findPersonalPassword";//5、找回密码	findPersonalPassword
	public static String urlUpdatePersonalPassword = urlhost+"/updatePersonalPassword";//6、修改密码	updatePersonalPassword

}
