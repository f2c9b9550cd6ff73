// Backend stand-in (not the real server): enrolment and booking lessons — the ¥1 promotion order, the
// learner's course (table "course"), the enrolment (subject 1) order priced from the site's school, a
// coach's weekly work calendar ("driverWorkDay") and lesson orders priced from the coach (table "order").
package standin;

import static standin.StartApi.auth;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EnrolApi {
	/** What the promotion asks for: a ¥1 deposit. */
	static final int PROMOTION_DEPOSIT = 1;

	static void register(Backend b) {
		Store s = b.store;
		b.route("PromotionOrder.faces", r -> promotionOrder(s, r));
		b.route("saveOrUpdateCourse.faces", r -> saveCourse(s, r));
		b.route("updateCourseOneOrder.faces", r -> enrol(s, r));
		b.route("getDriverWorkDay.faces", r -> {
			Map<String, Object> d = s.find("driver", "id", r.param("driverId"));
			if (d == null) return Map.of("Result", "该教练不存在");
			// 35 cells in the calendar's order: periods 1..5, each Monday..Sunday
			List<Map<String, Object>> days = new ArrayList<>();
			for (int period = 1; period <= 5; period++) {
				for (int weekday = 1; weekday <= 7; weekday++) {
					days.add(Map.of("classPeriodId", works(s, d.get("id"), weekday, period) ? period : 0));
				}
			}
			return StartApi.ok("dayList", days);
		});
		b.route("newOrder.faces", r -> newOrder(s, r));
	}

	/** The learner's unpaid promotion order (made once), or a refusal when the learner already has a paid one. */
	private static Map<String, Object> promotionOrder(Store s, Backend.Request r) {
		Map<String, Object> p = auth(s, r);
		if (p == null) return Map.of("Result", "登录已失效，请重新登录");
		synchronized (s) {
			Map<String, Object> o = null;
			for (Map<String, Object> x : s.select("order", x -> StartApi.same(x.get("passengerId"), p.get("id"))
					&& StartApi.same(x.get("subjectId"), 1) && !StartApi.same(x.get("status"), 3))) {
				o = x;
			}
			if (o != null && !StartApi.same(o.get("status"), 0)) return Map.of("Result", "您已经报名");
			if (o == null) {
				o = new LinkedHashMap<>();
				o.put("passengerId", p.get("id"));
				o.put("subjectId", 1);
				o.put("orderType", 1);
				o.put("status", 0);
				o.put("price", 0);
				o.put("deposit", PROMOTION_DEPOSIT);
				insert(s, o);
			}
			return StartApi.ok("order", new LinkedHashMap<>(o));
		}
	}

	/** Stores the learner's course (one per learner: a second call updates it). */
	private static Map<String, Object> saveCourse(Store s, Backend.Request r) {
		Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
		if (p == null) return Map.of("Result", "请先登录");
		String name = r.param("name").trim(), phone = r.param("phoneNum"), id = r.param("identityCard").toUpperCase();
		if (name.isEmpty()) return Map.of("Result", "请输入姓名");
		if (!phone.matches("\\d{11}")) return Map.of("Result", "请输入正确的手机号码");
		if (!id.matches("\\d{17}[\\dX]")) return Map.of("Result", "请输入正确的身份证号");
		if (s.find("site", "id", r.param("siteId")) == null) return Map.of("Result", "请选择学车场地");
		synchronized (s) {
			if (!s.select("course", x -> id.equals(x.get("identityCard")) && !StartApi.same(x.get("passengerId"), p.get("id"))).isEmpty()) {
				return Map.of("Result", "该身份证号已报名");
			}
			Map<String, Object> c = s.find("course", "passengerId", p.get("id"));
			if (c == null) c = s.insert("course", new LinkedHashMap<>(Map.of("passengerId", p.get("id"))));
			c.put("name", name);
			c.put("phoneNum", phone);
			c.put("identityCard", id);
			c.put("drivingType", "1".equals(r.param("drivingType")) ? 1 : 2);
			c.put("siteId", Long.parseLong(r.param("siteId")));
			return StartApi.ok("course", StartApi.course(s, c));
		}
	}

	/** Turns the paid promotion order into the enrolment at the site: the course, and the school's course price. */
	private static Map<String, Object> enrol(Store s, Backend.Request r) {
		Map<String, Object> p = auth(s, r);
		if (p == null) return Map.of("Result", "登录已失效，请重新登录");
		Map<String, Object> site = s.find("site", "id", r.param("siteId"));
		Map<String, Object> school = site == null ? null : s.find("school", "id", site.get("schoolId"));
		if (school == null) return Map.of("Result", "请选择学车场地");
		synchronized (s) {
			Map<String, Object> o = s.find("order", "id", r.param("orderId"));
			Map<String, Object> c = s.find("course", "id", r.param("courseId"));
			if (o == null || !StartApi.same(o.get("passengerId"), p.get("id")) || !StartApi.same(o.get("subjectId"), 1)
					|| StartApi.same(o.get("status"), 3)) return Map.of("Result", "订单不存在");
			if (c == null || !StartApi.same(c.get("passengerId"), p.get("id"))) return Map.of("Result", "请先填写报名信息");
			if (StartApi.same(o.get("status"), 0)) return Map.of("Result", "请先支付定金");
			if (!StartApi.same(o.get("price"), 0)) return Map.of("Result", "您已经报名");
			o.put("courseId", c.get("id"));
			o.put("drivingType", c.get("drivingType"));
			o.put("schoolId", school.get("id"));
			o.put("siteId", site.get("id"));
			o.put("price", school.get("coursePrice"));
			return StartApi.ok("orderId", String.valueOf(o.get("id")));
		}
	}

	/** A lesson with the coach on a day and some of one period's class periods, priced per period from the coach. */
	private static Map<String, Object> newOrder(Store s, Backend.Request r) {
		Map<String, Object> p = auth(s, r);
		if (p == null) return Map.of("Result", "登录已失效，请重新登录");
		Map<String, Object> d = s.find("driver", "id", r.param("driverId"));
		Map<String, Object> c = s.find("course", "id", r.param("courseId"));
		int subject = r.intParam("subjectId", 0);
		if (d == null) return Map.of("Result", "该教练不存在");
		if (c == null || !StartApi.same(c.get("passengerId"), p.get("id"))) return Map.of("Result", "请先报名");
		if (subject != 2 && subject != 3) return Map.of("Result", "请选择科目");
		if (s.find("site", "id", r.param("siteId")) == null) return Map.of("Result", "训练场不存在");
		LocalDate day;
		try {
			day = LocalDate.parse(r.param("bookTime"), DateTimeFormatter.ofPattern("yyyy-M-d"));
		} catch (RuntimeException e) {
			return Map.of("Result", "请选择预约时间");
		}
		List<String> periods = Arrays.asList(r.param("classPeriod").split(","));
		Object parent = null;
		for (String id : periods) {
			Map<String, Object> cp = s.find("classPeriod", "id", id.trim());
			if (cp == null) return Map.of("Result", "请选择时间段");
			Object top = StartApi.same(cp.get("parentId"), 0) ? cp.get("id") : cp.get("parentId");
			if (parent != null && !StartApi.same(parent, top)) return Map.of("Result", "请选择同一时段的时间");
			parent = top;
		}
		if (!works(s, d.get("id"), day.getDayOfWeek().getValue(), Integer.parseInt(String.valueOf(parent)))) {
			return Map.of("Result", "教练该时段不上班");
		}
		long each = ((Number) d.getOrDefault(subject == 3 ? "subject3Price" : "subject2Price", d.get("xuechePrice"))).longValue();
		synchronized (s) {
			for (Map<String, Object> o : s.select("order", x -> StartApi.same(x.get("driverId"), d.get("id"))
					&& day.toString().equals(x.get("bookTime")) && !StartApi.same(x.get("status"), 3))) {
				for (String id : String.valueOf(o.get("classPeriod")).split(",")) {
					if (periods.contains(id.trim())) return Map.of("Result", "该时段已被预约");
				}
			}
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("passengerId", p.get("id"));
			o.put("subjectId", subject);
			o.put("orderType", 2);
			o.put("drivingType", c.get("drivingType"));
			o.put("status", 0);
			o.put("price", each * periods.size());
			o.put("courseId", c.get("id"));
			o.put("schoolId", d.get("schoolId"));
			o.put("siteId", Long.parseLong(r.param("siteId")));
			o.put("driverId", d.get("id"));
			o.put("classPeriod", String.join(",", periods));
			o.put("bookTime", day.toString());
			insert(s, o);
			return StartApi.ok("orderId", String.valueOf(o.get("id")));
		}
	}

	/** Whether the coach works on the weekday (1 Monday .. 7 Sunday) in the day period (1..5). */
	private static boolean works(Store s, Object driverId, int weekday, int period) {
		return !s.select("driverWorkDay", x -> StartApi.same(x.get("driverId"), driverId) && StartApi.same(x.get("weekday"), weekday)
				&& StartApi.same(x.get("classPeriodId"), period)).isEmpty();
	}

	/** Stores a new order with its id, code (P + date + id) and creation time. */
	private static void insert(Store s, Map<String, Object> o) {
		LocalDateTime now = LocalDateTime.now();
		o.put("createTimeStr", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		s.insert("order", o);
		o.put("code", String.format("P%s%04d", now.format(DateTimeFormatter.BASIC_ISO_DATE), ((Number) o.get("id")).longValue() % 10000));
	}
}
