// Backend stand-in (not the real server): the calls of the app's start and shell (version, class periods,
// the learner's course, cities, pickers, ads, news and FAQ pages, system info) and the file host that
// serves pictures and the app's package from table "file" (and each version's package).
package standin;

import java.util.Date;
import java.text.SimpleDateFormat;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StartApi {
	static final String BASE = "http://203.0.113.10/taxi_passenger/";

	static void register(Backend b) {
		Store s = b.store;
		b.route("newest_version_no.faces", r -> versionInfo(s));
		b.route("getVesion.faces", r -> {
			Map<String, Object> v = versionInfo(s);
			return v.containsKey("Result") ? v : ok("Msg", v);
		});
		b.route("getClassPeriod.faces", r -> ok("classPeriodList", classPeriods(s)));
		b.route("getCourseAndOrder.faces", r -> courseAndOrder(s, r.param("passengerId")));
		b.route("getCity.faces", r -> {
			List<Object> names = new ArrayList<>();
			for (Map<String, Object> c : s.select("city", x -> true)) names.add(c.get("name"));
			return names;
		});
		b.route("getCocahCarType.faces", r -> ok("coachCarTypeList", s.select("coachCarType", x -> true)));
		b.route("getCocahDrivingType.faces", r -> ok("coachDrivingTypeList", s.select("coachDrivingType", x -> true)));
		b.route("getSchool.faces", r -> {
			String city = r.param("city").replace("市", "").trim();
			return s.select("school", x -> city.isEmpty() || String.valueOf(x.get("city")).replace("市", "").equals(city));
		});
		b.route("getSite.faces", r -> sites(s, r));
		b.route("getAdvertList.faces", r -> ok("advertList", s.select("ad", x -> true)));
		b.route("getFaqList.faces", r -> ok("faqList", s.select("faq", x -> true)));
		b.route("getFaqSubList.faces", r -> ok("faqSubList", s.select("faqSub", x -> same(x.get("faqId"), r.param("id")))));
		b.route("newsShow.faces", r -> {
			Map<String, Object> n = s.find("news", "id", r.param("newsId"));
			return n == null ? notFound() : page(n.get("title"), n.get("content"));
		});
		b.route("questionShow.faces", r -> {
			Map<String, Object> q = s.find("faqSub", "id", r.param("id"));
			return q == null ? notFound() : page(q.get("question"), "<p>" + esc(q.get("ansewr")) + "</p>");
		});
		b.route("getSysInfo.faces", r -> sysInfo(s, r.param("newsType")));
		b.route("*", r -> file(s, r.name));
	}

	static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Result", "OK");
		m.put(key, value);
		return m;
	}

	static Map<String, Object> result(String result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Result", result);
		return m;
	}

	/** The learner that the call's phoneNum and password (the stored hash) name; null when they don't match. */
	static Map<String, Object> auth(Store s, Backend.Request r) {
		Map<String, Object> p = s.find("passenger", "phoneNum", r.param("phoneNum"));
		return p != null && same(p.get("password"), r.param("password")) ? p : null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** A site row with its school nested under "site.school", as Site(JSONObject) reads it; null when unknown. */
	static Map<String, Object> site(Store s, Object siteId) {
		Map<String, Object> row = s.find("site", "id", siteId);
		if (row == null) return null;
		Map<String, Object> site;
		synchronized (s) {
			site = new LinkedHashMap<>(row);
		}
		Map<String, Object> school = s.find("school", "id", site.get("schoolId"));
		if (school != null) {
			synchronized (s) {
				site.put("school", new LinkedHashMap<>(school));
			}
		}
		return site;
	}

	/** A course row with its site (and school) nested, as Course(JSONObject) reads it. */
	static Map<String, Object> course(Store s, Map<String, Object> row) {
		Map<String, Object> course;
		synchronized (s) {
			course = new LinkedHashMap<>(row);
		}
		Map<String, Object> site = site(s, course.get("siteId"));
		if (site != null) course.put("site", site);
		return course;
	}

	/** The newest version: the row whose VersionNo, digits only, is the highest (as the splash screen compares them). */
	static Map<String, Object> newestVersion(Store s) {
		Map<String, Object> best = null;
		for (Map<String, Object> v : s.select("version", x -> true)) {
			if (best == null || versionInt(v) >= versionInt(best)) best = v;
		}
		return best;
	}

	private static long versionInt(Map<String, Object> v) {
		String digits = String.valueOf(v.get("VersionNo")).replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	private static Map<String, Object> versionInfo(Store s) throws Exception {
		Map<String, Object> v = newestVersion(s);
		if (v == null) return Map.of("Result", "server_error");
		Backend.Reply pkg = file(s, String.valueOf(v.get("file")));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("VersionNo", v.get("VersionNo"));
		m.put("Introductions", v.get("Introductions"));
		m.put("DownloadHttp", BASE + "download/" + v.get("file"));
		m.put("FileSize", size(pkg.body.length));
		return m;
	}

	private static String size(int bytes) {
		if (bytes < 1024) return bytes + "B";
		if (bytes < 1024 * 1024) return (bytes / 1024) + "K";
		return String.format("%.1fM", bytes / (1024 * 1024.0));
	}

	/** Every period; the day periods (parentId 0) carry their sub-periods under "classPeriodList". */
	private static List<Map<String, Object>> classPeriods(Store s) {
		List<Map<String, Object>> rows = s.select("classPeriod", x -> true);
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (s) {
			for (Map<String, Object> p : rows) {
				Map<String, Object> m = new LinkedHashMap<>(p);
				if (same(p.get("parentId"), 0)) {
					List<Map<String, Object>> subs = new ArrayList<>();
					for (Map<String, Object> c : rows) {
						if (same(c.get("parentId"), p.get("id"))) subs.add(new LinkedHashMap<>(c));
					}
					m.put("classPeriodList", subs);
				}
				out.add(m);
			}
		}
		return out;
	}

	/** The learner's course and enrolment (subject 1) order; "no_data" when there is neither. */
	private static Object courseAndOrder(Store s, String passengerId) {
		List<Map<String, Object>> courses = s.select("course", x -> same(x.get("passengerId"), passengerId));
		List<Map<String, Object>> orders = s.select("order", x -> same(x.get("passengerId"), passengerId)
				&& same(x.get("subjectId"), 1) && !same(x.get("status"), 3));
		if (courses.isEmpty() && orders.isEmpty()) return Backend.Reply.text("text/plain", "no_data");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Result", "OK");
		if (!courses.isEmpty()) m.put("course", course(s, courses.get(courses.size() - 1)));
		if (!orders.isEmpty()) {
			Map<String, Object> o;
			synchronized (s) {
				o = new LinkedHashMap<>(orders.get(orders.size() - 1));
			}
			Map<String, Object> site = site(s, o.get("siteId"));
			if (site != null) o.put("site", site);
			Map<String, Object> c = s.find("course", "id", o.get("courseId"));
			if (c != null) o.put("course", course(s, c));
			m.put("subject1Order", o);
		}
		return m;
	}

	/** The sites of a school with their school nested, nearest first when the caller sends its position. */
	private static Map<String, Object> sites(Store s, Backend.Request r) {
		String schoolId = r.param("schoolId");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : s.select("site", x -> schoolId.isEmpty() || same(x.get("schoolId"), schoolId))) {
			list.add(site(s, row.get("id")));
		}
		try {
			double lat = Double.parseDouble(r.param("latitude"));
			double lng = Double.parseDouble(r.param("longtitude"));
			list.sort(Comparator.comparingDouble(x -> distance(lat, lng, x)));
		} catch (NumberFormatException e) {
			// no position sent: keep the stored order
		}
		return ok("siteList", list);
	}

	/** Distance in km between a point and a row's latitude/longitude. */
	static double distance(double lat, double lng, Map<String, Object> row) {
		double la = Double.parseDouble(String.valueOf(row.get("latitude")));
		double lo = Double.parseDouble(String.valueOf(row.get("longitude")));
		double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(lo - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	/** The customer-service account and the newest news page of the asked type. */
	private static Map<String, Object> sysInfo(Store s, String newsType) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Result", "OK");
		for (Map<String, Object> info : s.select("sysInfo", x -> true)) {
			m.put("passengerId", info.get("passengerId"));
			m.put("phoneNum", info.get("phoneNum"));
		}
		long newest = 0;
		for (Map<String, Object> n : s.select("news", x -> same(x.get("newsType"), newsType))) {
			newest = Math.max(newest, Long.parseLong(String.valueOf(n.get("id"))));
		}
		if (newest > 0) m.put("newsId", String.valueOf(newest));
		return m;
	}

	private static Backend.Reply page(Object title, Object body) {
		return Backend.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static Backend.Reply notFound() {
		Backend.Reply p = page("页面不存在", "");
		return new Backend.Reply(404, p.type, p.body);
	}

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The file host: a row of table "file" by name (stored bytes under "data", a solid picture of "color",
	 * or "text"), else the package of a version whose "file" is that name; 404 otherwise.
	 */
	static Backend.Reply file(Store s, String name) throws Exception {
		Map<String, Object> f = s.find("file", "name", name);
		if (f != null) {
			String type = String.valueOf(f.getOrDefault("type", "application/octet-stream"));
			if (f.get("data") instanceof byte[]) return new Backend.Reply(200, type, (byte[]) f.get("data"));
			if (f.get("color") != null) return new Backend.Reply(200, type, png(String.valueOf(f.get("color")), 8, 8));
			return new Backend.Reply(200, type, String.valueOf(f.get("text")).getBytes(StandardCharsets.UTF_8));
		}
		Map<String, Object> v = s.find("version", "file", name);
		if (v != null) {
			// An Android package is a ZIP archive, but this body is plain UTF-8 text sent under
			// the package MIME type, so the app cannot install what it downloads here, and the
			// FileSize that versionInfo reports is this text's length.
			String text = "stand-in package of the passenger app, version " + v.get("VersionNo") + "\n" + v.get("Introductions") + "\n";
			return new Backend.Reply(200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
		}
		Backend.log("no file " + name + " -> 404");
		return new Backend.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A solid RGB PNG of the given hex colour. */
	static byte[] png(String rgb, int w, int h) throws Exception {
		int c = Integer.parseInt(rgb, 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.write(n >>> 24);
		out.write(n >>> 16);
		out.write(n >>> 8);
		out.write(n);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write((int) (v >>> 24));
		out.write((int) (v >>> 16));
		out.write((int) (v >>> 8));
		out.write((int) v);
	}
}
