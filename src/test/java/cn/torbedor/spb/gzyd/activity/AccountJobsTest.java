/*
 * Drives the account screens through AppHost against the stub ApiServer. Each test opens a screen,
 * types into its fields and checks the toast that each tap produces, then confirms the result at
 * the server or in the stored session. The helpers register and log in directly over HTTP, taking
 * the verification code from the server's sms log, so accounts can be set up without going through
 * the screens.
 */
package cn.torbedor.spb.gzyd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubhost.AppHost;
import stubhost.HostWebView;

/** The account jobs J32-J40: log in, register, recover the password, profile, settings and about. */
public class AccountJobsTest extends JobsTestBase {

	/** Asks the server for a code of a codeType for a phone number, then posts p with it; returns the reply. */
	private JSONObject withCode(String phone, String codeType, Map<String, String> p, String url) throws Exception {
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("phoneNum", phone);
		ask.put("codeType", codeType);
		// This request is what makes the server record a code for the phone number and codeType in
		// its sms log, where sentCode reads it.
		HttpConnectionHelps.post(ask, SaveUtil.urlGetVersion);
		p.put("phoneNum", phone);
		// sentCode returns the latest code for this pair, or null if none was recorded.
		p.put("checkCode", sentCode(phone, codeType));
		return new JSONObject(HttpConnectionHelps.post(p, url));
	}

	/** Registers a phone number at the server; returns the reply's code. */
	private String registered(String phone, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("password", password);
		p.put("userName", "老用户");
		// The codeTypes used here are "0" for registering, "4" for logging in and "1" for password
		// recovery.
		return withCode(phone, "0", p, SaveUtil.urlRegist).getString("code");
	}

	/** Logs a phone number in at the server; returns the reply. */
	private JSONObject login(String phone, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("password", password);
		return withCode(phone, "4", p, SaveUtil.urllogin);
	}

	@Test
	public void loginChecksTheFormThenKeepsTheSessionAndOpensMain() throws Exception {
		// "0" is the server's success code; registering the same number again gives "1".
		assertEquals("0", registered("13800138001", "secret1"));
		Activity login = AppHost.open(new Intent(app, LoginUserActivity.class));
		answers(login, R.id.login_tv, "请输入账号");
		type(login, R.id.login_edit1, "12345");
		answers(login, R.id.login_tv, "你输入的账号格式不正确");
		type(login, R.id.login_edit1, "13800138001");
		answers(login, R.id.login_tv, "请输入密码");
		type(login, R.id.login_edit2, "1234");
		answers(login, R.id.login_tv, "输入的密码应为4到15位之间");
		// The login button words the same length error differently from the code button.
		answers(login, R.id.login_button2, "输入的密码长度应为4到15位之间");
		type(login, R.id.login_edit2, "secret1");
		answers(login, R.id.login_button2, "请输入验证码");
		login.findViewById(R.id.login_tv).performClick();
		// The code button's label ends in "s" while its countdown runs, which shows the code
		// request went out.
		assertTrue(AppHost.run(5000, () -> text(login, R.id.login_tv).endsWith("s")));
		// Picks a six-digit code certain to differ from the one that was sent, so the wrong-code
		// path can never match by chance.
		type(login, R.id.login_edit3, "000000".equals(sentCode("13800138001", "4")) ? "111111" : "000000");
		answers(login, R.id.login_button2, "验证码错误");

		type(login, R.id.login_edit3, sentCode("13800138001", "4"));
		login.findViewById(R.id.login_button2).performClick();
		assertTrue(AppHost.run(5000, () -> AppHost.current() instanceof MainActivity));
		assertTrue(login.isFinishing());
		assertTrue(users().getBoolean("isLogin", false));
		assertEquals("1", users().getString("userType", ""));
		assertEquals("13800138001", users().getString("phoneNum", ""));
		// The main screen shows the userName that registered() stored.
		assertEquals("老用户", text(AppHost.current(), R.id.no_touxiang));
	}

