/*
 * Drives the street (逛街) tab and its goods page in Robolectric against the stub API server: the
 * banner, the goods list paged by ten, opening a goods page and placing orders. Tests reach the
 * tab with mainTab, wait for asynchronous answers with AppHost.run polls, and read rows as
 * pipe-joined text through row. The goods helper opens row i's page from the intent its click
 * recorded. The order helper clicks submit and waits for a given toast, so later steps see the
 * state the server changed.
 */
package cn.torbedor.spb.gzyd.fra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.activity.ShopPagerActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;

/** The 逛街 tab's jobs J30 and J31: the goods and buying them. */
public class ShopJobsTest extends JobsTestBase {

	@Test
	public void streetShowsTheBannerAndTheGoodsTenAPage() throws Exception {
		// With the server stopped, the tab must still show its container. The server is then
		// started again on the same port, before the session, because the rest of the test needs
		// its answers.
		server.stop();
		Activity main = mainTab(R.id.buy_imgbtn3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_guangjie_linear).getVisibility());

		server = stubserver.ApiServer.start(stubserver.ApiServer.PORT);
		session();
		Activity street = mainTab(R.id.buy_imgbtn3);
		ViewPager banner = (ViewPager) street.findViewById(R.id.image);
		// The banner adapter is set only once the server answers, so the poll waits up to 5
		// seconds for three images.
		assertTrue(AppHost.run(5000, () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3));
		ListView goods = (ListView) street.findViewById(R.id.listview);
		assertTrue(rowsReach(goods, 10));
		assertEquals("|话费充值10元|￥9.8|已销售0", row(goods, 0));
		assertEquals("|视频会员月卡|￥15/金币300|已销售3", row(goods, 1));
		// Scrolling down to row 9 must already have moved the header up, as a negative
		// translation, before any new page loads.
		goods.setSelection(9);
		AppHost.run(100, null);
		assertTrue(street.findViewById(R.id.header).getTranslationY() < 0);
		// An idle scroll at the end of the first page asks for the next one, and the count is
		// expected to grow from 10 to 12.
		shadowOf(goods).getOnScrollListener().onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppHost.run(5000, () -> rows(goods).getCount() == 12));
		goods.setSelection(goods.getCount() - 1);
		AppHost.run(100, null);
		assertEquals(goods.getCount() - 1, goods.getLastVisiblePosition());
		// After the short second page no request may follow: the request count taken here must be
		// unchanged 300 ms after another idle scroll at the last row.
		int asked = server.requests.size();
		shadowOf(goods).getOnScrollListener().onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.run(300, null);
		assertEquals(asked, server.requests.size());

		// Clearing first ensures that the next intent read is the one this row click records, not
		// an earlier one.
		shadowOf(app).clearNextStartedActivities();
		rows(goods).getView(2, null, goods).performClick();
		Intent row = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopPagerActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("流量包500M", row.getStringExtra("title"));

		// Banner image 0 must open goods id 201, the same goods that list row 0 shows.
		AppHost.run(200, null);
		banner.getChildAt(0).performClick();
		assertTrue(AppHost.run(5000, () -> AppHost.current() instanceof ShopPagerActivity));
		assertEquals("201", AppHost.current().getIntent().getStringExtra("id"));
		assertEquals("话费充值10元", text(AppHost.current(), R.id.details_text));
	}

	/** Opens the goods page of the list's row i, as a tap does. */
	private Activity goods(int i) throws Exception {
		Activity street = mainTab(R.id.buy_imgbtn3);
		ListView goods = (ListView) street.findViewById(R.id.listview);
		assertTrue(rowsReach(goods, 10));
		shadowOf(app).clearNextStartedActivities();
		rows(goods).getView(i, null, goods).performClick();
		return AppHost.open(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Clears the toast record first, so a toast left by an earlier order cannot satisfy the wait,
	 * then clicks submit and polls up to 5 seconds for exactly this text.
	 */
	private void order(Activity page, String toast) throws Exception {
		ShadowToast.reset();
		page.findViewById(R.id.submitOrders).performClick();
		assertTrue(toast, AppHost.run(5000, () -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void buyingChecksTheQuantityAndTheBalanceAndTakesTheTotal() throws Exception {
		String me = session();
		// 1000 is credited; 6 × 300 = 1800 gold is more than that, while 3 × 300 = 900 fits.
		server.credit(me, 1, 1000);
		Activity page = goods(1);
		assertEquals("视频会员月卡", text(page, R.id.details_text));
		assertEquals("￥15", text(page, R.id.money));
		assertEquals("(金币300)", text(page, R.id.gold));
		// Subtracting at 1 stays at 1, and eight adds stop at 6, the stock before buying, since
		// inventory reads 3 after buying 3.
		page.findViewById(R.id.subtraction).performClick();
		assertEquals("1", text(page, R.id.result));
		for (int i = 0; i < 8; i++) page.findViewById(R.id.add).performClick();
		assertEquals("6", text(page, R.id.result));
		// Money total: 6 × 15 = 90.0.
		assertEquals("共6件商品,￥90.0元", text(page, R.id.zong));
		order(page, "余额不足");

		page.findViewById(R.id.details_money).performClick();
		// Item 1 of the payment-way dialog switches to gold, so the total becomes 6 × 300 = 1800.
		AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ways).clickOnItem(1);
		assertEquals("金币", text(page, R.id.way));
		assertEquals("共6件商品,金币1800个", text(page, R.id.zong));
		order(page, "余额不足");
		page.findViewById(R.id.subtraction).performClick();
		page.findViewById(R.id.subtraction).performClick();
		page.findViewById(R.id.subtraction).performClick();
		assertEquals("共3件商品,金币900个", text(page, R.id.zong));
		order(page, "购买成功，共支付900金币");
		// The share button starts a chooser intent.
		page.findViewById(R.id.details_imagebutton).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		// The purchase shows on the spending list (TYPE 8) as one row with quantity ×3 and -900金币.
		Activity spending = details(8);
		View list = spending.findViewById(R.id.consum_tolistview);
		assertTrue(rowsReach(list, 1));
		assertTrue(row(list, 0), row(list, 0).startsWith("|视频会员月卡 ×3|") && row(list, 0).endsWith("|-900金币"));
		Activity again = goods(1);
		// After buying 3, stock falls from 6 to 3 and sales rise from 3 to 6.
		assertEquals("3", text(again, R.id.inventory));
		assertEquals("6", text(again, R.id.sales));

		Activity cheap = goods(0);
		cheap.findViewById(R.id.add).performClick();
		cheap.findViewById(R.id.add).performClick();
		// Row 0 costs 9.8, and three of them make 3 × 9.8 = 29.4.
		assertEquals("共3件商品,￥29.4元", text(cheap, R.id.zong));
	}

	@Test
	public void leavingBeforeTheOrderIsAnsweredEndsQuietly() throws Exception {
		session();
		// Built through a controller rather than AppHost.open, so the test itself can drive the
		// page to destroy; the request count is taken first so the wait is for a new order.
		ActivityController<ShopPagerActivity> page = Robolectric.buildActivity(ShopPagerActivity.class, goods(0).getIntent()).setup();
		int orders = java.util.Collections.frequency(server.requests, "shangpinBuy");
		page.get().findViewById(R.id.submitOrders).performClick();
		// The order reaches the server, and the page is left before its answer is handled.
		taken("shangpinBuy", orders);
		// The page is destroyed while the answer is still pending, and 300 ms are run so the late
		// answer arrives on a dead page; the test passes if nothing throws.
		page.pause().stop().destroy();
		AppHost.run(300, null);
	}
}
