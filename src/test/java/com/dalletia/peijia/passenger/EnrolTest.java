/*
 * Drives the passenger app under Robolectric through the ¥1 promotion, the two enrolment steps and
 * booking a lesson with a coach, and checks both the screens and the rows in backend.store. Each
 * test logs in with a seeded account, taps views found by id, and uses waitFor for answers that
 * arrive later. Some tests seed rows first (a paid promotion order, a course) so that a screen
 * opens in a later state. PayTask's test switch decides whether billing answers paid or unpaid,
 * and billingUnpaid turns it off after every test. The helpers at the end imitate a finger:
 * scrolling a list until a row is laid out, picking a site, turning a wheel picker.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.dalletia.peijia.entity.Calendars;
import com.dalletia.peijia.passenger.order.OrderCourseOneDetails;
import com.dalletia.peijia.passenger.order.OrderCourseTowDetails;
import com.dalletia.peijia.passenger.user.ConfirmationBooking;
import com.dalletia.peijia.passenger.user.EnrolledCourse;
import com.dalletia.peijia.passenger.user.EnrolledCourseNext;
import com.dalletia.peijia.passenger.user.PromotionPage;
import com.dalletia.peijia.passenger.user.SchoolDetails;
import com.dalletia.peijia.passenger.user.SelectDrivingTypeDialogActivity;
import com.dalletia.peijia.passenger.user.SelectSiteCenter;
import com.dalletia.peijia.passenger.user.SelectTimeCalendar;
import com.dalletia.peijia.passenger.user.ShowLocationByMap;
import com.dalletia.peijia.passenger.user.TimeTraining;
import com.dalletia.peijia.passenger.user.TrainerDetails;
import com.dalletia.peijia.passenger.wallet.OrderPay;
import com.dalletia.peijia.passenger.wallet.SelectCoupon;
import com.dalletia.peijia.passenger.wallet.PromotionOrderPaySuccess;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Enrolment (the ¥1 promotion, the two enrolment steps) and booking a lesson with a coach. */
public class EnrolTest extends AppTest {
	@After
	public void billingUnpaid() {
		// promotionPaysOneYuan first expects a refused payment, so a paid switch left on by an
		// earlier test would make its first payment succeed.
		PayTask.setPaidForTest(false);
	}

	@Test
	public void promotionPaysOneYuan() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		// Counts the dialogs shown so far, so that the first dialog opened by the tap below is
		// found at this index whatever login showed before.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(((PromotionPage) shown(main)).getView().findViewById(R.id.pay_one_money_tv));
		// Waiting for the amount as well as the fragment means the order's data has reached the
		// page, not just the empty layout.
		waitFor("the payment page", () -> shown(main) instanceof OrderPay && "1".equals(text(shown(main).getView(), R.id.needPayTv)));
		// the order's wait dialog, which keeps a second tap off, showed and is closed
		Dialog wait = ShadowDialog.getShownDialogs().get(dialogs);
		assertEquals("请稍候…", shadowOf((ProgressDialog) wait).getMessage().toString());
		assertFalse(wait.isShowing());
		View pay = shown(main).getView();
		// Status is read from this map after each payment attempt below.
		Map<String, Object> order = backend.store.find("order", "passengerId", 1);
		assertEquals(order.get("code"), text(pay, R.id.orderCodeTv));
		assertEquals("应付定金：", text(pay, R.id.payTitleTv));

		click(pay.findViewById(R.id.submitBtn));
		waitFor("the billing's no", () -> "支付失败".equals(lastToast()));
		assertTrue(shown(main) instanceof OrderPay);
		// The refused billing leaves the order unpaid (0) and keeps the payment page open for
		// another try.
		assertEquals("0", String.valueOf(order.get("status")));

