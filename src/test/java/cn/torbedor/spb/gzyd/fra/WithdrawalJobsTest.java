/*
 * Tests the withdrawal page (details TYPE 7), its two tabs and the form that binds an account to
 * each, against the stub server. bound binds an account over HTTP instead of through the form. It
 * asks the server to send a code, reads that code back with sentCode, then posts a signed binding
 * request. Amounts are entered either with type or with keys, which sends real key events so the
 * field's input filter applies. Each withdrawal test checks the toasts for bad amounts and the
 * balance after a good one. It then ends with leaveWhileAnswered, which destroys a page while a
 * withdrawal is still pending.
 */
package cn.torbedor.spb.gzyd.fra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.activity.WithdrawalsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubhost.AppHost;

/** Withdrawals and account binding, J14-J17, from the withdrawal page (DetailsActivity TYPE 7). */
public class WithdrawalJobsTest extends JobsTestBase {

	/** Binds an account to the session's user through the server's binding endpoint and a code it sent. */
	private void bound(String endpoint, String codeType, String... fields) throws Exception {
		// The first post asks the server to send a code of codeType to this user; the binding post
		// below must then carry that code as checkCode.
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("userId", users().getString("userId", "null"));
		ask.put("codeType", codeType);
		HttpConnectionHelps.post(ask, SaveUtil.urlGetVersion);
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", "0");
		p.put("checkCode", code(codeType));
		// fields come as name, value pairs; an odd count reads past the end and throws.
		for (int i = 0; i < fields.length; i += 2) p.put(fields[i], fields[i + 1]);
		assertEquals("0", signed(p, SaveUtil.urlhost + "/" + endpoint).getString("code"));
	}

	/** The code the server last sent to the session's user for a codeType. */
	private String code(String codeType) {
		// userId falls back to the text "null" when none is stored.
		return sentCode(users().getString("userId", "null"), codeType);
	}

