// Backend stand-in (not the real server): the coach-side order screens that push notices open — orders of
// table "orderDriver" (学车 orderType 1, 陪驾 orderType 2; status 0 open, 1 finished), price offers
// ("orderDriverPrice"), finishing, the coach's evaluations of learners ("evaluation" rows with toPassengerId)
// and the coach's subject prices ("subjectPrice", kept for the phoneNum/password that the screen sends).
package standin;

import static standin.StartApi.now;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PushApi {
	static void register(Backend b) {
		Store s = b.store;
		b.route("getOrderDetail.faces", r -> {
			Map<String, Object> o = s.find("orderDriver", "id", r.param("orderId"));
			return o == null ? Map.of("Result", "订单不存在") : StartApi.ok("orderDetail", order(s, o));
		});
		b.route("getOrderPeiJiaDetail.faces", r -> {
			Map<String, Object> o = s.find("orderDriver", "id", r.param("orderId"));
			if (o == null) return Map.of("Result", "订单不存在");
			Map<String, Object> m = StartApi.ok("orderDetail", order(s, o));
			for (Map<String, Object> p : s.select("orderDriverPrice", x -> StartApi.same(x.get("orderId"), o.get("id"))
					&& StartApi.same(x.get("driverId"), r.param("driverId")))) {
				m.put("orderDriverPrice", AccountApi.copy(s, p));
			}
			return m;
		});
		b.route("saveOrderDriverPrice.faces", r -> {
			Map<String, Object> o = s.find("orderDriver", "id", r.param("orderId"));
			if (o == null) return Map.of("Result", "订单不存在");
			if (!price(r.param("price"))) return Map.of("Result", "请输入正确的报价");
			synchronized (s) {
				if (o.get("orderDriverPriceId") != null || !StartApi.same(o.get("status"), 0)) return msg("USER004");
				if (!s.select("orderDriverPrice", x -> StartApi.same(x.get("orderId"), o.get("id"))
						&& StartApi.same(x.get("driverId"), r.param("driverId"))).isEmpty()) return msg("had_price");
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("orderId", o.get("id"));
				p.put("driverId", r.intParam("driverId", 0));
				p.put("price", r.param("price").trim());
				s.insert("orderDriverPrice", p);
			}
			return Map.of("Result", "OK");
		});
		b.route("updateOrderDriverPrice.faces", r -> {
			Map<String, Object> p = s.find("orderDriverPrice", "id", r.param("orderDriverPriceId"));
			if (p == null || !StartApi.same(p.get("driverId"), r.param("driverId"))) return Map.of("Result", "报价不存在");
			if (!price(r.param("price"))) return Map.of("Result", "请输入正确的报价");
			Map<String, Object> o = s.find("orderDriver", "id", p.get("orderId"));
			synchronized (s) {
				if (o == null || o.get("orderDriverPriceId") != null || !StartApi.same(o.get("status"), 0)) return msg("USER004");
				p.put("price", r.param("price").trim());
			}
			return Map.of("Result", "OK");
		});
		// the coach's form (driverId + an orderDriver id); the learner's form (passengerId) goes to OrdersApi
		b.route("finish_order.faces", r -> {
			if (r.params.containsKey("passengerId")) return OrdersApi.finish(s, r);
			Map<String, Object> o = r.params.containsKey("driverId") ? s.find("orderDriver", "id", r.param("orderId")) : null;
			if (o == null) return Map.of("Result", "订单不存在");
			synchronized (s) {
				if (!StartApi.same(o.get("status"), 0)) return Map.of("Result", "订单已完成");
				o.put("status", 1);
				o.put("finishTimeStr", now());
			}
			return Map.of("Result", "OK");
		});
		b.route("saveEvaluation.faces", r -> {
			Map<String, Object> o = s.find("orderDriver", "id", r.param("orderId"));
			int score = r.intParam("score", 0);
			if (o == null) return Map.of("Result", "订单不存在");
			if (score < 1 || score > 5) return Map.of("Result", "请选择评分");
			synchronized (s) {
				if (!StartApi.same(o.get("status"), 1)) return Map.of("Result", "订单未完成");
				if (o.get("driverEvaluationId") != null) return Map.of("Result", "已评价");
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("fromDriverId", r.intParam("fromDriverId", 0));
				e.put("toPassengerId", o.get("passengerId"));
				e.put("orderDriverId", o.get("id"));
				e.put("score", score);
				e.put("message", r.param("message"));
				e.put("createTimeStr", now());
				o.put("driverEvaluationId", s.insert("evaluation", e).get("id"));
			}
			return Map.of("Result", "OK");
		});
		b.route("getPassengerDetail.faces", r -> {
			Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
			if (p == null) return Map.of("Result", "学员不存在");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> e : evaluations(s, p.get("id"))) list.add(0, AccountApi.copy(s, e));
			Map<String, Object> m = StartApi.ok("evaluationList", list);
			m.put("passenger", passenger(s, p));
			return m;
		});
		b.route("getSubjectPrice.faces", r -> {
			Map<String, Object> p = subjectPrice(s, r);
			return p == null ? Map.of("Result", "OK") : okPrices(s, p);
		});
		b.route("updateSubjectPrice.faces", r -> {
			if (!price(r.param("subject2Price")) || !price(r.param("subject3Price"))) return Map.of("Result", "请输入正确的价格");
			synchronized (s) {
				Map<String, Object> p = subjectPrice(s, r);
				if (p == null) {
					p = new LinkedHashMap<>();
					p.put("phoneNum", r.param("phoneNum"));
					p.put("password", r.param("password"));
					s.insert("subjectPrice", p);
				}
				p.put("subject2Price", r.param("subject2Price").trim());
				p.put("subject3Price", r.param("subject3Price").trim());
				return StartApi.ok("Msg", "价格已保存");
			}
		});
	}

	/** An order as OrderDriver reads it: the row with its learner, course (score = the learner's mean rating) and site. */
	private static Map<String, Object> order(Store s, Map<String, Object> row) {
		Map<String, Object> o = AccountApi.copy(s, row);
		Map<String, Object> p = s.find("passenger", "id", o.get("passengerId"));
		if (p != null) o.put("passenger", passenger(s, p));
		Map<String, Object> c = s.find("course", "id", o.get("courseId"));
		if (c != null) {
			Map<String, Object> course = StartApi.course(s, c);
			List<Map<String, Object>> es = evaluations(s, o.get("passengerId"));
			if (!es.isEmpty()) {
				double sum = 0;
				for (Map<String, Object> e : es) sum += ((Number) e.get("score")).doubleValue();
				course.put("score", Math.round(sum / es.size()));
			}
			o.put("course", course);
		}
		Map<String, Object> site = StartApi.site(s, o.get("siteId"));
		if (site != null) o.put("site", site);
		return o;
	}

	private static List<Map<String, Object>> evaluations(Store s, Object passengerId) {
		return s.select("evaluation", x -> StartApi.same(x.get("toPassengerId"), passengerId));
	}

	private static Map<String, Object> passenger(Store s, Map<String, Object> row) {
		Map<String, Object> p = AccountApi.copy(s, row);
		p.remove("password");
		return p;
	}

	private static Map<String, Object> subjectPrice(Store s, Backend.Request r) {
		List<Map<String, Object>> l = s.select("subjectPrice", x -> StartApi.same(x.get("phoneNum"), r.param("phoneNum"))
				&& StartApi.same(x.get("password"), r.param("password")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static Map<String, Object> okPrices(Store s, Map<String, Object> p) {
		Map<String, Object> m = StartApi.ok("subject2Price", p.get("subject2Price"));
		m.put("subject3Price", p.get("subject3Price"));
		return m;
	}

	private static Map<String, Object> msg(String code) {
		return StartApi.ok("Msg", code);
	}

	private static boolean price(String v) {
		return v.trim().matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(v.trim()) > 0;
	}
}
