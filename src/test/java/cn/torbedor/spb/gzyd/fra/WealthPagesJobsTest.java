/*
 * Checks the pages behind the wealth tiles, each opened with details(TYPE): the task list (6),
 * spending (8), local services (9), earnings (10), coupons (11) and notices (12), along with the
 * invite-code page and the web task. Several tests open the page before session to check the view
 * shown without a user, then open it again to check rows served by the stub server. started pops
 * the last recorded intent, which tests clear beforehand. page finds the fragment in the details
 * container, and popup reads the latest popup window. Lists load by ten, through idle scroll
 * events or pull, and toasts are checked at each end.
 */
package cn.torbedor.spb.gzyd.fra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.activity.MerchantsRegistActivity;
import cn.torbedor.spb.gzyd.activity.ReleaseAdvertActivity;
import cn.torbedor.spb.gzyd.activity.RewardItemActivity;
import cn.torbedor.spb.gzyd.activity.WebTwoActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubhost.AppHost;
import stubhost.HostWebView;

/** The wealth tiles' pages J11-J13 and J18-J22, and J49 through the task list. */
public class WealthPagesJobsTest extends JobsTestBase {

	/**
	 * Pops the next intent Robolectric recorded, or null when there is none.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The tabbed pages live as child fragments of this fragment.
	 */
	private Fragment page(Activity details) {
		return ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.details_linear);
	}

	@Test
	public void taskListShowsTheTasksAndOpensEachByItsKind() throws Exception {
		// Before session the reward_rela view is visible; after session it is gone once the tasks
		// load.
		Activity details = details(6);
		assertEquals(View.VISIBLE, details.findViewById(R.id.reward_rela).getVisibility());

		session();
		details = details(6);
		ListView tasks = (ListView) details.findViewById(R.id.reward_listview);
		assertTrue(rowsReach(tasks, 4));
		assertEquals(View.GONE, details.findViewById(R.id.reward_rela).getVisibility());
		assertEquals("|填写邀请码|未完成|奖励最低1元,最高10元", row(tasks, 0));
		assertEquals("|邀请好友赚现金|未完成|奖励最低2.5元,最高10元", row(tasks, 1));
		assertEquals("|商家入驻|未完成|金币+50", row(tasks, 2));

		shadowOf(app).clearNextStartedActivities();
		// Each task kind opens a different target. Row 0 opens the invite fragment inside
		// RewardItemActivity, named by the key extra. Row 1 opens a web page chosen by taskUrl.
		// Rows 2 and 3 open their own activities.
		tasks.performItemClick(null, 0, 0);
		Intent invite = started();
		assertEquals(RewardItemActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(InviteFragment.class.getName(), invite.getStringExtra("key"));
		tasks.performItemClick(null, 1, 1);
		Intent web = started();
		assertEquals(WebTwoActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("invitefriends", web.getStringExtra("taskUrl"));
		tasks.performItemClick(null, 2, 2);
		Activity merchants = AppHost.open(started());
		assertEquals(MerchantsRegistActivity.class, merchants.getClass());
		// Back on the merchant page finishes it.
		merchants.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(merchants.isFinishing());
		tasks.performItemClick(null, 3, 3);
		Activity release = AppHost.open(started());
		assertEquals(ReleaseAdvertActivity.class, release.getClass());
		assertTrue(shown(release), shown(release).contains("发布广告即将上线"));
		// A recreated release page must hold one child in addfragment, not a second fragment
		// stacked on the first.
		Activity turned = Robolectric.buildActivity(ReleaseAdvertActivity.class).setup().recreate().get();
		assertEquals(1, ((android.view.ViewGroup) turned.findViewById(R.id.addfragment)).getChildCount());

		details.findViewById(R.id.back).performClick();
		assertTrue(details.isFinishing());
	}

	/** Types a code into the invite page and submits it; returns the page. */
	private Activity submit(String code) throws Exception {
		// The fragment to show is passed by class name in the key extra.
		Activity invite = AppHost.open(new Intent(app, RewardItemActivity.class).putExtra("key", InviteFragment.class.getName()));
		((EditText) invite.findViewById(R.id.invite_edit1)).setText(code);
		invite.findViewById(R.id.invite_button).performClick();
		return invite;
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void inviteCodeOfAnotherUserPaysAndReturnsToTheTasks() throws Exception {
		// A second account's first field serves as a code belonging to another user.
		String inviter = account("865000000009999")[0];
		String me = session();
		// Blank input and non-digit input each get their own toast.
		submit(" ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		submit("邀请码");
		assertEquals("请输入正确格式", ShadowToast.getTextOfLatestToast());
		// The field shows 1#2 as 12, so # is dropped. The code 12 fails in a popup that closes
		// within 3 seconds, and the page stays open.
		Activity invite = submit("1#2");
		assertEquals("12", text(invite, R.id.invite_edit1));
		assertTrue(AppHost.run(3000, () -> popup() != null && popup().isShowing()));
		assertEquals("|提交失败", texts(popup().getContentView()));
		assertTrue(AppHost.run(3000, () -> !popup().isShowing()));
		assertFalse(invite.isFinishing());

		shadowOf(app).clearNextStartedActivities();
		// A valid code shows a toast and a popup. Within 4 seconds the page finishes, and the task
		// list returns with row 0 marked done.
		invite = submit(inviter);
		assertTrue(AppHost.run(3000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("|提交成功", texts(popup().getContentView()));
		assertTrue(AppHost.run(4000, () -> AppHost.current() instanceof DetailsActivity));
		assertTrue(invite.isFinishing());
		ListView tasks = (ListView) AppHost.current().findViewById(R.id.reward_listview);
		assertTrue(rowsReach(tasks, 4));
		assertEquals("|填写邀请码|已完成|奖励最低1元,最高10元", row(tasks, 0));

		// Once the task is done, submitting the same code again fails.
		submit(inviter);
		assertTrue(AppHost.run(3000, () -> popup() != null && popup().isShowing()
				&& texts(popup().getContentView()).equals("|提交失败")));
		assertFalse(me.equals(inviter));
	}

	@Test
	public void webTaskPostsTheSignedUserAndClosesToTheTasks() throws Exception {
		String me = session();
		Activity web = AppHost.open(new Intent(app, WebTwoActivity.class).putExtra("id", "2")
				.putExtra("taskUrl", "invitefriends").putExtra("content", "注册填写邀请码或手机号码可获得最高10元现金奖励，开始赚钱啦！"));
		// The HTML in the web view must carry the session user's id as the invite code.
		String page = HostWebView.page((android.webkit.WebView) web.findViewById(R.id.webtwo_webview));
		assertTrue(page, page.contains("我的邀请码：" + me));
		// Keys other than back leave the page open.
		web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(web.isFinishing());
		shadowOf(app).clearNextStartedActivities();
		// The exit button finishes the page and starts the task list, DetailsActivity with TYPE 6.
		web.findViewById(R.id.webtwo_tuichu).performClick();
		assertTrue(web.isFinishing());
		Intent tasks = started();
		assertEquals(DetailsActivity.class.getName(), tasks.getComponent().getClassName());
		assertEquals(6, tasks.getIntExtra("TYPE", 0));

		// With the user prefs cleared the page asks for login, and back closes it.
		users().edit().clear().commit();
		web = AppHost.open(new Intent(app, WebTwoActivity.class).putExtra("id", "2").putExtra("taskUrl", "invitefriends")
				.putExtra("content", "x"));
		page = HostWebView.page((android.webkit.WebView) web.findViewById(R.id.webtwo_webview));
		assertTrue(page, page.contains("请先登录"));
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void spendingRecordsComeTenAPageUntilAShortPage() throws Exception {
		Activity details = details(8);
		assertEquals(View.VISIBLE, details.findViewById(R.id.ss).getVisibility());

		String me = session();
		// Twelve spends of 100 × i: the newest, 1200, must read -12.00 on row 0, and the oldest
		// must read -1.00 on row 11.
		for (int i = 1; i <= 12; i++) server.spend(me, "购买商品" + i, 100 * i);
		details = details(8);
		View list = details.findViewById(R.id.consum_tolistview);
		assertTrue(rowsReach(list, 10));
		AppHost.run(100, null);
		// More than three row views must be laid out, so the list is drawn and not merely filled.
		assertTrue(((PullToRefreshListView) list).getRefreshableView().getChildCount() > 3);
		assertTrue(row(list, 0), row(list, 0).startsWith("|购买商品12|") && row(list, 0).endsWith("|-12.00"));
		// A pull with true loads the next page, taking the list from 10 rows to 12.
		pull(list, true);
		assertTrue(rowsReach(list, 12));
		assertTrue(row(list, 11).endsWith("|-1.00"));
		((PullToRefreshListView) list).setRefreshing(false);
		pull(list, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertFalse(((PullToRefreshListView) list).isRefreshing());
		// A pull with false reloads from the first page, so the list drops back to ten rows.
		pull(list, false);
		assertEquals("当前已是最新数据", ShadowToast.getTextOfLatestToast());
		assertTrue(rowsReach(list, 10));
	}

	@Test
	public void localServicesShowTheCategoriesAndTheirListings() throws Exception {
		Activity details = details(9);
		AppHost.run(300, null);
		// Without a session the grid gets no adapter.
		assertEquals(null, rows(details.findViewById(R.id.bianmin_grid)));

		session();
		details = details(9);
		GridView grid = (GridView) details.findViewById(R.id.bianmin_grid);
		PullToRefreshListView list = (PullToRefreshListView) details.findViewById(R.id.bianmin_listview);
		assertTrue(rowsReach(grid, 3));
		assertTrue(rowsReach(list, 10));
		assertTrue(AppHost.run(2000, () -> list.getRefreshableView().getChildCount() > 3));
		assertEquals("|家政服务1号|0755-88000001|城南路1号|专业家政，上门服务", row(list, 0));
		// An idle scroll loads the second page, for 12 rows in all.
		shadowOf(list.getRefreshableView()).getOnScrollListener().onScrollStateChanged(list.getRefreshableView(),
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(rowsReach(list, 12));

		AppHost.run(100, null);
		// Category 1 lists 4 entries starting at listing 6; category 2 lists 3.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(rowsReach(list, 4));
		assertEquals("|维修服务1号|0755-88000006|城南路6号|专业维修，上门服务", row(list, 0));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertTrue(rowsReach(list, 3));
		String third = row(list, 0);
		// The chosen category is drawn in blue and the others in grey.
		assertEquals(Color.parseColor("#00AAEE"), ((TextView) grid.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.parseColor("#B7B7B7"), ((TextView) grid.getChildAt(1)).getCurrentTextColor());
		// Switching away and straight back must leave only category 2's answer: after 500 ms the
		// list still has 3 rows, with row 0 unchanged.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertTrue(rowsReach(list, 3));
		AppHost.run(500, null);
		assertEquals(3, rows(list).getCount());
		assertEquals(third, row(list, 0));
	}

	@Test
	public void earningsShowAMonthByDayWithItsAverage() throws Exception {
		String me = session();
		// The two kind-0 credits, 150 and 80, must read 2.30 together, while the single kind-1
		// credit must read 20.00 once spinner item 1 is chosen.
		server.credit(me, 0, 150);
		server.credit(me, 0, 80);
		server.credit(me, 1, 20);
		Activity details = details(10);
		View list = details.findViewById(R.id.reward_listview);
		Calendar now = Calendar.getInstance();
		assertTrue(AppHost.run(5000, () -> text(details, R.id.reward_tv2).equals("2.30")));
		assertEquals((now.get(Calendar.MONTH) + 1) + "月份平均收益", text(details, R.id.reward_tv1));
		// Row 0 is today as MM-dd with the day's total; an empty cell joins as ||, so it is folded
		// to a single |.
		assertEquals(String.format("|%tm-%<td|2.30", now), row(list, 0).replace("||", "|"));

		((Spinner) details.findViewById(R.id.reward_spinner)).setSelection(1);
		assertTrue(AppHost.run(5000, () -> text(details, R.id.reward_tv2).equals("20.00")));

		// A pull with true steps back a month, leaving no rows and an average of 0.00. The label
		// uses MONTH without +1, which is the previous month's number.
		pull(list, true);
		assertTrue(AppHost.run(5000, () -> text(details, R.id.reward_tv2).equals("0.00") && rows(list).getCount() == 0));
		assertEquals(now.get(Calendar.MONTH) + "月份平均收益", text(details, R.id.reward_tv1));
		// Two more pulls step further back until the toast reports there is no more.
		pull(list, true);
		pull(list, true);
		assertEquals("当前没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsShowEachKindInItsTab() throws Exception {
		Activity details = details(11);
		AppHost.run(300, null);
		// Without a session the first tab's ss view is visible.
		assertEquals(View.VISIBLE, page(details).getChildFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.ss).getVisibility());

		session();
		details = details(11);
		Fragment coupons = page(details);
		// The first header is highlighted when the page opens.
		assertEquals(Color.parseColor("#00AAEE"), ((TextView) details.findViewById(R.id.coupons_text1)).getCurrentTextColor());
		View first = coupons.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.confra1_tolistview);
		assertTrue(rowsReach(first, 2));
		assertEquals("|超市满减券|全场通用|价值￥5|最低消费50|使用日期2026-12-01到2027-01-31", row(first, 0));
		((PullToRefreshListView) first).setRefreshing(false);
		pull(first, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertFalse(((PullToRefreshListView) first).isRefreshing());
		pull(first, false);
		assertEquals("当前已是最新数据", ShadowToast.getTextOfLatestToast());
		assertTrue(rowsReach(first, 2));

		// The third header moves the pager to item 2, whose fragment lists expired coupons.
		details.findViewById(R.id.coupons_lin3).performClick();
		AppHost.run(300, null);
		ViewPager pager = (ViewPager) details.findViewById(R.id.coupons_viewpage);
		assertEquals(2, pager.getCurrentItem());
		View third = coupons.getChildFragmentManager().getFragments().get(2).getView().findViewById(R.id.confra1_tolistview);
		assertTrue(rowsReach(third, 1));
		assertTrue(row(third, 0), row(third, 0).startsWith("|外卖红包|已过期"));
		((PullToRefreshListView) third).setRefreshing(false);
		pull(third, true);
		assertFalse(((PullToRefreshListView) third).isRefreshing());
	}

	@Test
	public void noticeTabsKeepInStepWithTheirHeaders() throws Exception {
		Activity details = details(12);
		ViewPager pager = (ViewPager) details.findViewById(R.id.notice_viewpage);
		// Headers and pager stay in step both ways: clicking a header moves the pager, and moving
		// the pager recolours the headers.
		assertEquals(Color.parseColor("#00AAEE"), ((TextView) details.findViewById(R.id.notice_text1)).getCurrentTextColor());
		assertEquals(Color.parseColor("#B7B7B7"), ((TextView) details.findViewById(R.id.notice_text2)).getCurrentTextColor());
		details.findViewById(R.id.notice_lin2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.parseColor("#00AAEE"), ((TextView) details.findViewById(R.id.notice_text2)).getCurrentTextColor());
		pager.setCurrentItem(0);
		assertEquals(Color.parseColor("#00AAEE"), ((TextView) details.findViewById(R.id.notice_text1)).getCurrentTextColor());
		assertEquals(Color.parseColor("#B7B7B7"), ((TextView) details.findViewById(R.id.notice_text2)).getCurrentTextColor());
		AppHost.run(200, null);
		// An empty notice list shows 暂无通知.
		assertTrue(shown(details), shown(details).contains("暂无通知"));
		details.findViewById(R.id.back).performClick();
		assertTrue(details.isFinishing());
	}
}