	@Test
	public void registeringMakesTheGuestAMemberAndPaysTheInviter() throws Exception {
		assertEquals("0", registered("13800138002", "secret2"));
		Activity form = AppHost.open(new Intent(app, ZhuceActivity.class));
		// The agreement check comes before any field is looked at.
		answers(form, R.id.zhuce_btn1, "您尚未同意使用条款不能完成注册");
		((CheckBox) form.findViewById(R.id.zhuce_agree)).setChecked(true);
		type(form, R.id.zhuce_et1, "1380013");
		answers(form, R.id.zhuce_btn1, "你输入的手机号不满11位,请重新填写");
		type(form, R.id.zhuce_et1, "13800138003");
		type(form, R.id.zhuce_et2, "新");
		answers(form, R.id.zhuce_btn1, "昵称长度必须在2~15个长度之间,请重新填写");
		type(form, R.id.zhuce_et2, "新朋友");
		type(form, R.id.zhuce_et3, "secret3");
		type(form, R.id.zhuce_et4, "secret4");
		// The code button checks that the two passwords match before it asks for a code.
		answers(form, R.id.btn, "密码不一致");
		answers(form, R.id.zhuce_btn1, "确认密码与原密码不一致，请重新填写");
		type(form, R.id.zhuce_et4, "secret3");
		answers(form, R.id.zhuce_btn1, "验证码为空，请重新获取");
		form.findViewById(R.id.btn).performClick();
		assertTrue(AppHost.run(5000, () -> sentCode("13800138003", "0") != null));
		type(form, R.id.zhuce_et5, sentCode("13800138003", "0"));
		type(form, R.id.zhuce_et6, "13800139999");
		// This inviter number was never registered, so the server rejects it; the number
		// registered above is accepted.
		answers(form, R.id.zhuce_btn1, "邀请码无效");
		type(form, R.id.zhuce_et6, "13800138002");
		answers(form, R.id.zhuce_btn1, "注册成功，即将返回主页页面");
		assertTrue(AppHost.run(5000, () -> AppHost.current() instanceof MainActivity));
		assertEquals("1", users().getString("userType", ""));
		assertTrue(users().getBoolean("isLogin", false));
		// income reads the session that the registration stored.
		assertEquals("100", income("nowMoney"));
		assertEquals("1", registered("13800138003", "again"));
	}

	@Test
	public void recoveringThePasswordReplacesTheOldOne() throws Exception {
		assertEquals("0", registered("13800138004", "oldpass"));
		Activity find = AppHost.open(new Intent(app, FindPassWordActivity.class));
		type(find, R.id.find_edit1, "13800138004");
		answers(find, R.id.find_tv, "请输入新密码");
		type(find, R.id.find_edit2, "1234");
		answers(find, R.id.find_tv, "输入的密码长度需在4到15位之间");
		type(find, R.id.find_edit2, "newpass");
		find.findViewById(R.id.find_tv).performClick();
		assertTrue(AppHost.run(5000, () -> sentCode("13800138004", "1") != null));
		type(find, R.id.find_edit3, sentCode("13800138004", "1"));
		answers(find, R.id.find_button2, "修改成功");
		// After recovery the old password gets "1" and the new one gets "0".
		assertEquals("1", login("13800138004", "oldpass").getString("code"));
		assertEquals("0", login("13800138004", "newpass").getString("code"));
	}

	/** Logs the app in as a registered member, as a login stores the session. */
	private void member(String phone, String password) throws Exception {
		registered(phone, password);
		JSONObject data = login(phone, password).getJSONObject("data");
		// Writes the same keys that a login stores, so the screens treat the app as logged in.
		users().edit().putString("userId", data.getString("userId")).putString("token", data.getString("userToken"))
				.putString("userType", "1").putBoolean("isLogin", true).commit();
	}

	private Activity page(Class<? extends Activity> screen, String key, int number) throws Exception {
		return AppHost.open(new Intent(app, screen).putExtra(key, number));
	}

	@Test
	public void profileShowsTheUserAndSavesTheChanges() throws Exception {
		// userType "0" makes the app a guest, so the profile page sends the user to ZhuceActivity
		// and finishes itself.
		users().edit().putString("userType", "0").commit();
		// Clears the queue of started activities, so getNextStartedActivity returns the one this
		// page started.
		shadowOf(app).clearNextStartedActivities();
		Activity guest = page(AddActivity.class, "position", 1);
		assertEquals(ZhuceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());

		member("13800138005", "secret5");
		Activity profile = page(AddActivity.class, "position", 1);
		assertTrue(AppHost.run(5000, () -> text(profile, R.id.fra2_edit1).equals("13800138005")));
		assertEquals("老用户", text(profile, R.id.fra2_edit2));
		// The save button stays disabled until a field is edited.
		assertFalse(profile.findViewById(R.id.fra2_button).isEnabled());
		type(profile, R.id.fra2_edit3, "小五");
		assertTrue(profile.findViewById(R.id.fra2_button).isEnabled());
		profile.findViewById(R.id.afra2_button2).performClick();
		AlertDialog sexes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the dialog is the choice shown as "女".
		shadowOf(sexes).clickOnItem(1);
		assertEquals("女", text(profile, R.id.afra2_button2));
		type(profile, R.id.fra2_edit2, "");
		answers(profile, R.id.fra2_button, "用户名不能为空");
		type(profile, R.id.fra2_edit2, "王五");
		answers(profile, R.id.fra2_button, "修改成功");
		assertTrue(profile.isFinishing());

		Activity again = page(AddActivity.class, "position", 1);
		// The reopened page loads the saved values, so all three changes have been kept.
		assertTrue(AppHost.run(5000, () -> text(again, R.id.fra2_edit3).equals("小五")));
		assertEquals("王五", text(again, R.id.fra2_edit2));
		assertEquals("女", text(again, R.id.afra2_button2));
	}

