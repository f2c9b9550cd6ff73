// Backend stand-in (not the real server): exam plans and exam bookings (tables "schoolExamPlan",
// "schoolExamPlanItem", "exam"), the learner's latest order, and the SOAP study-hours service "CommServer"
// that answers a learner's enrolment and hours by ID number from the stored course, lessons ("order"),
// exam bookings and the school's classroom/simulator records ("studyHours").
package standin;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ExamsApi {
	static void register(Backend b) {
		Store s = b.store;
		b.route("getWorkPlan.faces", r -> workPlan(s, r));
		b.route("saveExam.faces", r -> saveExam(s, r));
		b.route("getExamList.faces", r -> {
			Map<String, Object> p = s.find("passenger", "phoneNum", r.param("phoneNum"));
			if (p == null || !StartApi.same(p.get("password"), r.param("password").toLowerCase())) return Map.of("Result", "手机号或密码错误");
			List<Map<String, Object>> list = new ArrayList<>();
			String today = LocalDate.now().toString();
			for (Map<String, Object> e : s.select("exam", x -> StartApi.same(x.get("passengerId"), p.get("id")))) {
				Map<String, Object> m = copy(s, e);
				m.put("examTimeStr", m.get("examTime"));
				m.put("status", String.valueOf(m.get("examTime")).compareTo(today) < 0 ? 2 : 1);
				list.add(0, m);
			}
			return StartApi.ok("examList", list);
		});
		b.route("getNewsOrder.faces", r -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Result", "OK");
			List<Map<String, Object>> orders = s.select("order", x -> StartApi.same(x.get("passengerId"), r.param("passengerId"))
					&& !StartApi.same(x.get("status"), 3));
			if (!orders.isEmpty()) {
				Map<String, Object> o = copy(s, orders.get(orders.size() - 1));
				o.putIfAbsent("bookTimeStr", o.getOrDefault("bookTime", o.get("createTimeStr")));
				m.put("orderDriver", o);
			}
			return m;
		});
		b.route("CommServer", r -> commServer(s, new String(r.body, StandardCharsets.UTF_8)));
	}

	/** The school of the site and its plan days for the subject and month. */
	private static Map<String, Object> workPlan(Store s, Backend.Request r) {
		Map<String, Object> site = StartApi.site(s, r.param("siteId"));
		if (site == null || site.get("school") == null) return Map.of("Result", "训练场不存在");
		Object schoolId = site.get("schoolId");
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> plan : s.select("schoolExamPlan", x -> StartApi.same(x.get("schoolId"), schoolId)
				&& StartApi.same(x.get("subjectId"), r.param("subjectId")) && StartApi.same(x.get("year"), r.param("year"))
				&& StartApi.same(x.get("month"), r.param("month")))) {
			for (Map<String, Object> i : s.select("schoolExamPlanItem", x -> StartApi.same(x.get("schoolExamPlanId"), plan.get("id")))) {
				items.add(copy(s, i));
			}
		}
		Map<String, Object> m = StartApi.ok("school", site.get("school"));
		m.put("itemList", items);
		return m;
	}

	/** Books the learner on a plan day of the site's school that still has places, and takes one place. */
	private static Map<String, Object> saveExam(Store s, Backend.Request r) {
		Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
		Map<String, Object> site = s.find("site", "id", r.param("siteId"));
		int subject = r.intParam("subjectId", 0);
		if (p == null) return Map.of("Result", "请先登录");
		if (site == null) return Map.of("Result", "训练场不存在");
		if (subject < 1 || subject > 4) return Map.of("Result", "请选择考试科目");
		String day = r.param("examTime");
		synchronized (s) {
			Map<String, Object> item = null;
			for (Map<String, Object> plan : s.select("schoolExamPlan", x -> StartApi.same(x.get("schoolId"), site.get("schoolId"))
					&& StartApi.same(x.get("subjectId"), subject))) {
				for (Map<String, Object> i : s.select("schoolExamPlanItem", x -> StartApi.same(x.get("schoolExamPlanId"), plan.get("id"))
						&& StartApi.same(x.get("planDateStr"), day))) {
					item = i;
				}
			}
			if (item == null) return Map.of("Result", "该日没有本科目的考试安排");
			long had = ((Number) item.get("hadCount")).longValue();
			if (had >= ((Number) item.get("planCount")).longValue()) return Map.of("Result", "该日考试名额已满");
			item.put("hadCount", had + 1);
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("passengerId", p.get("id"));
			e.put("name", r.param("name"));
			e.put("identityCard", r.param("identityCard"));
			e.put("subjectId", subject);
			e.put("siteId", site.get("id"));
			e.put("examTime", day);
			e.put("examAddress", site.get("address"));
			e.put("createTimeStr", StartApi.now());
			s.insert("exam", e);
		}
		return Map.of("Result", "OK");
	}

	/** The SOAP service: reads the ID number from the comInput document and answers its output document. */
	private static Backend.Reply commServer(Store s, String envelope) {
		Matcher call = Pattern.compile("<(?:\\w+:)?(\\w+)[^>]*?xmlns(?::\\w+)?=\"([^\"]*)\"[^>]*>\\s*<comInput[^>]*>(.*?)</comInput>", Pattern.DOTALL).matcher(envelope);
		if (!call.find()) {
			return soap(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no comInput</faultstring></soap:Fault>");
		}
		String input = unescape(call.group(3));
		Matcher card = Pattern.compile("<CARDNO>(.*?)</CARDNO>", Pattern.DOTALL).matcher(input);
		String cardNo = card.find() ? unescape(card.group(1)).trim() : "";
		String output;
		Map<String, Object> info = input.contains("<action>ws.out.hour.GetStuDAO,getStuInfo</action>") ? studyInfo(s, cardNo) : null;
		if (info == null) {
			output = "<output><head><retCode>1</retCode><retDesc>" + (cardNo.isEmpty() ? "身份证号不能为空" : "未查询到该学员信息")
					+ "</retDesc></head><body></body></output>";
		} else {
			output = "<output><head><retCode>0</retCode><retDesc>查询成功</retDesc></head><body><retValue>"
					+ escape(Json.write(List.of(info))) + "</retValue></body></output>";
		}
		String method = call.group(1);
		return soap(200, "<ns1:" + method + "Response xmlns:ns1=\"" + call.group(2) + "\"><" + method + "Return>"
				+ escape(output) + "</" + method + "Return></ns1:" + method + "Response>");
	}

	/** The learner's record: the newest course with that ID, its school, lessons done, hours and exam submissions; null when unknown. */
	private static Map<String, Object> studyInfo(Store s, String cardNo) {
		List<Map<String, Object>> courses = s.select("course", x -> StartApi.same(x.get("identityCard"), cardNo));
		if (courses.isEmpty()) return null;
		Map<String, Object> c = StartApi.course(s, courses.get(courses.size() - 1));
		Object pid = c.get("passengerId");
		Map<String, Object> m = new LinkedHashMap<>();
		Object school = c.get("site") == null ? null : ((Map<?, ?>) c.get("site")).get("school");
		if (school != null) m.put("EPNAME", ((Map<?, ?>) school).get("name"));
		m.put("CUSID", c.get("id"));
		m.put("NAME", c.get("name"));
		m.put("CARDNO", cardNo);
		m.put("PHONE", c.get("phoneNum"));
		m.put("PERDRITYPE", StartApi.same(c.get("drivingType"), 1) ? "C1" : "C2");
		for (Map<String, Object> o : s.select("order", x -> StartApi.same(x.get("passengerId"), pid) && StartApi.same(x.get("subjectId"), 1))) {
			if (o.get("payTime") != null && !StartApi.same(o.get("status"), 3)) m.put("ADMISSIONDATE", String.valueOf(o.get("payTime")).split(" ")[0]);
		}
		m.put("THEORYHOURS", hours(s, cardNo, "theory", 1));
		m.put("THEORYHOURS2", hours(s, cardNo, "theory", 2));
		m.put("THEORYHOURS3", hours(s, cardNo, "theory", 3));
		m.put("SIMULATORHOURS2", hours(s, cardNo, "simulator", 2));
		m.put("SIMULATORHOURS3", hours(s, cardNo, "simulator", 3));
		m.put("TRAINING2", lessonHours(s, pid, 2));
		m.put("TRAINING3", lessonHours(s, pid, 3));
		// enrolled, then "submitted" for the subject of the newest exam booking (subjects 1-3)
		int status = 1;
		for (Map<String, Object> e : s.select("exam", x -> StartApi.same(x.get("passengerId"), pid))) {
			int subject = Math.min(3, Integer.parseInt(String.valueOf(e.get("subjectId"))));
			status = 2 + 3 * (subject - 1);
		}
		m.put("GOVSTATUS", status);
		return m;
	}

	/** Classroom or simulator hours that the school recorded for the ID and subject. */
	private static String hours(Store s, String cardNo, String kind, int subject) {
		long sum = 0;
		for (Map<String, Object> h : s.select("studyHours", x -> StartApi.same(x.get("identityCard"), cardNo)
				&& StartApi.same(x.get("kind"), kind) && StartApi.same(x.get("subjectId"), subject))) {
			sum += ((Number) h.get("hours")).longValue();
		}
		return String.valueOf(sum);
	}

	/** Hours of the learner's lessons of the subject that took place (awaiting evaluation or finished): their class periods' lengths. */
	private static String lessonHours(Store s, Object passengerId, int subject) {
		long minutes = 0;
		for (Map<String, Object> o : s.select("order", x -> StartApi.same(x.get("passengerId"), passengerId)
				&& StartApi.same(x.get("subjectId"), subject) && (StartApi.same(x.get("status"), 2) || StartApi.same(x.get("status"), 4)))) {
			for (String id : String.valueOf(o.get("classPeriod")).split(",")) {
				Map<String, Object> cp = s.find("classPeriod", "id", id.trim());
				if (cp != null) {
					minutes += Duration.between(LocalTime.parse(String.valueOf(cp.get("startTime"))),
							LocalTime.parse(String.valueOf(cp.get("endTime")))).toMinutes();
				}
			}
		}
		return String.valueOf(minutes / 60);
	}

	private static Map<String, Object> copy(Store s, Map<String, Object> row) {
		synchronized (s) {
			return new LinkedHashMap<>(row);
		}
	}

	private static Backend.Reply soap(int status, String body) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
		return new Backend.Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