	/** Types an amount key by key, as the keyboard does, so the field's input type applies. */
	private static void keys(Activity page, int id, String amount) {
		type(page, id, "");
		// getEvents turns each character into virtual-keyboard key events; it returns null for
		// characters it cannot map.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(amount.toCharArray())) {
			page.findViewById(id).dispatchKeyEvent(key);
		}
	}

	@Test
	public void alipayWithdrawalChecksTheAmountAndTakesItFromTheBalance() throws Exception {
		String me = session();
		// 5000 credited reads as a balance of 50. Withdrawing 30 leaves 2000 and then 5 leaves
		// 1500, so amounts are held in hundredths.
		server.credit(me, 0, 5000);
		Activity page = details(7);
		AppHost.run(300, null);
		type(page, R.id.zhi_edit, "10");
		// Without a bound account the button asks for binding; tapping the account row opens the
		// form with NUMBER 0.
		answers(page, R.id.zhi_button, "请先绑定账户");
		shadowOf(app).clearNextStartedActivities();
		page.findViewById(R.id.zhi_lin1).performClick();
		Intent binding = shadowOf(app).getNextStartedActivity();
		assertEquals(WithdrawalsActivity.class.getName(), binding.getComponent().getClassName());
		assertEquals(0, binding.getIntExtra("NUMBER", -1));

		bound("alipayBinding", "2", "alipayId", "13800138000", "alipayName", "张三");
		page = details(7);
		Activity shown = page;
		assertTrue(AppHost.run(5000, () -> text(shown, R.id.zhi_textview).equals("13800138000")));
		type(page, R.id.zhi_edit, "");
		answers(page, R.id.zhi_button, "提现金额不能为空");
		type(page, R.id.zhi_edit, "-5");
		answers(page, R.id.zhi_button, "输入金额不能为负");
		// A fraction typed key by key is refused, 60 is more than the balance of 50, and 0 is
		// refused.
		keys(page, R.id.zhi_edit, "2.5");
		answers(page, R.id.zhi_button, "输入金额有误");
		type(page, R.id.zhi_edit, "60");
		answers(page, R.id.zhi_button, "余额不足");
		type(page, R.id.zhi_edit, "0");
		answers(page, R.id.zhi_button, "提现金额有误");
		type(page, R.id.zhi_edit, "30");
		answers(page, R.id.zhi_button, "提现成功");
		assertEquals("2000", income("nowMoney"));
		type(page, R.id.zhi_edit, "99999999999");
		answers(page, R.id.zhi_button, "输入金额有误");
		type(page, R.id.zhi_edit, "5");
		// The button is clicked here and again through answers, yet the balance drops only from
		// 2000 to 1500, so 5 is taken once.
		page.findViewById(R.id.zhi_button).performClick();
		answers(page, R.id.zhi_button, "提现成功");
		AppHost.run(500, null);
		assertEquals("1500", income("nowMoney"));
		leaveWhileAnswered(R.id.zhi_edit, R.id.zhi_button);
	}

	/** Leaves the withdrawal page while a withdrawal of 5 is being answered. */
	private void leaveWhileAnswered(int amount, int button) throws Exception {
		int asked = Collections.frequency(server.requests, "userSdr");
		ActivityController<DetailsActivity> left = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(app, DetailsActivity.class).putExtra("TYPE", 7)).setup();
		// The bank button sits on the second tab, so that tab is chosen first.
		if (button == R.id.yh_button) left.get().findViewById(R.id.with_lin2).performClick();
		type(left.get(), amount, "5");
		left.get().findViewById(button).performClick();
		// The withdrawal reaches the server, and the page is left before its answer is handled.
		taken("userSdr", asked);
		left.pause().stop().destroy();
		AppHost.run(300, null);
	}

	@Test
	public void bankWithdrawalTakesOnlyWholeTensOrOneToNine() throws Exception {
		String me = session();
		server.credit(me, 0, 2000);
		bound("bankBinding", "3", "number", "6222020200112233445", "realName", "张三", "bankName", "中国工商银行",
				"fenhangName", "城南支行");
		Activity page = details(7);
		page.findViewById(R.id.with_lin2).performClick();
		assertEquals(1, ((ViewPager) page.findViewById(R.id.with_viewpage)).getCurrentItem());
		assertTrue(AppHost.run(5000, () -> text(page, R.id.yh_text1).equals("6222020200112233445")));
		// A fraction is refused, and so is an amount too large; 10 takes 1000 of the 2000.
		keys(page, R.id.yh_edit, "1.5");
		answers(page, R.id.yh_button, "输入金额有误");
		type(page, R.id.yh_edit, "99999999999");
		answers(page, R.id.yh_button, "输入金额有误");
		type(page, R.id.yh_edit, "10");
		page.findViewById(R.id.yh_button).performClick();
		answers(page, R.id.yh_button, "提现成功");
		AppHost.run(500, null);
		assertEquals("1000", income("nowMoney"));
		leaveWhileAnswered(R.id.yh_edit, R.id.yh_button);
		// 20 must exceed what is left after the withdrawals above.
		type(page, R.id.yh_edit, "20");
		answers(page, R.id.yh_button, "余额不足");
		// The bank name chosen at binding is kept in the BANK prefs.
		assertEquals("中国工商银行", app.getSharedPreferences("BANK", 0).getString("bankname", ""));
	}

	@Test
	public void bindingAlipayNeedsTheCodeSentForItAndReturnsToWithdrawal() throws Exception {
		session();
		Activity withdrawal = details(7);
		Activity form = AppHost.open(new Intent(app, WithdrawalsActivity.class).putExtra("NUMBER", 0).putExtra("num", "")
				.putExtra("name", ""));
		AppHost.run(200, null);
		// The form checks the account first, then its format, then the name, then that the name is
		// Chinese.
		answers(form, R.id.btn, "请输入账户名称");
		type(form, R.id.wf1_edit1, "abc");
		answers(form, R.id.btn, "你输入的格式不正确");
		type(form, R.id.wf1_edit1, "zhang@example.com");
		answers(form, R.id.btn, "请输入姓名");
		type(form, R.id.wf1_edit2, "Tom");
		answers(form, R.id.btn, "请输入中文姓名");
		type(form, R.id.wf1_edit2, "张三");
		form.findViewById(R.id.btn).performClick();
		// Requesting the code turns the button into a countdown ending in s and makes it
		// unclickable.
		assertTrue(AppHost.run(5000, () -> text(form, R.id.btn).endsWith("s")));
		assertFalse(form.findViewById(R.id.btn).isClickable());
		answers(form, R.id.wf1_bu1, "请输入验证码");
		// Picks a code that surely differs from the one sent.
		type(form, R.id.wf1_edit3, "000000".equals(code("2")) ? "111111" : "000000");
		answers(form, R.id.wf1_bu1, "验证码错误");

		type(form, R.id.wf1_edit3, code("2"));
		answers(form, R.id.wf1_bu1, "绑定成功");
		// Binding finishes both the form and the old withdrawal page; the new page must show the
		// bound account.
		assertTrue(form.isFinishing() && withdrawal.isFinishing());
		Activity again = AppHost.current();
		assertEquals(DetailsActivity.class, again.getClass());
		assertTrue(AppHost.run(5000, () -> text(again, R.id.zhi_textview).equals("zhang@example.com")));
	}

	@Test
	public void bindingABankCardReturnsToWithdrawal() throws Exception {
		session();
		Activity withdrawal = details(7);
		Activity form = AppHost.open(new Intent(app, WithdrawalsActivity.class).putExtra("NUMBER", 1).putExtra("num", "")
				.putExtra("name", "").putExtra("bankName", "").putExtra("fenhangName", ""));
		AppHost.run(200, null);
		type(form, R.id.wfra2_edit1, "12345");
		answers(form, R.id.btn, "你输入的账号格式不正确");
		type(form, R.id.wfra2_edit1, "6222020200112233445");
		type(form, R.id.wfra2_edit2, "李四");
		type(form, R.id.wfra2_edit4, "城南支行");
		answers(form, R.id.btn, "请选择银行");
		form.findViewById(R.id.wfra2_bank).performClick();
		AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
		// Item 5 of the bank list must fill tv_select with the expected bank name.
		shadowOf(banks).clickOnItem(5);
		assertEquals("中国工商银行", text(form, R.id.tv_select));
		form.findViewById(R.id.btn).performClick();
		// The button sends a code of type 3, and the poll waits until the server holds one.
		assertTrue(AppHost.run(5000, () -> code("3") != null));

		type(form, R.id.wfra2_edit3, code("3"));
		answers(form, R.id.wfra2_button1, "绑定成功");
		assertTrue(form.isFinishing() && withdrawal.isFinishing());
		Activity again = AppHost.current();
		assertEquals(DetailsActivity.class, again.getClass());
		again.findViewById(R.id.with_lin2).performClick();
		assertTrue(AppHost.run(5000, () -> text(again, R.id.yh_text1).equals("6222020200112233445")));
	}
}
