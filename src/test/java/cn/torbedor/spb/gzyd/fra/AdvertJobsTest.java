/*
 * Tests the advert features of the second tab, the category grids and the search page against the
 * local ApiServer, driving activities through AppHost and reading loaded HTML through HostWebView.
 * Most tests call session() first, then open the tab with mainTab or a category page with
 * details(type). They then wait with AppHost.run until server-filled views or toasts appear.
 * Counts in server.requests show when a refresh or paging request went out, and pageFailsOnce
 * makes one page fail by swapping the stored token out and back. Rewards are read from the popup
 * that grab opens by tapping the red envelope, and balances from income.
 */
package cn.torbedor.spb.gzyd.fra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.torbedor.spb.gzyd.JobsTestBase;
import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.activity.WebActivity;
import cn.torbedor.spb.gzyd.activity.WebToActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubhost.AppHost;
import stubhost.HostWebView;
import stubserver.ApiServer;

/** The 淘金 tab's jobs J23-J29: adverts, red envelopes, praise, category grids and the search page. */
public class AdvertJobsTest extends JobsTestBase {

	/** Waits for the red envelope of an advert page, taps it and returns the reward popup's texts. */
	private String grab(Activity page, long ms) throws Exception {
		// Fails unless the envelope shows within ms and the popup within five seconds after the
		// tap; returns the popup's texts joined by the base helper.
		View hongbao = page.findViewById(R.id.web_hongbao);
		assertTrue(AppHost.run(ms, () -> hongbao.getVisibility() == View.VISIBLE));
		hongbao.performClick();
		assertTrue(AppHost.run(5000, () -> shadowOf(app).getLatestPopupWindow() != null));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return texts(popup.getContentView());
	}

	@Test
	public void advertsHomeFillsItsSlotsFromTheServerOrTheBuiltInOnes() throws Exception {
		// With the server stopped, the first slot falls back to a built-in page with TYPE "0" and
		// ss "1".
		server.stop();
		Activity main = mainTab(R.id.buy_imgbtn2);
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.shop_liner01).performClick();
		Intent builtIn = shadowOf(app).getNextStartedActivity();
		assertEquals("0", builtIn.getStringExtra("TYPE"));
		assertEquals("1", builtIn.getStringExtra("ss"));

