/*
 * Robolectric tests that deliver JPush notification broadcasts naming a coach order, then drive
 * the order screens that open: finishing an order, evaluating the learner, and submitting or
 * changing a price offer, plus the subject price settings. Each test checks the UI and also the
 * rows in the test backend's store, read through order, status and myPrices. open builds the
 * broadcast and waits until the expected screen shows a given text, while offer and
 * openPriceSetting wrap the dialog steps those flows need. In these tests the push key picks the
 * screen: newOrder opens OrderDetail01, and newOrder_peijia and comfire_price open
 * PeijiaNewOrderDetail.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalletia.peijia.passenger.order.EvaluateStudent;
import com.dalletia.peijia.passenger.order.OrderDetail01;
import com.dalletia.peijia.passenger.order.PassengerEvaluationHistory;
import com.dalletia.peijia.passenger.order.PeijiaNewOrderDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** Push notices and the coach-side order screens they open (stubs/backend/seed/14-push.json), subject prices. */
public class PushTest extends AppTest {
	@Test
	public void newOrderPushOpensTheOrderAndFinishesIt() throws Exception {
		// Order 1401 starts unfinished; finishing it must set status 1 in the store, show the
		// evaluate row and hide the finish row.
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder", 1401, OrderDetail01.class, "未完成");
		assertTrue(texts(v).contains("预约学车\n科目\n科目二\n订单状态\n未完成\n训练场地\n贵阳市南明区花果园五里冲路\n学车时间：2026-12-12 09:00:00\n第3课时"));
		assertTrue(texts(v).contains("张晓燕\n13800000002"));

		click(v.findViewById(R.id.finishOrderlv));
		waitFor("the finished order", () -> "已完成".equals(text(v, R.id.statusTv)));
		assertEquals("成功完成订单", lastToast());
		assertEquals("1", status(1401));
		assertTrue(v.findViewById(R.id.evaluate_lv).isShown());
		assertFalse(v.findViewById(R.id.finishOrderbklv).isShown());
	}

	@Test
	public void bookingNotYetDueCannotBeFinished() throws Exception {
		// For order 1402 the finish label shows the waiting text, and a click leaves the stored
		// status at 0.
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder", 1402, OrderDetail01.class, "未完成");
		assertEquals("待完成", text(v, R.id.finishOrdertv));
		click(v.findViewById(R.id.finishOrderlv));
		assertEquals("0", status(1402));
	}

	@Test
	public void evaluatesTheLearner() throws Exception {
		// The store row is changed before login so the screen opens already finished, with the
		// evaluate row available.
		order(1401).put("status", 1);
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder", 1401, OrderDetail01.class, "已完成");
		click(v.findViewById(R.id.evaluate_lv));
		View e = shown(main).getView();
		assertTrue(shown(main) instanceof EvaluateStudent);
		assertTrue(texts(e).contains("张晓燕\n13800000002"));

		// no stars chosen: the server refuses
		click(e.findViewById(R.id.submitBtn));
		// Submitting without stars reaches the server and the refusal toast comes back later, so
		// the test waits instead of asserting at once.
		waitFor("the refusal", () -> "请选择评分".equals(lastToast()));
		click(e.findViewById(R.id.star4));
		type(e, R.id.evaluationET, "倒车入库还需多练");
		click(e.findViewById(R.id.submitBtn));
		waitFor("the order again", () -> shown(main) instanceof OrderDetail01 && "已评价".equals(text(v, R.id.evaluate_tv)));
		assertEquals("评价成功", lastToast());
		// The order links to the new evaluation through driverEvaluationId; the score must be the
		// star clicked (4) and toPassengerId the learner of order 1401 (2).
		Map<String, Object> ev = backend.store.find("evaluation", "id", order(1401).get("driverEvaluationId"));
		assertEquals("4", String.valueOf(ev.get("score")));
		assertEquals("2", String.valueOf(ev.get("toPassengerId")));
		assertEquals("倒车入库还需多练", ev.get("message"));
	}

