/*
 * Exercises the orders tab and order details with their buttons, paying with a coupon, the wallet
 * and Alipay, finishing and cancelling lessons, the wallet's withdraw and recharge pages, and the
 * coupon list, mostly as passenger 2. Lesson orders are seeded through lesson(), which builds each
 * code from the store's id. Order maps are changed in place to play the server side, such as a
 * coach finishing an order, and are read back to check what the app's calls did. The helpers reach
 * OrderHome's pager fragments by the tag FragmentPagerAdapter gives them, count rows in the
 * adapter wrapped by PullDownListView's HeaderViewListAdapter, and send slow drags for load-more
 * and pull-to-refresh.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.passenger.order.OrderCancel;
import com.dalletia.peijia.passenger.order.OrderCourseOneDetails;
import com.dalletia.peijia.passenger.order.OrderCourseTowDetails;
import com.dalletia.peijia.passenger.order.OrderHistory;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.user.MyCoupon;
import com.dalletia.peijia.passenger.wallet.AccountDetailList;
import com.dalletia.peijia.passenger.wallet.IncomeDetails;
import com.dalletia.peijia.passenger.wallet.OrderPay;
import com.dalletia.peijia.passenger.wallet.RechargePay;
import com.dalletia.peijia.passenger.wallet.SelectCoupon;
import com.dalletia.peijia.passenger.wallet.Wallet;
import com.dalletia.peijia.passenger.wallet.Withdraw;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My orders (tabs, details), paying, cancelling and finishing orders, the wallet and my coupons. */
public class OrdersTest extends AppTest {
	@Test
	public void myOrdersTabsAndDetails() throws Exception {
		// One unpaid 220 order and 11 cancelled ones (status 3); 11 is one more than the 10 rows
		// of a page, so there is a second page to load.
		Map<String, Object> unpaid = lesson(0, 220);
		for (int i = 0; i < 11; i++) lesson(3, 110);
		ActivityMain main = loginAs(LEARNER2, PASSWORD2);
		click(main.findViewById(R.id.order_rb));
		OrderHome home = (OrderHome) shown(main);

		OrderHistory toPay = tab(home, R.id.order1Rb, 0);
		// The unpaid tab lists only status 0, so it shows the single unpaid order.
		waitFor("the unpaid order", () -> rows(toPay) == 1);
		String row = texts(list(toPay));
		assertTrue(row, row.contains(unpaid.get("code") + "\n未付款\n小张  培训C1  科目二"));
		open(toPay, unpaid.get("code"));
		waitFor("the lesson order", () -> shown(main) instanceof OrderCourseTowDetails && "未付款".equals(text(screen(main), R.id.orderStatesTv)));
		// An unpaid lesson offers paying and cancelling only.
		assertEquals("立即支付\n取消订单\n", buttons(screen(main)));
		main.onBackPressed();
		idle();

		OrderHistory paid = tab(home, R.id.order2Rb, 1);
		// This enrolment is not inserted here, so it comes with passenger 2's stored data.
		waitFor("the paid enrolment", () -> rows(paid) == 1);
		assertTrue(texts(list(paid)).contains("P202612010001\n已付款\n小张  报名"));
		open(paid, "P202612010001");
		waitFor("the enrolment order", () -> shown(main) instanceof OrderCourseOneDetails && "已付款".equals(text(screen(main), R.id.stateTv)));
		// 1800 course price − 200 deposit = 1600 left.
		assertTrue(texts(screen(main)).contains("课程价格（元）\n1800\n已付定金（元）\n200\n剩余费用（元）\n1600"));
		assertEquals("取消订单\n", buttons(screen(main)));
		main.onBackPressed();
		idle();

		// load more adds the next page under the rows shown
		OrderHistory cancelled = tab(home, R.id.order4Rb, 3);
		waitFor("the first page", () -> rows(cancelled) == 10);
		ListView lv = list(cancelled);
		// Drags up by the list's height until the row count changes, at most ten times.
		for (int i = 0; i < 10 && rows(cancelled) == 10; i++) drag(lv, -lv.getHeight());
		waitFor("the second page", () -> rows(cancelled) == 11);

		// pull to refresh: the first page again, newest first
		Map<String, Object> newest = lesson(3, 110);
		// Drags down, which pulls the list to refresh, until the newest code is on top.
		for (int i = 0; i < 10 && !item(cancelled, 0).equals(newest.get("code")); i++) drag(lv, lv.getHeight());
		// A refresh brings back only the first page of 10, not the 11 loaded before.
		waitFor("the refreshed page", () -> rows(cancelled) == 10 && item(cancelled, 0).equals(newest.get("code")));
	}