		// A new server on the same port, and a new session, before the tab is opened again.
		server = ApiServer.start(ApiServer.PORT);
		session();
		main = mainTab(R.id.buy_imgbtn2);
		Activity shop = main;
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager);
		// The server supplies three banners, each with a dot in ll_points, and the first image
		// must load with an intrinsic width of 128.
		assertTrue(AppHost.run(5000, () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3));
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_points)).getChildCount());
		assertTrue(AppHost.run(5000, () -> banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0)).getDrawable() != null
				&& ((ImageView) banners.getChildAt(0)).getDrawable().getIntrinsicWidth() == 128));
		assertTrue(AppHost.run(5000, () -> text(shop, R.id.shop_text05_1).equals("鲜花速递")));
		assertEquals("家居清洁", text(main, R.id.shop_text01_1));
		assertTrue(AppHost.run(5000, () -> text(shop, R.id.shop8_textview01).equals("社区超市")));
		ViewPager pictures = (ViewPager) main.findViewById(R.id.shop6_viewpager);
		assertTrue(AppHost.run(5000, () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2));
		// shop8_button1 moves the slot on to the next entry.
		main.findViewById(R.id.shop8_button1).performClick();
		assertTrue(AppHost.run(5000, () -> text(shop, R.id.shop8_textview01).equals("宠物医院")));
		// Counting before the pull means one pull must send exactly one more banner request and
		// one more likes request.
		int banners0 = Collections.frequency(server.requests, "advertMarqueeList");
		int likes0 = Collections.frequency(server.requests, "userLikeList");
		pull(main.findViewById(R.id.shop_scrollview), false);
		assertTrue(AppHost.run(5000, () -> Collections.frequency(server.requests, "advertMarqueeList") == banners0 + 1));
		// The featured slots are refilled and handed on before the likes are asked again.
		assertTrue(AppHost.run(5000, () -> Collections.frequency(server.requests, "userLikeList") == likes0 + 1));

		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.shop_liner01).performClick();
		// Once served, the first slot opens WebActivity for advert 101 with TYPE "1".
		Intent advert = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("1", advert.getStringExtra("TYPE"));
		assertEquals("101", advert.getStringExtra("advertId"));
	}

	@Test
	public void viewingAnAdvertHoldsOneRedEnvelopeThatPaysOnce() throws Exception {
		session();
		// The extras of advert 101 as a slot opens it; the same intent is reused to check what a
		// second view does.
		Intent view = new Intent(app, WebActivity.class).putExtra("TYPE", "1").putExtra("ss", "1")
				.putExtra("userId", users().getString("userId", "")).putExtra("advertId", "101")
				.putExtra("advertTitle", "家居清洁").putExtra("advertType", "0").putExtra("version", "1.0")
				.putExtra("screenUrl", SaveUtil.urlhost + "/image/advert.png");
		Activity page = AppHost.open(view);
		// HostWebView.page returns the HTML loaded into the web view, or null when none was
		// loaded.
		String html = HostWebView.page((WebView) page.findViewById(R.id.web_webview));
		assertTrue(html, html.contains("家居清洁") && html.contains("本周会员价"));
		String reward = grab(page, 5000);
		// The first view pays 1.5 in cash, which income shows as 150 in nowMoney.
		assertTrue(reward, reward.contains("|现金|1.5元|"));
		assertEquals("150", income("nowMoney"));

		page = AppHost.open(view);
		AppHost.run(3000, null);
		// A second view of the same advert keeps the envelope hidden.
		assertEquals(View.GONE, page.findViewById(R.id.web_hongbao).getVisibility());
		page.findViewById(R.id.web_imagebutton).performClick();
		// The share button starts a chooser whose stream is the advert's screenUrl.
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SaveUtil.urlhost + "/image/advert.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Offline, the shared text begins with the advert title.
		shadowOf(cm).setActiveNetworkInfo(null);
		page = AppHost.open(view);
		page.findViewById(R.id.web_imagebutton).performClick();
		share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("家居清洁"));
	}

	@Test
	public void builtInPagesShowTheirServerPage() throws Exception {
		session();
		// Each lourl name pairs with a text its served page must contain.
		String[][] pages = { { "invitefriends", "我的邀请码" }, { "invitefriend", "邀请好友" }, { "productDesc", "产品介绍" },
				{ "productDesc2", "锁屏赚钱" } };
		for (String[] page : pages) {
			Activity web = AppHost.open(new Intent(app, WebActivity.class).putExtra("TYPE", "0").putExtra("ss", "0")
					.putExtra("userId", users().getString("userId", "")).putExtra("advertType", "0")
					.putExtra("version", "1.0").putExtra("lourl", page[0]));
			String html = HostWebView.page((WebView) web.findViewById(R.id.web_webview));
			assertTrue(html, html.contains(page[1]));
		}
		// With no userId, lourl or other extras, nothing is loaded and page returns null.
		Activity failed = AppHost.open(new Intent(app, WebActivity.class).putExtra("TYPE", "0").putExtra("ss", "1"));
		assertEquals(null, HostWebView.page((WebView) failed.findViewById(R.id.web_webview)));
	}

	@Test
	public void praiseCountsOncePerUser() throws Exception {
		session();
		Activity shop = mainTab(R.id.buy_imgbtn2);
		assertTrue(AppHost.run(5000, () -> text(shop, R.id.shop8_textview01).equals("社区超市")));
		String before = text(shop, R.id.click_text2);
		// The first praise toasts success and raises click_text2 by one; a second by the same user
		// gets the already-praised toast.
		shop.findViewById(R.id.dianzan).performClick();
		assertTrue(AppHost.run(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(shop, R.id.click_text2));
		shop.findViewById(R.id.dianzan).performClick();
		assertTrue(AppHost.run(5000, () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast())));
	}

	private GridView grid(Activity details) {
		// The grid is the refreshable view inside the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) details.findViewById(R.id.content_gridview)).getRefreshableView();
	}

	@Test
	public void categoryGridsPageEightAtATimeAndMarkTheRedEnvelope() throws Exception {
		session();
		Activity details = details(2);
		GridView grid = grid(details);
		// Type 2 loads eight rows first, and only row 0 carries the red-envelope mark.
		assertTrue(rowsReach(grid, 8));
		View first = rows(grid).getView(0, null, grid);
		assertTrue(row(grid, 0), row(grid, 0).startsWith("|家居清洁|"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.imagebutton).getVisibility());
		assertEquals(View.GONE, rows(grid).getView(1, null, grid).findViewById(R.id.imagebutton).getVisibility());
		// After the forced failure, one scroll to the end sends one more hugeCategoryAdverts
		// request, and after a later scroll the grid holds ten rows.
		pageFailsOnce(grid);
		int pages = Collections.frequency(server.requests, "hugeCategoryAdverts");
		scrolledToTheEnd(grid);
		assertTrue(AppHost.run(5000, () -> Collections.frequency(server.requests, "hugeCategoryAdverts") == pages + 1));
		Thread.sleep(300);
		scrolledToTheEnd(grid);
		assertTrue(AppHost.run(5000, () -> rows(grid).getCount() == 10));

		Spinner categories = (Spinner) details.findViewById(R.id.content_spinner);
		// Two picks in a row, 3 then 1: the grid ends on category 1's three rows, led by 火锅店, and
		// still has three after 500 ms, so the later pick wins.
		categories.getOnItemSelectedListener().onItemSelected(categories, null, 3, 3);
		categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
		assertTrue(AppHost.run(5000, () -> rows(grid).getCount() == 3 && row(grid, 0).startsWith("|火锅店|")));
		AppHost.run(500, null);
		assertEquals(3, rows(grid).getCount());
		String liked = row(grid, 0), other = row(grid, 1);
		// Liking row 0 while row 1 is also built changes only row 0's text.
		rows(grid).getView(0, null, grid).findViewById(R.id.redianzan).performClick();
		rows(grid).getView(1, null, grid);
		assertTrue(AppHost.run(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(row(grid, 0), !row(grid, 0).equals(liked) && row(grid, 1).equals(other));
	}

	private static void scrolledToTheEnd(GridView grid) {
		// Reports an idle scroll state straight to the grid's listener, as at the end of a fling.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls a grid of eight to its end while the session's token has expired, so that page fails. */
	private void pageFailsOnce(GridView grid) throws Exception {
		// Row 7 is the last of eight; the token reads "expired" only while that page is asked for,
		// then the saved token is put back.
		grid.setSelection(7);
		AppHost.run(100, null);
		String token = users().getString("token", "");
		users().edit().putString("token", "expired").commit();
		scrolledToTheEnd(grid);
		AppHost.run(500, null);
		users().edit().putString("token", token).commit();
	}

	@Test
	public void otherCategoryGridsKeepTheLastPickAndAskAFailedPageAgain() throws Exception {
		session();
		// Types 3 and 5 first load 3 and 2 rows; picking 1 and then 0 must end on the first load's
		// count.
		for (int type : new int[] { 3, 5 }) {
			Activity details = details(type);
			GridView grid = grid(details);
			assertTrue(rowsReach(grid, type == 3 ? 3 : 2));
			Spinner categories = (Spinner) details.findViewById(R.id.content_spinner);
			categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
			categories.getOnItemSelectedListener().onItemSelected(categories, null, 0, 0);
			AppHost.run(1000, null);
			assertEquals(type == 3 ? 3 : 2, rows(grid).getCount());
		}

		// In type 4 the pick 1 shows eight rows, and after a failed page one scroll fills the grid
		// to ten.
		Activity details = details(4);
		GridView grid = grid(details);
		assertTrue(rowsReach(grid, 2));
		Spinner categories = (Spinner) details.findViewById(R.id.content_spinner);
		categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
		assertTrue(rowsReach(grid, 8));
		pageFailsOnce(grid);
		scrolledToTheEnd(grid);
		assertTrue(rowsReach(grid, 10));
	}

	@Test
	public void gridRedEnvelopeOpensItsAdvertAndPaysGoldOnce() throws Exception {
		session();
		Activity details = details(4);
		GridView grid = grid(details);
		assertTrue(rowsReach(grid, 2));
		// Row 1 of type 4 carries the mark, and tapping it opens WebToActivity, whose envelope
		// pays 20 gold, shown as 20 in nowGold.
		assertEquals(View.VISIBLE, rows(grid).getView(1, null, grid).findViewById(R.id.imagebutton).getVisibility());
		shadowOf(app).clearNextStartedActivities();
		rows(grid).getView(1, null, grid).findViewById(R.id.Relative).performClick();
		Intent marked = shadowOf(app).getNextStartedActivity();
		assertEquals(WebToActivity.class.getName(), marked.getComponent().getClassName());
		Activity page = AppHost.open(marked);
		assertTrue(HostWebView.page((WebView) page.findViewById(R.id.web_webview)).contains("彩妆专柜"));
		String reward = grab(page, 5000);
		assertTrue(reward, reward.contains("|金币|20个|"));
		assertEquals("20", income("nowGold"));

		// Reopened after paying, the category shows row 1 without its mark.
		details = details(4);
		GridView again = grid(details);
		assertTrue(rowsReach(again, 2));
		assertEquals(View.GONE, rows(again).getView(1, null, again).findViewById(R.id.imagebutton).getVisibility());
	}

	@Test
	public void searchBarOpensTheSearchPage() throws Exception {
		Activity shop = mainTab(R.id.buy_imgbtn2);
		shadowOf(app).clearNextStartedActivities();
		// The search bar opens DetailsActivity holding DetailsFragment1, and that page's first
		// image button finishes it.
		shop.findViewById(R.id.shop1_search).performClick();
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), search.getComponent().getClassName());
		Activity page = AppHost.open(search);
		assertEquals(DetailsFragment1.class, ((DetailsActivity) page).getSupportFragmentManager()
				.findFragmentById(R.id.details_linear).getClass());
		page.findViewById(R.id.content_imagebutton1).performClick();
		assertTrue(page.isFinishing());
	}
}