	@Test
	public void lockScreenSwitchStoresItsStateAndStartsTheLockService() throws Exception {
		Activity settings = page(AddActivity.class, "position", 2);
		settings.findViewById(R.id.IMbutton_more1).performClick();
		assertEquals(0, app.getSharedPreferences("count", 0).getInt("a", -1));
		// Drains the services started so far, so the one read below comes from the second tap.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		settings.findViewById(R.id.IMbutton_more1).performClick();
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("a", -1));
		Intent lock = shadowOf(app).getNextStartedService();
		// The lock service is started by an implicit action limited to the app's package, and that
		// intent resolves to StarLockService.
		assertEquals("com.feixun.hu.action.lockservice", lock.getAction());
		assertEquals(app.getPackageName(), lock.getPackage());
		assertEquals("cn.torbedor.spb.gzyd.lock.StarLockService",
				app.getPackageManager().resolveService(lock, 0).serviceInfo.name);
		settings.findViewById(R.id.IMbutton_more1).performClick();
		settings.findViewById(R.id.IMbutton_more2).performClick();
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("a1", -1));
		Activity again = page(AddActivity.class, "position", 2);
		again.findViewById(R.id.IMbutton_more1).performClick();
		// After the third tap, a single tap on a newly opened settings page leaves "a" at 1.
		assertEquals(1, app.getSharedPreferences("count", 0).getInt("a", -1));

		shadowOf(app).clearNextStartedActivities();
		settings.findViewById(R.id.ll_chang).performClick();
		Intent change = shadowOf(app).getNextStartedActivity();
		assertEquals(AboubtActivity.class.getName(), change.getComponent().getClassName());
		// The password item opens AboubtActivity with ABOUBT 3, the page that
		// changingThePasswordNeedsTheOldOne tests.
		assertEquals(3, change.getIntExtra("ABOUBT", 0));
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		member("13800138006", "secret6");
		Activity change = page(AboubtActivity.class, "ABOUBT", 3);
		answers(change, R.id.bt_chang_password, "请输入原始密码");
		type(change, R.id.et_old, "wrong6");
		type(change, R.id.et_new, "fresh6");
		type(change, R.id.et_confirm, "fresh7");
		// The mismatch is caught before the old password is checked; a wrong old password is
		// rejected only after that.
		answers(change, R.id.bt_chang_password, "密码不一致");
		type(change, R.id.et_confirm, "fresh6");
		answers(change, R.id.bt_chang_password, "原密码错误");
		type(change, R.id.et_old, "secret6");
		answers(change, R.id.bt_chang_password, "修改成功");
		// The page finishes by itself within four seconds of a successful change.
		assertTrue(AppHost.run(4000, change::isFinishing));

		// Builds a second page through its own controller, so it can be destroyed right after the
		// success toast.
		ActivityController<AboubtActivity> left = Robolectric.buildActivity(AboubtActivity.class,
				new Intent(app, AboubtActivity.class).putExtra("ABOUBT", 3)).setup();
		type(left.get(), R.id.et_old, "fresh6");
		type(left.get(), R.id.et_new, "fresh8");
		type(left.get(), R.id.et_confirm, "fresh8");
		answers(left.get(), R.id.bt_chang_password, "修改成功");
		left.pause().stop().destroy();
		// Gives pending work three and a half seconds after the destroy; the login below proves
		// the change still reached the server.
		AppHost.run(3500, null);
		assertEquals("0", login("13800138006", "fresh8").getString("code"));
	}

	@Test
	public void aboutLeadsToTheProductPageAndFeedback() throws Exception {
		session();
		Activity about = page(AddActivity.class, "position", 4);
		shadowOf(app).clearNextStartedActivities();
		about.findViewById(R.id.fragment5_lin2).performClick();
		Intent product = shadowOf(app).getNextStartedActivity();
		// fragment5_lin2 opens the product page with ABOUBT 2, and fragment5_lin4 opens feedback
		// with ABOUBT 1.
		assertEquals(2, product.getIntExtra("ABOUBT", 0));
		about.findViewById(R.id.fragment5_lin4).performClick();
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("ABOUBT", 0));

		Activity desc = AppHost.open(product);
		// HostWebView.page gives the content loaded into the WebView.
		String page = HostWebView.page((WebView) desc.findViewById(R.id.aboutfra2_webview));
		assertTrue(page, page.contains("产品介绍"));
	}

	@Test
	public void feedbackIsCheckedThenKept() throws Exception {
		String me = session();
		Activity feedback = page(AboubtActivity.class, "ABOUBT", 1);
		answers(feedback, R.id.aboutfra4_button, "请你输入内容");
		type(feedback, R.id.aboutfra4_edit1, "解锁太慢了");
		type(feedback, R.id.aboutfra4_edit2, "abc");
		// A contact that is not a phone number is refused; an 11-digit number is accepted.
		answers(feedback, R.id.aboutfra4_button, "你输入的格式不正确");
		type(feedback, R.id.aboutfra4_edit2, "13800138007");
		answers(feedback, R.id.aboutfra4_button, "提交成功");
		assertEquals(1, server.feedback.size());
		// The server keeps each piece of feedback with the sender's userId first and the content
		// second.
		assertEquals(me, server.feedback.get(0)[0]);
		assertEquals("解锁太慢了", server.feedback.get(0)[1]);
	}
}