	@Test
	public void learnersEvaluationsShowFromTheOrder() throws Exception {
		// Clicking the learner's picture on the order opens that learner's evaluation history,
		// which arrives asynchronously, hence the wait.
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder", 1401, OrderDetail01.class, "未完成");
		click(v.findViewById(R.id.driverImage));
		assertTrue(shown(main) instanceof PassengerEvaluationHistory);
		waitFor("the evaluations", () -> texts(shown(main).getView()).contains("2026-11-20 18:00:00\n学得认真，进步很快"));
	}

	@Test
	public void newPeijiaOrderPushTakesAndChangesAPriceOffer() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder_peijia", 1403, PeijiaNewOrderDetail.class, "张晓燕");
		assertTrue(texts(v).contains("13800000002\n档位\n手动档\n预约时间\n2031-03-05 15:00:00\n接送地址\n贵阳市南明区花果园B区\n训练场地\n贵阳市南明区花果园五里冲路\n乘客留言\n想练倒车入库\n报价"));
		offer(main, v, "260", "是否提交报价?");
		List<Map<String, Object>> mine = myPrices(1403);
		assertEquals(1, mine.size());
		assertEquals("260", mine.get(0).get("price"));

		View again = open(main, "newOrder_peijia", 1403, PeijiaNewOrderDetail.class, "张晓燕");
		assertEquals("修改报价", text(again, R.id.submitbt));
		assertEquals("260", text(again, R.id.priceEdit));
		offer(main, again, "240", "是否修改报价?");
		assertEquals("240", mine.get(0).get("price"));
		assertEquals(1, myPrices(1403).size());
	}

	@Test
	public void offerRefusedOnceTheLearnerConfirmedAnotherCoach() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View v = open(main, "newOrder_peijia", 1403, PeijiaNewOrderDetail.class, "张晓燕");
		// Setting orderDriverPriceId on order 1403 after the screen opened makes the server refuse
		// the next offer with the order-state toast and store no row for driver 0.
		order(1403).put("orderDriverPriceId", "1451");
		type(v, R.id.priceEdit, "280");
		click(v.findViewById(R.id.submitbt));
		// Confirms the submit question; the server check happens only after this click.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_enter));
		waitFor("the refusal", () -> "订单状态异常".equals(lastToast()));
		assertTrue(myPrices(1403).isEmpty());
	}

	/** The confirmed-price notice reaches ActivityMain, which opens the order; it is finished, then evaluated. */
	@Test
	public void confirmedPricePushOpensTheOrderToFinish() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		// The screen is recognised by the confirmed price shown in it.
		View v = open(main, "comfire_price", 1404, PeijiaNewOrderDetail.class, "260元");
		assertEquals("未完成", text(v, R.id.statusTv));
		assertEquals("自动档", text(v, R.id.drivingTypeTv));
		assertEquals("无留言", text(v, R.id.passengerMsgTv));
		click(v.findViewById(R.id.complete_tv));
		waitFor("the finished order", () -> "已完成".equals(text(v, R.id.statusTv)));
		assertEquals("1", status(1404));
		assertTrue(v.findViewById(R.id.evaluate_lv).isShown());
		assertFalse(v.findViewById(R.id.complete_tv).isShown());

		// the evaluation's broadcast makes the order screen reload: 评价 is no longer offered
		click(v.findViewById(R.id.evaluate_lv));
		View e = shown(main).getView();
		click(e.findViewById(R.id.star5));
		click(e.findViewById(R.id.submitBtn));
		// The reload is detected by the evaluate row no longer being clickable, not by its
		// visibility.
		waitFor("the reloaded order", () -> shown(main) instanceof PeijiaNewOrderDetail
				&& !shown(main).getView().findViewById(R.id.evaluate_lv).isClickable());
		assertEquals("评价成功", lastToast());
		assertTrue(order(1404).get("driverEvaluationId") != null);
	}

	@Test
	public void subjectPricesAreSavedAndShownAgain() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View p = openPriceSetting(main);
		click(p.findViewById(R.id.btn_submit_money));
		assertEquals("请输入科目二价格", lastToast());
		type(p, R.id.et_subject_tow, "130");
		click(p.findViewById(R.id.btn_submit_money));
		assertEquals("请输入科目三价格", lastToast());
		type(p, R.id.et_subject_three, "160");
		click(p.findViewById(R.id.btn_submit_money));
		waitFor("the saved prices", () -> "提交完成！".equals(lastToast()) && !(shown(main) instanceof PriceSetting));
		// The row is keyed by the learner's phone number, and the prices are stored as the typed
		// strings.
		Map<String, Object> row = backend.store.find("subjectPrice", "phoneNum", LEARNER);
		assertEquals("130", row.get("subject2Price"));
		assertEquals("160", row.get("subject3Price"));

		View again = openPriceSetting(main);
		waitFor("the prices again", () -> "160".equals(text(again, R.id.et_subject_three)));
		assertEquals("130", text(again, R.id.et_subject_tow));

		// another learner signs in on the same screen: the prices are that learner's own
		menu(main, R.id.logoutLayout);
		logIn(main, LEARNER2, PASSWORD2);
		View other = openPriceSetting(main);
		assertEquals("", text(other, R.id.et_subject_tow));
	}

	/** JPush delivers a notification whose extra names the order, as the host does; returns the screen it opens. */
	private View open(ActivityMain main, String key, int orderDriverId, Class<? extends Fragment> screen, String shows) {
		// Builds a NOTIFICATION_RECEIVED broadcast in the app package's category, as JPush would
		// send it, using the order id as the notification id.
		Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		i.addCategory(main.getPackageName());
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, orderDriverId);
		// EXTRA_EXTRA is JSON whose value under key is itself a JSON string, so the inner quotes
		// are escaped twice; for newOrder and 1401 the extra reads
		// {"newOrder":"{\"orderDriverId\":1401}"}.
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"" + key + "\":\"{\\\"orderDriverId\\\":" + orderDriverId + "}\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle();
		// The text check keeps the helper from returning a screen whose order data has not arrived
		// yet.
		waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)) && texts(shown(main).getView()).contains(shows));
		return shown(main).getView();
	}

	/** Types the offer, submits it and confirms the question; the screen closes when the server took it. */
	private void offer(ActivityMain main, View v, String price, String question) {
		type(v, R.id.priceEdit, price);
		click(v.findViewById(R.id.submitbt));
		// The latest dialog is the confirmation that submit just raised; its question tells a
		// first offer from a change.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, text(d.getWindow().getDecorView(), R.id.tv_question));
		click(d.getWindow().findViewById(R.id.btn_enter));
		// Success needs both the toast and the detail screen having closed.
		waitFor("the offer", () -> "报价成功".equals(lastToast()) && !(shown(main) instanceof PeijiaNewOrderDetail));
	}

	private View openPriceSetting(ActivityMain main) {
		// Remembers the previous latest dialog so the wait below only accepts a new progress
		// dialog that has closed; an old dismissed dialog would otherwise satisfy it at once.
		Dialog before = ShadowDialog.getLatestDialog();
		click(main.findViewById(R.id.back_layout));
		click(main.findViewById(R.id.settingLayout));
		assertTrue(shown(main) instanceof PriceSetting);
		// the prices are asked for behind a progress dialog
		waitFor("the prices", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		return shown(main).getView();
	}

	private Map<String, Object> order(int id) {
		return backend.store.find("orderDriver", "id", id);
	}

	private String status(int id) {
		return String.valueOf(order(id).get("status"));
	}

	private List<Map<String, Object>> myPrices(int orderId) {
		// Ids are compared as strings so numeric and string values in the store match alike; only
		// rows for driver id 0, the id these tests' offers are stored under, count.
		return backend.store.select("orderDriverPrice", x -> String.valueOf(orderId).equals(String.valueOf(x.get("orderId"))) && "0".equals(String.valueOf(x.get("driverId"))));
	}

}