	@Test
	public void cancelledEnrolmentOfALearnerWithoutCourse() throws Exception {
		// A cancelled enrolment of passenger 1, who has no course; the details still show the site
		// from the order's siteId.
		backend.store.insert("order", new HashMap<>(Map.of("passengerId", 1, "code", "P202612010098", "subjectId", 1, "orderType", 1,
				"status", 3, "price", 0, "deposit", 1, "siteId", 2, "createTimeStr", "2026-12-01 10:00:00")));
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.order_rb));
		OrderHistory cancelled = tab((OrderHome) shown(main), R.id.order4Rb, 3);
		waitFor("the cancelled enrolment", () -> rows(cancelled) == 1);
		open(cancelled, "P202612010098");
		waitFor("the enrolment order", () -> shown(main) instanceof OrderCourseOneDetails
				&& "P202612010098".equals(text(screen(main), R.id.orderCodeTv)));
		assertTrue(texts(screen(main)).contains("顺达小河训练场"));
	}

	@Test
	public void payWithCouponAndWallet() throws Exception {
		Map<String, Object> o = lesson(0, 220);
		ActivityMain main = loginAs(LEARNER2, PASSWORD2);
		// Tab 0 is the unpaid tab.
		openLesson(main, 0, o, "未付款");
		click(screen(main).findViewById(R.id.payOrderBtnTv));
		waitFor("the wallet", () -> shown(main) instanceof OrderPay && "500.00".equals(text(screen(main), R.id.tvBalance)));
		View pay = screen(main);
		// Passenger 2 has two unused coupons.
		assertEquals("2张可用", text(pay, R.id.couponCountTv));
		assertEquals("220.00", text(pay, R.id.payMoneyTv));
		// the wallet box unticked: all of it is due
		assertEquals("220", text(pay, R.id.needPayTv));

		// Alipay: the billing answers unpaid, nothing changes
		click(pay.findViewById(R.id.payZhifubaoCb));
		click(pay.findViewById(R.id.submitBtn));
		waitFor("the billing's no", () -> "支付失败".equals(lastToast()));
		assertEquals(0, o.get("status"));
		// The balance stays at 500 after the refused payment.
		assertEquals(500L, wallet().get("money"));

		click(pay.findViewById(R.id.layout_detail));
		SelectCoupon select = (SelectCoupon) shown(main);
		ListView coupons = (ListView) select.getView().findViewById(R.id.listview);
		// Both the adapter count and the laid-out rows are awaited, since the click below needs
		// row 0's view.
		waitFor("the unused coupons", () -> coupons.getCount() == 2 && coupons.getChildCount() == 2);
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		click(select.getView().findViewById(R.id.submitBtn));
		assertEquals("抵扣20元", text(pay, R.id.couponTv));
		// 220 − 20 off = 200.
		assertEquals("200", text(pay, R.id.needPayTv));

		// Unticks Alipay, ticked above, and ticks the wallet balance, which covers the 200, so
		// nothing is due from outside.
		click(pay.findViewById(R.id.payZhifubaoCb));
		click(pay.findViewById(R.id.balanceCb));
		assertEquals("0", text(pay, R.id.needPayTv));
		click(pay.findViewById(R.id.submitBtn));
		waitFor("the paid order", () -> shown(main) instanceof OrderCourseTowDetails && "已付款".equals(text(screen(main), R.id.orderStatesTv)));
		assertEquals("支付成功", lastToast());
		assertEquals("取消订单\n完成订单\n", buttons(screen(main)));
		assertEquals(1, o.get("status"));
		// 500 − 200 = 300; the coupon link turns used (1) and an outlay of 200 is recorded.
		assertEquals(300L, wallet().get("money"));
		assertEquals(1, backend.store.find("couponPassenger", "id", 1).get("status"));
		assertEquals(200L, backend.store.find("accountDetail", "outlay", 200).get("outlay"));
	}

	@Test
	public void finishAndCancelPaidLessons() throws Exception {
		// Two paid lessons: one to finish, one of 100 to cancel.
		Map<String, Object> done = lesson(1, 110), dropped = lesson(1, 100);
		// Both changes go into the maps before login, so the app reads a fully wallet-paid
		// subject-3 order.
		dropped.put("walletPay", 100);
		dropped.put("subjectId", 3);
		ActivityMain main = loginAs(LEARNER2, PASSWORD2);
		openLesson(main, 1, done, "已付款");
		click(screen(main).findViewById(R.id.finishOrderBtnTv));
		// Confirms the dialog that asks before finishing.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_enter));
		// A finished lesson waits for a review (status 2) and offers only the review button.
		waitFor("the finished lesson", () -> "待评价".equals(text(screen(main), R.id.orderStatesTv)));
		assertEquals("成功完成订单", lastToast());
		assertEquals("评价\n", buttons(screen(main)));
		assertEquals(2, done.get("status"));
		main.onBackPressed();
		idle();

		openLesson(main, 1, dropped, "已付款");
		// a subject-3 lesson shows the coach's subject-3 price
		assertEquals("￥140", text(screen(main), R.id.priceTv));
		click(screen(main).findViewById(R.id.canelOrderBtnTv));
		View cancel = screen(main);
		// Reason 2 is stored as the order's cancelReason, checked below.
		click(cancel.findViewById(R.id.resoneRb2));
		// the coach finished it meanwhile: refused, nothing changes
		dropped.put("status", 2);
		clickFor("订单不能取消", cancel.findViewById(R.id.sumbitBtnTv));
		assertTrue(shown(main) instanceof OrderCancel);
		assertEquals(500L, wallet().get("money"));

		// Back to paid, so the second try is accepted.
		dropped.put("status", 1);
		clickFor("取消成功！", cancel.findViewById(R.id.sumbitBtnTv));
		waitFor("the cancelled order", () -> shown(main) instanceof OrderCourseTowDetails && "已取消".equals(text(screen(main), R.id.orderStatesTv)));
		assertEquals("", buttons(screen(main)));
		assertEquals(3, dropped.get("status"));
		assertEquals("价格不合适", dropped.get("cancelReason"));
		// what the wallet paid goes back to it
		assertEquals(600L, wallet().get("money"));
	}

	@Test
	public void walletWithdrawAndRecharge() throws Exception {
		ActivityMain main = loginAs(LEARNER2, PASSWORD2);
		menu(main, R.id.walletLayout);
		waitFor("the balance", () -> shown(main) instanceof Wallet && "500.00".equals(text(screen(main), R.id.tv_balance)));
		View wallet = screen(main);
		click(wallet.findViewById(R.id.layout_detail));
		waitFor("the account details", () -> shown(main) instanceof IncomeDetails && texts(screen(main)).contains("账户充值"));
		// The detail list shows the account's seeded recharge.
		assertTrue(texts(screen(main)).contains("账户充值\n2026-11-30 09:00:00\n500.0"));
		main.onBackPressed();
		idle();

		click(wallet.findViewById(R.id.withdrawLayout));
		View w = screen(main);
		assertTrue(shown(main) instanceof Withdraw);
		// One cent more than the 500 balance, refused on the page itself.
		type(w, R.id.et_value, "500.01");
		click(w.findViewById(R.id.btn_enter));
		assertEquals("余额不足。", lastToast());
		type(w, R.id.et_value, "100");
		click(w.findViewById(R.id.btn_enter));
		// Passenger 2 has no withdraw account yet, so the dialog asks for one to be bound first.
		clickFor("请先绑定支付宝账户", ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_enter));
		// Binds an account for passenger 2, after which the same request goes through.
		backend.store.insert("withdraw", new HashMap<>(Map.of("passengerId", 2, "withdrawType", "A", "withdrawAcount", "xz@example.com",
				"withdrawAcountName", "张晓燕")));
		click(w.findViewById(R.id.btn_enter));
		clickFor("提现请求完成", ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_enter));
		// 500 − 100 = 400, with 100 added to the total withdrawn.
		assertEquals(400L, wallet().get("money"));
		assertEquals(100L, wallet().get("totalWithdraw"));
		click(wallet.findViewById(R.id.withdrawLayout));
		// The title bar's right button on Withdraw opens the withdraw records.
		click(main.findViewById(R.id.right_title));
		waitFor("the withdraw records", () -> shown(main) instanceof AccountDetailList && texts(screen(main)).contains("100.0\n处理中"));
		main.onBackPressed();
		// Two backs leave the records page and then the withdraw page, returning to the wallet.
		main.onBackPressed();
		idle();

		// recharge: the order is saved, the billing answers unpaid, nothing is credited
		click(wallet.findViewById(R.id.rechargeLayout));
		type(screen(main), R.id.et_value, "50");
		click(screen(main).findViewById(R.id.btn_enter));
		assertTrue(shown(main) instanceof RechargePay);
		click(screen(main).findViewById(R.id.submitBtn));
		waitFor("the billing's no", () -> "支付失败".equals(lastToast()));
		// The recharge order is stored with payPrice 50.0, a Double, even though billing refuses
		// it.
		assertEquals(50.0, backend.store.find("recharge", "passengerId", 2).get("payPrice"));
		assertEquals(400L, wallet().get("money"));
	}

	@Test
	public void myCoupons() throws Exception {
		ActivityMain main = loginAs(LEARNER2, PASSWORD2);
		menu(main, R.id.couponLayout);
		// The list starts on unused coupons, 50 and 20.
		waitFor("the unused coupons", () -> shown(main) instanceof MyCoupon && texts(screen(main)).contains("50\n有效期：\n2027-03-31"));
		assertTrue(texts(screen(main)).contains("20\n有效期：\n2027-06-30"));
		// useTv switches to the used coupons: 100 shows and 20 is gone.
		click(screen(main).findViewById(R.id.useTv));
		waitFor("the used coupon", () -> texts(screen(main)).contains("100\n有效期：\n2027-12-31"));
		assertFalse(texts(screen(main)).contains("20\n有效期：\n2027-06-30"));
	}

	/** A lesson order of the second learner with coach 张伟, stored with its code. */
	private Map<String, Object> lesson(int status, int price) {
		// Map.of takes at most ten pairs, so the two date fields are put afterwards; the HashMap
		// copy makes the map changeable.
		Map<String, Object> o = new HashMap<>(Map.of("passengerId", 2, "subjectId", 2, "orderType", 2, "drivingType", 1, "status", status,
				"price", price, "courseId", 1, "siteId", 2, "driverId", 3, "classPeriod", "8,10"));
		o.put("bookTime", "2026-12-19");
		o.put("createTimeStr", "2026-12-15 09:00:00");
		backend.store.insert("order", o);
		// The code needs the id that insert puts in the map, e.g. id 7 gives P202612150007.
		o.put("code", "P20261215" + String.format("%04d", (Long) o.get("id")));
		return o;
	}

	private Map<String, Object> wallet() {
		return backend.store.find("account", "passengerId", 2);
	}

	/** From the order tab: the tab of the order's status, its row, its details. */
	private static void openLesson(ActivityMain main, int tab, Map<String, Object> o, String status) {
		click(main.findViewById(R.id.order_rb));
		// Only tabs 0 (unpaid) and 1 (paid) are mapped; any other index throws
		// ArrayIndexOutOfBoundsException.
		OrderHistory h = tab((OrderHome) shown(main), new int[] {R.id.order1Rb, R.id.order2Rb}[tab], tab);
		waitFor("the order's row", () -> withText(list(h), (String) o.get("code")) != null);
		open(h, o.get("code"));
		waitFor("the order", () -> shown(main) instanceof OrderCourseTowDetails && status.equals(text(screen(main), R.id.orderStatesTv)));
	}

	private static OrderHistory tab(OrderHome home, int button, int index) {
		click(home.getView().findViewById(button));
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position;
		// tapping the tab first makes sure that fragment exists.
		return (OrderHistory) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
	}

	private static ListView list(OrderHistory h) {
		return ((PullDownListView) h.getView().findViewById(R.id.pullDownlistView)).mListView;
	}

	private static int rows(OrderHistory h) {
		// The wrapped adapter's count leaves out the header and footer rows of PullDownListView.
		return ((HeaderViewListAdapter) list(h).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String item(OrderHistory h, int i) {
		// Row i in adapter order, where 0 is the newest order.
		return String.valueOf(((com.dalletia.peijia.entity.OrderDetailsNews) ((HeaderViewListAdapter) list(h).getAdapter())
				.getWrappedAdapter().getItem(i)).getCode());
	}

	/** Taps the list row that shows the order code. */
	private static void open(OrderHistory h, Object code) {
		ListView lv = list(h);
		View v = withText(lv, (String) code);
		while (v.getParent() != lv) v = (View) v.getParent();
		// The position is taken from the row view, so headers above the rows are counted.
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		idle();
	}

	/** A finger's slow drag over the list by dy pixels (up: negative), let go without a fling. */
	private static void drag(View v, float dy) {
		// An upward drag starts near the bottom and a downward one near the top, so the finger
		// stays inside the view.
		float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 1 : 1;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 50 ms apart and the release at 1500 ms make the drag slow enough that letting
		// go does not fling.
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** The shown buttons of an order's details. */
	private static String buttons(View details) {
		StringBuilder b = new StringBuilder();
		// Lists the shown buttons in a fixed order (pay, cancel, finish, review), one per line, or
		// an empty string when none is shown.
		for (int id : new int[] {R.id.payOrderBtnTv, R.id.canelOrderBtnTv, R.id.finishOrderBtnTv, R.id.evaluateTv}) {
			View v = details.findViewById(id);
			if (v != null && v.isShown()) b.append(((TextView) v).getText()).append('\n');
		}
		return b.toString();
	}




}
