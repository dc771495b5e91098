/*
 * Every test runs on user 101, set before any screen. open builds HomeActivity and picks a tab
 * from TABS; showPage takes the current GetOrdersFragment from the switcher and waits for its
 * first load. Actions that reload go through reload, which waits until the pull-to-refresh list
 * stops refreshing. lastAsked reads the server's newest order-list request; rows, orders and
 * emptyText read the list on screen. The tests cover row content, opening an order, keyword and
 * date filters, the query page's status tabs, and paging on scroll.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.HomeActivity;
import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.Shop;
import cn.fenrebex.qysale_supplier.model.Order;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.utils.Const;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A4 to A7: the four order lists of the home screen against the shop server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GetOrdersFragmentTest
{
	@Rule
	public Shop shop = new Shop();
	/**
	 * Set by open; each test builds its own activity.
	 */
	private HomeActivity home;
	private GetOrdersFragment page;

	@Before
	public void logIn()
	{
		// the user as LoginTask keeps it after a login (supplier 13800138001)
		User user = new User();
		user.setId("101");
		// Runs after the rule's before() has cleared the previous user, because rules wrap @Before
		// methods.
		Const.setUser(user);
	}

	@Test
	public void toShipListShowsItsOrdersAndOpensOne() throws Exception
	{
		open(0);
		// The first load asks for page 1.
		assertEquals("1", lastAsked().get("pageIndex"));
		View row = rows().get(0);
		// the newest order to ship: two lines, 2 x 59.00 + 19.80
		assertEquals("订单号：201603260056", text(row, R.id.tvOrderNo));
		assertEquals("待发货", text(row, R.id.tvStatus));
		assertEquals("赣南脐橙", text(row, R.id.tvName));
		assertEquals("实付：¥137.80", text(row, R.id.tvPrice));
		assertEquals("下单时间：2016-03-26 14:55:00", text(row, R.id.tvCreateTime));
		assertEquals(Collections.emptyList(), shop.server.getPlainRequests());// user id and key over HTTPS

		// Tapping a row opens OldModulesActivity with the orderItem fragment id and the Order as a
		// serializable extra.
		row.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(OldModulesActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(R.id.orderItem, detail.getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));
		assertEquals("201603260056", ((Order) detail.getSerializableExtra("order")).getOrderId());

		// A keyword that no order matches empties the list and shows the page's empty text.
		search("没有这个");
		assertEquals("暂无待发货订单", emptyText());
	}

	@Test
	public void anOrderWithoutGoodsShowsItsOwnStatus() throws Exception
	{
		open(3);
		// The server's stored order is changed in place; the list shows the change only after the
		// next reload.
		shop.server.ordersOf("101").get(0).lines.clear();
		// A blank keyword reloads the list without a filter.
		search("");// the row shown before is reused
		assertEquals("无商品", text(rows().get(0), R.id.tvStatus));
		// With no goods lines the name cell is cleared, not left over from the earlier row.
		assertEquals("", text(rows().get(0), R.id.tvName));
	}

	@Test
	public void refundListShowsTheReturnRequests() throws Exception
	{
		open(1);
		// orders() counts adapter rows without the header and the footer.
		assertEquals(2, orders());
		assertEquals("订单号：201602200085", text(rows().get(0), R.id.tvOrderNo));
		assertEquals("申请退货", text(rows().get(0), R.id.tvStatus));
		assertEquals("申请退货", text(rows().get(1), R.id.tvStatus));
	}

	@Test
	public void refundedListShowsItsOrdersAndItsEmptyText() throws Exception
	{
		open(2);
		assertEquals(4, orders());
		assertEquals("拒绝退货中", text(rows().get(0), R.id.tvStatus));

		search("没有这个");
		assertEquals("没有这个", lastAsked().get("key"));
		assertEquals(0, rows().size());
		assertEquals("暂无已退货订单", emptyText());
	}

	@Test
	public void orderQueryTabsAskForTheirStatusAndClearTheFilters() throws Exception
	{
		open(3);
		// 24 rows on the first page; the paging test shows page 2 adding only 2.
		assertEquals(24, orders());

		// Picking only the start date does not reload; the end date completes the range and
		// reloads, so only the second pick is wrapped in reload.
		pickDate(R.id.tvStartDate, 2016, 3, 1);
		reload(() -> pickDate(R.id.tvEndDate, 2016, 3, 5));
		search("苹果");
		// Months are sent 1-based and unpadded: March 5 becomes 2016-3-5.
		assertEquals("2016-3-5", lastAsked().get("endTime"));

		// The wait-delivery tab asks for orderType 2 and clears keyword, start and end, both in
		// the request and on screen.
		reload(() -> page.getView().findViewById(R.id.tvWaitDelivery).performClick());
		Map<String, String> asked = lastAsked();
		assertEquals("2", asked.get("orderType"));
		// null would join as the text null, so an empty join proves all three are present and
		// empty.
		assertEquals("", asked.get("key") + asked.get("startTime") + asked.get("endTime"));
		assertEquals("", text(page.getView(), R.id.etKeywords) + text(page.getView(), R.id.tvStartDate)
				+ text(page.getView(), R.id.tvEndDate));
		assertEquals(24, orders());
		assertEquals("待发货", text(rows().get(0), R.id.tvStatus));
	}

	@Test
	public void datesOnlyInOrderAndInPairsReloadWithWhatIsPicked() throws Exception
	{
		open(0);
		// The request count before the refused searches proves none of them reached the server.
		int asked = shop.server.getOrderListRequests().size();
		// A start without an end: search is refused with a toast.
		pickDate(R.id.tvStartDate, 2016, 3, 13);
		click(R.id.tvSearch);
		assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());

		// An end before the start (12 before 13) is refused with another toast.
		pickDate(R.id.tvEndDate, 2016, 3, 12);
		click(R.id.tvSearch);
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());

		// After the start is cleared only the end is left, and that is refused too.
		click(R.id.ibClearStartDate);
		click(R.id.tvSearch);
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		// none of these reloaded
		assertFalse(page.getPullToRefreshListView().isRefreshing());
		assertEquals(asked, shop.server.getOrderListRequests().size());

		// picking the range's missing date reloads at once, the end day included
		reload(() -> pickDate(R.id.tvStartDate, 2016, 3, 9));
		assertEquals("2016-3-9", lastAsked().get("startTime"));
		assertEquals("2016-3-12", lastAsked().get("endTime"));
		assertEquals(4, orders());
		assertEquals("下单时间：2016-03-12 10:17:00", text(rows().get(0), R.id.tvCreateTime));

		search("猕猴桃");
		assertEquals("猕猴桃", lastAsked().get("key"));
		assertEquals(2, orders());
		assertEquals("猕猴桃", text(rows().get(0), R.id.tvName));
	}

	@Test
	public void loadMoreAsksTheNextPagesUntilAnEmptyOne() throws Exception
	{
		open(0);
		assertEquals(24, orders());
		scrollToEnd();
		// Scrolling to the last order loads page 2, which adds 2 orders: 24 + 2 = 26.
		Shop.waitFor(() -> orders() == 26);
		assertEquals("2", lastAsked().get("pageIndex"));

		scrollToEnd();
		// Page 3 comes back empty: the no-more toast shows and the count stays 26.
		Shop.waitFor(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", lastAsked().get("pageIndex"));
		assertEquals(26, orders());

		// at the end of the list nothing more is asked: the loading footer stays hidden
		ListView list = page.getPullToRefreshListView().getRefreshableView();
		// Scrolling up and back to the end must not send a fourth request.
		scrollTo(0);
		scrollToEnd();
		// The last visible position is the footer, count - 1, and it stays GONE.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(View.GONE, list.getChildAt(list.getChildCount() - 1).getVisibility());
		assertEquals(3, shop.server.getOrderListRequests().size());
	}

	// ---- helpers ----

	private static final int[] TABS = { R.id.send_gs, R.id.refund_mg, R.id.refund_MNmg, R.id.order_qr };

	/** Opens the home screen, then a page, each time waiting for the page's first load. */
	private void open(int index) throws Exception
	{
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		showPage();
		// Index 0 is the page HomeActivity shows first, so no click is needed.
		if(index > 0)
		{
			home.findViewById(TABS[index]).performClick();
			showPage();
		}
	}

	private void showPage() throws Exception
	{
		// Looked up again each time, because a tab click replaces the fragment.
		page = (GetOrdersFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentSwitcher);
		Shop.waitFor(() -> !page.getPullToRefreshListView().isRefreshing());
	}

	private void reload(Runnable action) throws Exception
	{
		action.run();
		// If the action has not started a refresh by the time it returns, the wait ends at once.
		Shop.waitFor(() -> !page.getPullToRefreshListView().isRefreshing());
	}

	private void click(int id)
	{
		page.getView().findViewById(id).performClick();
		// One idle delivers what the click posted, such as a dialog or a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(String keywords) throws Exception
	{
		((TextView) page.getView().findViewById(R.id.etKeywords)).setText(keywords);
		reload(() -> click(R.id.tvSearch));
	}

	private void pickDate(int id, int year, int month, int day)
	{
		click(id);
		// The date field opens a DatePickerDialog, which is then the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month 3 is passed as 2.
		picker.updateDate(year, month - 1, day);
		// The positive button hands the date to the page's listener, as a user tap would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void scrollToEnd()
	{
		// count - 1 is the footer, so count - 2 is the last order row.
		scrollTo(page.getPullToRefreshListView().getRefreshableView().getCount() - 2);// the last order, above the footer
	}

	private void scrollTo(int position)
	{
		page.getPullToRefreshListView().getRefreshableView().setSelection(position);
		// 100 ms of looper time lets a frame run, so the list lays out and its scroll handling can
		// start a load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// a frame: the list lays itself out
	}

	private Map<String, String> lastAsked()
	{
		List<Map<String, String>> asked = shop.server.getOrderListRequests();
		// Requests are kept in arrival order, so the last one is the newest.
		return asked.get(asked.size() - 1);
	}

	/** The orders in the list (its adapter's rows, without the header and the footer). */
	private int orders()
	{
		ListView list = page.getPullToRefreshListView().getRefreshableView();
		// With one header and one footer, a count of 26 gives 24 orders.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The order rows laid out on the screen. */
	private List<View> rows()
	{
		ListView list = page.getPullToRefreshListView().getRefreshableView();
		List<View> rows = new ArrayList<View>();
		// Only laid-out children are seen, so rows off screen are missing; header and footer are
		// skipped by id.
		for(int i = 0; i < list.getChildCount(); i++)
			if(list.getChildAt(i).getId() == R.id.orderItem)
				rows.add(list.getChildAt(i));
		return rows;
	}

	private String emptyText()
	{
		ListView list = page.getPullToRefreshListView().getRefreshableView();
		// the header box: header, the sticky view's place, the empty text's place
		TextView empty = (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(2)).getChildAt(0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// shown whole, below the sticky filter bar that floats over the list
		View sticky = ((ViewGroup) list.getParent()).getChildAt(1);
		int[] bar = new int[2];
		sticky.getLocationInWindow(bar);
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing shows, and equal heights mean no part is
		// clipped.
		assertTrue(empty.getGlobalVisibleRect(shown) && shown.height() == empty.getHeight());
		// The top of the shown text must be at or below the bar's bottom edge in window
		// coordinates.
		assertTrue(shown.top >= bar[1] + sticky.getHeight());
		return empty.getText().toString();
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
