// Backend stand-in (not the real server): the learner's orders (table "order": list by status, details, pay,
// cancel, finish), wallet ("account"; its records "accountDetail" with income or outlay), coupons
// ("couponPassenger" status 0 unused / 1 used, of "coupon"), withdrawals ("withdrawRecord", to the learner's
// account of table "withdraw") and recharges ("recharge", credited only when the billing notifies — never here).
package standin;

import static standin.StartApi.auth;
import static standin.StartApi.now;
import static standin.StartApi.result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrdersApi {
	/** Rows per page of the order list (the app's row_per_page). */
	static final int PAGE = 10;

	static void register(Backend b) {
		Store s = b.store;
		b.route("getOrderList.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			List<Map<String, Object>> rows = newestFirst(s.select("order", x -> StartApi.same(x.get("passengerId"), p.get("id"))
					&& StartApi.same(x.get("status"), r.param("status"))));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> o : page(rows, r.intParam("curPage", 1), PAGE)) list.add(order(s, o));
			return StartApi.ok("orderList", list);
		});
		b.route("orderDetail.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			Map<String, Object> o = own(s, p, r.param("orderId"));
			return o == null ? result("订单不存在") : StartApi.ok("order", order(s, o));
		});
		b.route("getPassengerAccount.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			Map<String, Object> m = StartApi.ok("account", account(s, p.get("id")));
			m.put("couponCount", coupons(s, p.get("id"), 0).size());
			return m;
		});
		b.route("getNoUseCoupon.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> cp : coupons(s, p.get("id"), 0)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", cp.get("id"));
				m.put("coupon", s.find("coupon", "id", cp.get("couponId")));
				list.add(m);
			}
			return StartApi.ok("couponList", list);
		});
		b.route("getMyCoupon.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> cp : coupons(s, p.get("id"), "true".equals(r.param("use")) ? 1 : 0)) {
				list.add(s.find("coupon", "id", cp.get("couponId")));
			}
			return StartApi.ok("couponList", list);
		});
		b.route("payOrder.faces", r -> pay(s, r));
		b.route("cancelOrder.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			synchronized (s) {
				Map<String, Object> o = own(s, p, r.param("orderId"));
				if (o == null) return result("订单不存在");
				if (!StartApi.same(o.get("status"), 0) && !StartApi.same(o.get("status"), 1)) return result("订单不能取消");
				o.put("status", 3);
				o.put("cancelReason", r.param("reason"));
				double back = num(o.get("walletPay"));
				if (back > 0) {
					Map<String, Object> a = accountRow(s, p.get("id"));
					a.put("money", money(num(a.get("money")) + back));
					record(s, p.get("id"), "income", back, "订单取消退款 " + o.get("code"));
				}
			}
			return result("OK");
		});
		b.route("getAccountDetail.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			List<Map<String, Object>> rows = newestFirst(s.select("accountDetail", x -> StartApi.same(x.get("passengerId"), p.get("id"))));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> d : page(rows, r.intParam("curPage", 1), r.intParam("pageSize", PAGE))) list.add(AccountApi.copy(s, d));
			return StartApi.ok("accountDetailList", list);
		});
		b.route("passengerWithDraw.faces", r -> {
			Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
			if (p == null) return result("用户不存在");
			List<Map<String, Object>> to = s.select("withdraw", x -> StartApi.same(x.get("passengerId"), p.get("id"))
					&& StartApi.same(x.get("withdrawType"), r.param("withdrawAcountType")));
			if (to.isEmpty()) return result("请先绑定支付宝账户");
			double value = amount(r.param("wallet"));
			if (value <= 0) return result("请输入正确的提现金额");
			synchronized (s) {
				Map<String, Object> a = accountRow(s, p.get("id"));
				if (value > num(a.get("money"))) return result("余额不足");
				a.put("money", money(num(a.get("money")) - value));
				a.put("totalWithdraw", money(num(a.get("totalWithdraw")) + value));
				Map<String, Object> w = new LinkedHashMap<>();
				w.put("passengerId", p.get("id"));
				w.put("withdrawId", to.get(0).get("id"));
				w.put("widthdrawValue", value);
				w.put("withDrawStatusName", "处理中");
				w.put("createTimeStr", now());
				s.insert("withdrawRecord", w);
				record(s, p.get("id"), "outlay", value, "提现到支付宝 " + to.get(0).get("withdrawAcount"));
			}
			return result("OK");
		});
		b.route("getWithDrawList.faces", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> w : newestFirst(s.select("withdrawRecord", x -> StartApi.same(x.get("passengerId"), r.param("passengerId"))))) {
				list.add(AccountApi.copy(s, w));
			}
			return StartApi.ok("accountDetailList", list);
		});
		b.route("saveRecharge.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			double value = amount(r.param("payPrice"));
			if (value <= 0) return result("请输入正确的充值金额");
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("passengerId", p.get("id"));
			c.put("payPrice", value);
			c.put("status", 0);
			c.put("createTimeStr", now());
			s.insert("recharge", c);
			c.put("outTradeNo", "R" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ((Number) c.get("id")).longValue() % 10000));
			return StartApi.ok("outTradeNo", c.get("outTradeNo"));
		});
	}

	/**
	 * Pays an unpaid order: the amount due (the deposit of an enrolment order, else the price) less the coupon; the
	 * wallet part (walletPayPrice, at most the balance) and, with payType A, what the billing took (payPrice) must cover it.
	 */
	private static Map<String, Object> pay(Store s, Backend.Request r) {
		Map<String, Object> p = auth(s, r);
		if (p == null) return result("登录已失效，请重新登录");
		synchronized (s) {
			Map<String, Object> o = own(s, p, r.param("orderId"));
			if (o == null) return result("订单不存在");
			if (!StartApi.same(o.get("status"), 0)) return result("订单已支付或已取消");
			Map<String, Object> cp = null;
			double due = num(o.get(StartApi.same(o.get("subjectId"), 1) ? "deposit" : "price"));
			if (!r.param("couponPassengerId").isEmpty()) {
				cp = s.find("couponPassenger", "id", r.param("couponPassengerId"));
				if (cp == null || !StartApi.same(cp.get("passengerId"), p.get("id")) || !StartApi.same(cp.get("status"), 0)) return result("代金券不可用");
				due = Math.max(0, due - num(s.find("coupon", "id", cp.get("couponId")).get("money")));
			}
			Map<String, Object> a = accountRow(s, p.get("id"));
			double wallet = r.params.containsKey("walletPayPrice") ? amount(r.param("walletPayPrice")) : 0;
			double billing = "A".equals(r.param("payType")) ? Math.max(0, amount(r.param("payPrice"))) : 0;
			if (wallet < 0 || wallet > num(a.get("money"))) return result("余额不足");
			if (wallet + billing < due) return result("支付金额不足");
			wallet = Math.min(wallet, due);
			if (wallet > 0) {
				a.put("money", money(num(a.get("money")) - wallet));
				record(s, p.get("id"), "outlay", wallet, "支付订单 " + o.get("code"));
			}
			if (cp != null) {
				cp.put("status", 1);
				o.put("couponPassengerId", cp.get("id"));
			}
			o.put("walletPay", money(wallet));
			o.put("status", 1);
			o.put("payTime", now());
		}
		return result("OK");
	}

	/** Passenger-side finish_order.faces (PushApi's route hands over calls that name a passengerId): a paid lesson is done, to be evaluated. */
	static Map<String, Object> finish(Store s, Backend.Request r) {
		Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
		if (p == null) return result("用户不存在");
		synchronized (s) {
			Map<String, Object> o = own(s, p, r.param("orderId"));
			if (o == null) return result("订单不存在");
			if (!StartApi.same(o.get("status"), 1)) return result("订单未付款或已结束");
			o.put("status", 2);
			o.put("finishTimeStr", now());
		}
		return result("OK");
	}

	/** An order as OrderDetailsNews reads it: the row with its learner, site, course and coach, and its times as text. */
	private static Map<String, Object> order(Store s, Map<String, Object> row) {
		Map<String, Object> o = AccountApi.copy(s, row);
		Map<String, Object> p = s.find("passenger", "id", o.get("passengerId"));
		if (p != null) {
			Map<String, Object> passenger = AccountApi.copy(s, p);
			passenger.remove("password");
			o.put("passenger", passenger);
		}
		Map<String, Object> site = StartApi.site(s, o.get("siteId"));
		if (site != null) o.put("site", site);
		Map<String, Object> c = s.find("course", "id", o.get("courseId"));
		if (c != null) o.put("course", StartApi.course(s, c));
		Map<String, Object> d = s.find("driver", "id", o.get("driverId"));
		if (d != null) {
			Map<String, Object> driverSchool = AccountApi.copy(s, d);
			driverSchool.put("driverId", d.get("id"));
			o.put("driverSchool", driverSchool);
		}
		if (o.get("bookTime") != null) o.put("bookTimeStr", o.get("bookTime"));
		if (o.get("classPeriod") != null) o.put("classPeriodTime", o.get("classPeriod"));
		return o;
	}

	private static Map<String, Object> own(Store s, Map<String, Object> p, String orderId) {
		Map<String, Object> o = s.find("order", "id", orderId);
		return o != null && StartApi.same(o.get("passengerId"), p.get("id")) ? o : null;
	}

	private static List<Map<String, Object>> coupons(Store s, Object passengerId, int status) {
		return s.select("couponPassenger", x -> StartApi.same(x.get("passengerId"), passengerId) && StartApi.same(x.get("status"), status));
	}

	/** The learner's wallet row, made empty when the learner has none yet. */
	private static Map<String, Object> accountRow(Store s, Object passengerId) {
		synchronized (s) {
			Map<String, Object> a = s.find("account", "passengerId", passengerId);
			if (a != null) return a;
			a = new LinkedHashMap<>();
			a.put("passengerId", passengerId);
			a.put("money", 0);
			a.put("tatalIncome", 0);
			a.put("totalWithdraw", 0);
			return s.insert("account", a);
		}
	}

	private static Map<String, Object> account(Store s, Object passengerId) {
		return AccountApi.copy(s, accountRow(s, passengerId));
	}

	/** A line of the learner's account details: kind "income" or "outlay". */
	private static void record(Store s, Object passengerId, String kind, double value, String remark) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("passengerId", passengerId);
		d.put(kind, money(value));
		d.put("remark", remark);
		d.put("createTimeStr", now());
		s.insert("accountDetail", d);
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		rows.sort(Comparator.comparingDouble((Map<String, Object> x) -> num(x.get("id"))).reversed());
		return rows;
	}

	private static <T> List<T> page(List<T> rows, int curPage, int size) {
		int from = Math.max(0, (curPage - 1) * size);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** A sum of money as sent (yuan, at most two decimals); -1 when it is not one. */
	private static double amount(String v) {
		return v.trim().matches("\\d+(\\.\\d{1,2})?") ? Double.parseDouble(v.trim()) : -1;
	}

	private static double num(Object v) {
		return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(String.valueOf(v));
	}

	/** Money as stored: whole yuan as a whole number, else rounded to the fen. */
	private static Number money(double v) {
		long fen = Math.round(v * 100);
		return fen % 100 == 0 ? (Number) (fen / 100) : (Number) (fen / 100.0);
	}
}
