// Backend stand-in (not the real server): training sites and coaches — recommended coaches, sites near
// the learner, a site's details, coach lists and details with their evaluations, and the learner's
// chosen coach (passenger.trainerID). Reads tables "site", "school", "city", "driver", "evaluation".
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class SitesApi {
	static void register(Backend b) {
		Store s = b.store;
		b.route("getRecommendDriver.faces", r -> {
			List<Map<String, Object>> list = drivers(s, r, x -> true);
			list.sort(Comparator.comparingLong((Map<String, Object> x) -> -num(x, "score")).thenComparingLong(x -> -num(x, "goodPercent")));
			return StartApi.ok("driverList", new ArrayList<>(list.subList(0, Math.min(3, list.size()))));
		});
		b.route("nearSite.faces", r -> {
			String city = r.param("city").replace("市", "");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> row : s.select("site", x -> true)) {
				Map<String, Object> site = StartApi.site(s, row.get("id"));
				Map<String, Object> school = school(site);
				if (city.isEmpty() || String.valueOf(school.get("city")).replace("市", "").equals(city)) list.add(site);
			}
			byDistance(list, r, "latitude", "longitude");
			switch (r.param("sort")) {
			case "price": list.sort(Comparator.comparingLong(x -> num(school(x), "coursePrice"))); break;
			case "stuCount": list.sort(Comparator.comparingLong(x -> -num(school(x), "aveStuCount"))); break;
			case "score": list.sort(Comparator.comparingLong(x -> -num(school(x), "score"))); break;
			default: break;
			}
			return StartApi.ok("siteList", list);
		});
		b.route("getSiteDetail.faces", r -> {
			Map<String, Object> site = StartApi.site(s, r.param("siteId"));
			if (site == null) return Map.of("Result", "该学车点不存在");
			Map<String, Object> plain = new LinkedHashMap<>(site);
			plain.remove("school");
			if (site.get("school") != null) school(site).put("site", plain);
			Map<String, Object> m = StartApi.ok("site", site);
			m.put("driverList", drivers(s, r, x -> StartApi.same(x.get("siteId"), site.get("id"))));
			return m;
		});
		b.route("getDriverList.faces", r -> {
			Map<String, Object> city = s.find("city", "code", r.param("cityId"));
			String subject = r.param("subject"), phone = r.param("phoneNum"), schoolId = r.param("schoolId");
			List<Map<String, Object>> list = drivers(s, r, x -> (schoolId.isEmpty() || StartApi.same(x.get("schoolId"), schoolId))
					&& (phone.isEmpty() || phone.equals(x.get("phoneNum")))
					&& (subject.isEmpty() || x.get("subject") == null || StartApi.same(x.get("subject"), subject))
					&& (city == null || inCity(s, x, city.get("name"))));
			byDistance(list, r, "Latitude", "longitude");
			switch (r.param("sort")) {
			case "price": list.sort(Comparator.comparingLong(x -> num(x, "3".equals(subject) ? "subject3Price" : "subject2Price"))); break;
			case "pass": list.sort(Comparator.comparingLong(x -> -num(x, "passPercent"))); break;
			case "score": list.sort(Comparator.comparingLong(x -> -num(x, "score"))); break;
			default: break;
			}
			return StartApi.ok("driverList", list);
		});
		b.route("getDriverDetail.faces", r -> {
			List<Map<String, Object>> found = drivers(s, r, x -> StartApi.same(x.get("id"), r.param("driverId")));
			if (found.isEmpty()) return Map.of("Result", "该教练不存在");
			Map<String, Object> driver = found.get(0);
			Map<String, Object> school = s.find("school", "id", driver.get("schoolId"));
			Map<String, Object> driverSchool = new LinkedHashMap<>(driver);
			if (school != null) driverSchool.put("schoolName", school.get("name"));
			List<Map<String, Object>> evaluations = new ArrayList<>();
			for (Map<String, Object> e : s.select("evaluation", x -> StartApi.same(x.get("toDriverId"), driver.get("id")))) {
				Map<String, Object> ev = AccountApi.copy(s, e);
				Map<String, Object> p = s.find("passenger", "id", e.get("fromPassengerId"));
				if (p != null) {
					Map<String, Object> from = new LinkedHashMap<>();
					from.put("id", p.get("id"));
					from.put("name", p.get("name"));
					from.put("phoneNum", p.get("phoneNum"));
					ev.put("fromPassenger", from);
				}
				evaluations.add(ev);
			}
			evaluations.sort(Comparator.comparing((Map<String, Object> x) -> String.valueOf(x.get("createTimeStr"))).reversed());
			Map<String, Object> m = StartApi.ok("driver", driver);
			m.put("driverSchool", driverSchool);
			m.put("evaluationList", evaluations);
			return m;
		});
		b.route("updateCollectTrainer.faces", r -> {
			Map<String, Object> p = StartApi.auth(s, r);
			if (p == null) return Map.of("Result", "登录已失效，请重新登录");
			Map<String, Object> d = s.find("driver", "id", r.param("trainerId"));
			if (d == null) return Map.of("Result", "该教练不存在");
			synchronized (s) {
				p.put("trainerID", d.get("id"));
			}
			return Map.of("Result", "OK");
		});
	}

	/** Copies of the coach rows that match, each with its id also as "driverId" and, when the caller sent its position, its distance in metres. */
	private static List<Map<String, Object>> drivers(Store s, Backend.Request r, Predicate<Map<String, Object>> where) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : s.select("driver", where)) {
			Map<String, Object> d = AccountApi.copy(s, row);
			d.put("driverId", d.get("id"));
			double[] at = position(r);
			if (at != null) d.put("distance", Math.round(1000 * distance(at, d, "Latitude", "longitude")));
			list.add(d);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> school(Map<String, Object> site) {
		Object school = site.get("school");
		return school instanceof Map ? (Map<String, Object>) school : new LinkedHashMap<>();
	}

	private static boolean inCity(Store s, Map<String, Object> driver, Object city) {
		Map<String, Object> school = s.find("school", "id", driver.get("schoolId"));
		return school != null && StartApi.same(school.get("city"), city);
	}

	/** Nearest first, when the caller sent its position (latitude, longtitude as the app spells it). */
	private static void byDistance(List<Map<String, Object>> list, Backend.Request r, String latKey, String lngKey) {
		double[] at = position(r);
		if (at != null) list.sort(Comparator.comparingDouble(x -> distance(at, x, latKey, lngKey)));
	}

	private static double[] position(Backend.Request r) {
		try {
			return new double[] {Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longtitude"))};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distance(double[] at, Map<String, Object> row, String latKey, String lngKey) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("latitude", row.get(latKey));
		p.put("longitude", row.get(lngKey));
		return StartApi.distance(at[0], at[1], p);
	}

	private static long num(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}
}