		PayTask.setPaidForTest(true);
		click(pay.findViewById(R.id.submitBtn));
		// The success page is only passed through on the way to EnrolledCourse, so a plain waitFor
		// on the final screen could not see it; seenOnTheWay checks between looper tasks.
		assertTrue("the success page shows on the way", seenOnTheWay("enrolment",
				() -> shown(main) instanceof PromotionOrderPaySuccess, () -> shown(main) instanceof EnrolledCourse));
		assertEquals("支付成功", lastToast());
		assertEquals("1", String.valueOf(order.get("status")));
	}

	@Test
	public void couponLowersTheDeposit() throws Exception {
		// A link row with status 0 makes coupon 1 usable by passenger 1, so the page shows one
		// usable coupon.
		backend.store.insert("couponPassenger", new HashMap<>(Map.of("passengerId", 1, "couponId", 1, "status", 0)));
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		click(((PromotionPage) shown(main)).getView().findViewById(R.id.pay_one_money_tv));
		waitFor("the payment page", () -> shown(main) instanceof OrderPay && "1张可用".equals(text(shown(main).getView(), R.id.couponCountTv)));
		View pay = shown(main).getView();
		click(pay.findViewById(R.id.layout_detail));
		SelectCoupon select = (SelectCoupon) shown(main);
		ListView coupons = (ListView) select.getView().findViewById(R.id.listview);
		// The child count, not the adapter count, is awaited because performItemClick below needs
		// the laid-out row view.
		waitFor("the coupon", () -> coupons.getChildCount() == 1);
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		click(select.getView().findViewById(R.id.submitBtn));
		assertEquals("抵扣20元", text(pay, R.id.couponTv));
		// The coupon's 20 off is more than the 1 due, and the amount due shows 0 rather than going
		// below zero.
		assertEquals("0", text(pay, R.id.needPayTv));
	}

	@Test
	public void enrolStepOne() throws Exception {
		// With a paid promotion order the enrolment entry opens the form; without one, as in
		// promotionPaysOneYuan, it opens PromotionPage.
		paidPromotion();
		ActivityMain main = loginWithOrder();
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		EnrolledCourse ec = (EnrolledCourse) shown(main);
		View v = ec.getView();
		// The phone field starts filled with the account's number.
		assertEquals(LEARNER, text(v, R.id.et_phone_num));

		// the screen's own checks, in their order
		click(v.findViewById(R.id.btn_submit));
		assertEquals("请输入姓名", lastToast());
		type(v, R.id.et_name, "李明");
		// Ten digits, one short of a mobile number.
		type(v, R.id.et_phone_num, "1380000000");
		click(v.findViewById(R.id.btn_submit));
		assertEquals("请输入正确的手机号码", lastToast());
		// the course's phone is the one typed, not the account's
		type(v, R.id.et_phone_num, "13900000001");
		// The first is 17 characters long; the second is 18 but ends in Y, which is neither a
		// digit nor X.
		for (String bad : new String[] {"52010219900101123", "52010219900101123Y"}) {
			type(v, R.id.et_idf, bad);
			click(v.findViewById(R.id.btn_submit));
			assertEquals("请输入正确的身份证号", lastToast());
		}
		// A well-formed number passes the ID check, so the next missing field, the site, is
		// reported.
		type(v, R.id.et_idf, "520102199503021428");
		click(v.findViewById(R.id.btn_submit));
		assertEquals("请选择学车场地", lastToast());

		pickSite(main, "顺达小河训练场");
		assertSame(ec, shown(main));
		assertEquals("顺达小河训练场", text(v, R.id.siteNameTv));
		click(v.findViewById(R.id.selectCarTypeLv));
		// The driving type picker is a separate activity, so its result has to be handed back to
		// main by hand.
		SelectDrivingTypeDialogActivity picker = follow(main, SelectDrivingTypeDialogActivity.class);
		// One step on from the first item gives C2, which is stored as driving type 2.
		nextItem(picker.findViewById(R.id.driver_type_picker));
		click(picker.findViewById(R.id.confirm));
		assertTrue(picker.isFinishing());
		// Robolectric does not carry a finished activity's result back on its own; receiveResult
		// gives main the picker's result code and intent as the real framework would.
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		assertEquals("C2", text(v, R.id.carTypeTv));

		// another learner's ID number: the server refuses, nothing is stored
		click(v.findViewById(R.id.btn_submit));
		waitFor("the refusal", () -> "该身份证号已报名".equals(lastToast()));
		// The refusal leaves no course row for passenger 1.
		assertNull(backend.store.find("course", "passengerId", 1));

		// A lower-case x is accepted and is stored upper-cased.
		type(v, R.id.et_idf, "52010219990101002x");
		click(v.findViewById(R.id.btn_submit));
		waitFor("step 2", () -> shown(main) instanceof EnrolledCourseNext);
		Map<String, Object> course = backend.store.find("course", "passengerId", 1);
		assertEquals("52010219990101002X", course.get("identityCard"));
		assertEquals(2, course.get("drivingType"));
		// siteId is compared as a Long while drivingType is compared as an Integer, since
		// assertEquals on boxed numbers needs the same type.
		assertEquals(2L, course.get("siteId"));
		// The balance follows from the fee and the deposit: 1800 − 1.0 = 1799.
		assertTrue(texts(shown(main).getView()).contains("顺达小河训练场\n>\n场地地址\n贵阳市花溪区小河珠江路\n姓名\n李明\n电话\n13900000001"
				+ "\n驾照类型\nC2\n学费（元）\n1800\n订金（元）\n1.0\n余款（元）\n1799"));
	}

	@Test
	public void enrolStepTwo() throws Exception {
		Map<String, Object> order = paidPromotion();
		// A course at site 2 with type 2 makes the enrolment entry open step two directly.
		backend.store.insert("course", new HashMap<>(Map.of("passengerId", 1, "name", "李明", "phoneNum", LEARNER,
				"identityCard", "520102199901010021", "drivingType", 2, "siteId", 2)));
		ActivityMain main = loginWithOrder();
		// Tapping before the course has reached MyApp would open step one, as for a learner
		// without a course.
		waitFor("the course", () -> ((MyApp) main.getApplication()).getmCourse() != null);
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		EnrolledCourseNext next = (EnrolledCourseNext) shown(main);
		View v = next.getView();
		assertTrue(texts(v).contains("顺达小河训练场\n>\n场地地址\n贵阳市花溪区小河珠江路"));

		// another site, of another school: its course price
		click(v.findViewById(R.id.siteLv));
		pickSite(main, "黔城观山湖训练场");
		assertSame(next, shown(main));
		assertTrue(texts(v).contains("黔城观山湖训练场\n>\n场地地址\n贵阳市观山湖区林城东路"));
		// The price follows the picked site's school, not the course's original site.
		assertEquals("1600", text(v, R.id.priceTv));
		click(v.findViewById(R.id.siteNameTv));
		assertTrue("the site on the map", shown(main) instanceof ShowLocationByMap);
		main.onBackPressed();
		idle();
		assertSame(next, shown(main));

		CheckBox agree = (CheckBox) v.findViewById(R.id.checkBox1);
		click(agree);
		// Unticking the agreement makes the submit button unclickable; it is ticked again before
		// submitting.
		assertFalse("not without the agreement", v.findViewById(R.id.btnSubmitTv).isClickable());
		click(agree);
		click(v.findViewById(R.id.btnSubmitTv));
		waitFor("the order's details", () -> shown(main) instanceof OrderCourseOneDetails
				&& order.get("code").equals(text(shown(main).getView(), R.id.orderCodeTv)));
		assertEquals("报名成功 ", lastToast());
		// The order now carries the new site's price, site and school, and 1600 − 1 deposit = 1599
		// is left to pay.
		assertEquals(1600L, order.get("price"));
		assertEquals(3L, order.get("siteId"));
		assertEquals(2L, order.get("schoolId"));
		assertTrue(texts(shown(main).getView()).contains("姓名\n李明\n电话\n" + LEARNER + "\n车型\nC2\n训练场地\n黔城观山湖训练场\n场地地址\n贵阳市观山湖区林城东路"
				+ "\n课程价格（元）\n1600\n已付定金（元）\n1\n剩余费用（元）\n1599"));
	}

	@Test
	public void enrolmentWaitsForTheDeposit() throws Exception {
		Map<String, Object> order = paidPromotion();
		// Status 0 marks the promotion order's deposit as unpaid; it is changed on the map before
		// login.
		order.put("status", 0);
		backend.store.insert("course", new HashMap<>(Map.of("passengerId", 1, "name", "李明", "phoneNum", LEARNER,
				"identityCard", "520102199901010021", "drivingType", 1, "siteId", 1)));
		ActivityMain main = loginWithOrder();
		waitFor("the course", () -> ((MyApp) main.getApplication()).getmCourse() != null);
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		click(shown(main).getView().findViewById(R.id.btnSubmitTv));
		waitFor("the refusal", () -> "请先支付定金".equals(lastToast()));
		assertTrue(shown(main) instanceof EnrolledCourseNext);
		// The price stays 0 because the refused order was not turned into an enrolment.
		assertEquals(0, order.get("price"));
	}

	@Test
	public void bookLesson() throws Exception {
		// A second seeded account that already has a course and class periods, both of which are
		// needed to book.
		ActivityMain main = loginAs("13800000002", "888888");
		MyApp app = (MyApp) main.getApplication();
		waitFor("the course and the class periods", () -> app.getmCourse() != null && app.getClassPeriod() != null);
		click(shown(main).getView().findViewById(R.id.jishipeixunlayout));
		TimeTraining tt = (TimeTraining) shown(main);
		// The list is complete once both of the site's coaches are in the adapter.
		waitFor("the coaches", () -> ((AdapterView<?>) tt.getView().findViewById(R.id.listView1)).getCount() == 2);
		click(scrollTo((AdapterView<?>) tt.getView().findViewById(R.id.listView1), "张伟"));
		TrainerDetails td = (TrainerDetails) shown(main);
		waitFor("the coach", () -> texts(td.getView()).contains("科目二：110元/小时"));
		click(td.getView().findViewById(R.id.btn_submit));

		SelectTimeCalendar cal = (SelectTimeCalendar) shown(main);
		GridView grid = (GridView) cal.getView().findViewById(R.id.gridView1);
		// the coach works on Saturdays and Sundays, mornings and afternoons: row 2 (上午), column 6 (Saturday)
		waitFor("the work days", () -> grid.getCount() == 40 && ((Calendars) grid.getItemAtPosition(14)).getIsHasRecord());
		// it opens on this week (on a Sunday, the next one)
		Calendars monday = (Calendars) grid.getItemAtPosition(1);
		// The calendar opens on the current week, so Monday is 0 to 6 days back, or 1 day ahead
		// when today is a Sunday and the next week is shown.
		long ahead = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(monday.getYear(), monday.getMonth(), monday.getDay()));
		assertTrue("Monday is " + ahead + " days ahead", ahead >= -6 && ahead <= 1);
		int free = 0;
		for (int i = 0; i < 40; i++) {
			if (((Calendars) grid.getItemAtPosition(i)).getIsHasRecord()) free++;
		}
		// Two work days times morning and afternoon gives 4 free cells.
		assertEquals(4, free);
		Calendars saturday = (Calendars) grid.getItemAtPosition(14);
		// The child at 14 is the laid-out cell, which performItemClick needs in order to reach the
		// cell's listener.
		grid.performItemClick(grid.getChildAt(14), 14, 14);
		idle();

		ConfirmationBooking cb = (ConfirmationBooking) shown(main);
		View v = cb.getView();
		String day = saturday.getYear() + "年" + saturday.getMonth() + "月" + saturday.getDay() + "日上午";
		assertEquals(day, text(v, R.id.tiemsTv));
		GridView periods = (GridView) v.findViewById(R.id.gridView1);
		// Collapsing blank lines between cells leaves only the four morning periods.
		assertEquals("08:00~09:00\n09:00~10:00\n10:00~11:00\n11:00~12:00\n", texts(periods).replace("\n\n", "\n"));
		click(v.findViewById(R.id.submitLv));
		assertEquals("请选择时间段", lastToast());

		// another learner has 09:00 that day: refused
		String date = String.format("%d-%02d-%02d", saturday.getYear(), saturday.getMonth(), saturday.getDay());
		// A paid (status 1) order of another passenger with the same coach and subject, period "9"
		// and that date, takes the 09:00 hour.
		backend.store.insert("order", new HashMap<>(Map.of("passengerId", 13, "subjectId", 2, "driverId", 3, "status", 1,
				"classPeriod", "9", "bookTime", date)));
		// Ticks 08:00 and 09:00; the second is the taken hour.
		click(periods.getChildAt(0).findViewById(R.id.time2CB));
		click(periods.getChildAt(1).findViewById(R.id.time2CB));
		click(v.findViewById(R.id.submitLv));
		waitFor("the refusal", () -> "该时段已被预约".equals(lastToast()));
		assertSame(cb, shown(main));

		// Unticks 09:00 and ticks 10:00, so the two chosen hours are not next to each other.
		click(periods.getChildAt(1).findViewById(R.id.time2CB));
		click(periods.getChildAt(2).findViewById(R.id.time2CB));
		click(v.findViewById(R.id.submitLv));
		waitFor("the order's details", () -> shown(main) instanceof OrderCourseTowDetails
				&& texts(shown(main).getView()).contains("08:00~09:00 10:00~11:00"));
		// Chosen periods are stored as their starting hours joined by commas, here "8,10".
		Map<String, Object> order = backend.store.select("order", o -> "8,10".equals(o.get("classPeriod"))).get(0);
		assertEquals(2L, order.get("siteId"));
		assertEquals(1L, order.get("schoolId"));
		// Two hours at the coach's 110 per hour for subject 2 gives 220.
		assertEquals(220L, order.get("price"));
		assertEquals(date, order.get("bookTime"));
		String shownText = texts(shown(main).getView());
		assertTrue(shownText, shownText.contains("科目二 陪练C1 " + date));
		assertTrue(shownText, shownText.contains("￥110"));
		assertTrue(shownText, shownText.contains("220"));
		assertTrue(shownText, shownText.contains("贵阳市花溪区小河珠江路"));
	}

	/** Runs the main looper a task at a time until done holds; whether seen held after some task on the way. */
	private static boolean seenOnTheWay(String what, BooleanSupplier seen, BooleanSupplier done) throws InterruptedException {
		boolean saw = false;
		// A 15-second wall-clock limit, after which the assertion fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Sleeping while the looper is idle lets background threads post their answers;
			// otherwise one task is run at a time so that seen can be checked between tasks.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
			else shadowOf(Looper.getMainLooper()).runOneTask();
			// Once seen has held it stays true, even if a later task replaces that screen.
			saw |= seen.getAsBoolean();
		}
		return saw;
	}

	/** A paid ¥1 promotion order of the first learner, not yet turned into an enrolment. */
	private Map<String, Object> paidPromotion() {
		// Status 1 with deposit 1 and price 0 is a paid promotion not yet given a course price;
		// step two sets that price.
		return backend.store.insert("order", new HashMap<>(Map.of("passengerId", 1, "code", "P202612010099", "subjectId", 1,
				"orderType", 1, "status", 1, "price", 0, "deposit", 1, "createTimeStr", "2026-12-01 10:00:00", "payTime", "2026-12-01 10:01:00")));
	}

	private ActivityMain loginWithOrder() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		// The enrolment order reaches MyApp only some time after login, and screens opened before
		// then act as if it were missing.
		waitFor("the enrolment order", () -> ((MyApp) main.getApplication()).getCourseOneOder() != null);
		return main;
	}

	/** On the site picker's list: the site's row, its details, "submit". */
	private static void pickSite(ActivityMain main, String name) {
		// Step two's site line has already opened the picker before this is called; from step one
		// the form's own site line is tapped here.
		if (!(shown(main) instanceof SelectSiteCenter)) click(shown(main).getView().findViewById(R.id.select_site_lv));
		AdapterView<?> list = (AdapterView<?>) shown(main).getView().findViewById(R.id.site_list);
		// The sites arrive after the list is shown.
		waitFor("the sites", () -> list.getCount() > 0);
		click(scrollTo(list, name));
		SchoolDetails sd = (SchoolDetails) shown(main);
		// The details page is shown before its data; waiting for the name makes sure submit picks
		// the loaded site.
		waitFor("the site's details", () -> name.equals(text(sd.getView(), R.id.schoolNameTv)));
		click(sd.getView().findViewById(R.id.btn_submit));
	}

	/** Scrolls the list, as a finger does, until the row that shows text is on screen; returns that row. */
	private static View scrollTo(AdapterView<?> list, String text) {
		// Moves the selection one position at a time so that rows further down get laid out; after
		// getCount steps without the text, withText stays null and row fails.
		for (int i = 0; withText(list, text) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			idle();
		}
		return row(withText(list, text));
	}

	/** The list row (the adapter view's child) that holds v. */
	private static View row(View v) {
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		// The walk stops at the AdapterView's direct child, the row view that performItemClick and
		// click act on.
		return v;
	}

	/** Turns the wheel on to its next item with its "+" button, as a finger does. */
	private static void nextItem(View picker) {
		// The picker's first child is the wheel, which holds the framework's "+" button.
		View wheel = ((ViewGroup) picker).getChildAt(0);
		// The button's id belongs to the android package but is not in the public android.R, so it
		// is looked up by name.
		click(wheel.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android")));
	}

}
