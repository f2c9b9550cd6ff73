/*
 * Robolectric tests of the home screen, the training-site picker in list and map modes, and the
 * coach lists, details, evaluations and choice of coach, run at a tall screen height so that more
 * list rows are laid out for text searches. Tests sign in either as a new learner or as the seeded
 * enrolled learner, whose course must load before course-dependent screens are used. assertInOrder
 * checks that texts appear in a given order. row climbs from a text to its list or grid row for
 * clicks, dialogText and dialogEnter work on the app's question dialogs, and markers finds the
 * map's marker views by their tags.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalletia.peijia.passenger.user.EnrolledCourse;
import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.Login;
import com.dalletia.peijia.passenger.user.PromotionPage;
import com.dalletia.peijia.passenger.user.SchoolDetails;
import com.dalletia.peijia.passenger.user.SelectSiteCenter;
import com.dalletia.peijia.passenger.user.ShowLocationByMap;
import com.dalletia.peijia.passenger.user.TimeTraining;
import com.dalletia.peijia.passenger.user.TrainerDetails;
import com.dalletia.peijia.passenger.user.TrainerEvaluationList;
import com.dalletia.peijia.passenger.user.TrainerHome;
import com.dalletia.peijia.passenger.user.Trainerlist;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home, training sites and coaches. */
@Config(qualifiers = "h1600dp")
public class SitesTest extends AppTest {
	/** The seeded learner with a course at site 1 (school 1), a paid enrolment order and coach 1 chosen. */
	static final String ENROLLED = "13800000002", ENROLLED_PASSWORD = "888888";
	/** The location stand-in's default fix. */
	static final double LAT = 26.5783, LNG = 106.7135;

	@Test
	public void homeAsksForLoginFirst() throws Exception {
		ActivityMain main = launchMain();
		waitFor("the Login screen", () -> shown(main) instanceof Login);
		// onKeyDown is called directly on the activity so that its own back-key handling runs.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		View home = shown(main).getView();
		for (int tile : new int[] {R.id.enrolledCourseLayout, R.id.jishipeixunlayout, R.id.peilianLayout, R.id.examLayout, R.id.xuexiLv, R.id.luntanLv}) {
			click(home.findViewById(tile));
			assertEquals("请先登录", lastToast());
			assertTrue(shown(main) instanceof Login);
			main.onBackPressed();
			idle();
		}
	}

	@Test
	public void homeForNewLearner() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View home = shown(main).getView();
		waitFor("the recommended coaches", () -> texts(home).contains("李红梅"));
		// Recommended coaches must appear in this order, and a coach not recommended must be
		// absent.
		assertInOrder(texts(home), "理想教练", "王建国\n12年驾龄", "陈静\n10年驾龄", "李红梅\n8年驾龄");
		assertFalse(texts(home).contains("张伟"));

		// the carousel turns to the next ad every 3 seconds
		ViewPager ads = (ViewPager) home.findViewById(R.id.viewPager);
		waitFor("the ads", () -> ads.getAdapter().getCount() == 3);
		String[] intros = {"报名学车：1元送720元", "计时培训：按课时付费，随到随学", "考试预约：在线查看考试计划"};
		// The first 3 seconds let the carousel advance once so the current item is known; the
		// expected page is the next one modulo 3, e.g. current 2 gives 0, and 3 more seconds must
		// land there with that ad's intro text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int page = (ads.getCurrentItem() + 1) % 3;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(page, ads.getCurrentItem());
		assertEquals(intros[page], text(home, R.id.tv_intro));

		// This tile only toasts and leaves Home in place.
		click(home.findViewById(R.id.peilianLayout));
		assertEquals("暂未开放", lastToast());
		assertTrue(shown(main) instanceof Home);

		// no course yet: coaches and lessons ask for enrolment first, and enrolment starts at the promotion
		click(row(home, "王建国"));
		// dialogText reads the question of the latest alert dialog, here the enrolment prompt
		// raised by clicking the coach row.
		assertTrue(dialogText().startsWith("在选择教练进行培训前需要先进行报名"));
		click(home.findViewById(R.id.jishipeixunlayout));
		// The lessons tile raises the same prompt, and confirming it opens the promotion page.
		dialogEnter();
		assertTrue(shown(main) instanceof PromotionPage);
		main.onBackPressed();
		idle();
		click(home.findViewById(R.id.enrolledCourseLayout));
		assertTrue(shown(main) instanceof PromotionPage);
	}

	@Test
	public void homeForEnrolledLearner() throws Exception {
		ActivityMain main = loginEnrolled();
		View home = shown(main).getView();
		click(home.findViewById(R.id.enrolledCourseLayout));
		assertTrue(dialogText().startsWith("您已经报名"));
		dialogEnter();
		assertTrue(shown(main) instanceof TimeTraining);
		main.onBackPressed();
		idle();
		waitFor("the recommended coaches", () -> texts(home).contains("陈静"));
		click(row(home, "陈静"));
		TrainerDetails td = (TrainerDetails) shown(main);
		waitFor("the coach", () -> "陈静".equals(text(td.getView(), R.id.schoolNameTv)));
		assertEquals("贵州黔城驾校", text(td.getView(), R.id.placeTv));
	}

	@Test
	public void pickSiteFromList() throws Exception {
		SelectSiteCenter center = openSitePicker();
		View v = center.getView();
		waitFor("the sites", () -> texts(v).contains("黔城观山湖训练场"));
		assertInOrder(texts(v), "顺达花果园训练场", "黔城南明训练场", "顺达小河训练场", "黔城观山湖训练场");
		assertFalse("another city's site", texts(v).contains("通达汇川训练场"));
		// Each row shows pass rate, price and the total-fee range in that order.
		assertInOrder(texts(row(v, "顺达花果园训练场")), "92%", "￥1800", "学车总费用：3800元~4600元");

		click(v.findViewById(R.id.priceSortTv));
		waitFor("the cheapest first", () -> texts(v).indexOf("顺达花果园训练场") > texts(v).indexOf("黔城观山湖训练场"));
		assertInOrder(texts(v), "黔城南明训练场", "黔城观山湖训练场", "顺达花果园训练场", "顺达小河训练场");
		click(v.findViewById(R.id.volumeSortTv));
		waitFor("the most learners first", () -> texts(v).indexOf("顺达小河训练场") < texts(v).indexOf("黔城南明训练场"));
		assertInOrder(texts(v), "顺达花果园训练场", "顺达小河训练场", "黔城南明训练场", "黔城观山湖训练场");

		ActivityMain main = (ActivityMain) center.getActivity();
		click(row(v, "顺达花果园训练场"));
		SchoolDetails sd = (SchoolDetails) shown(main);
		View d = sd.getView();
		waitFor("the site", () -> texts(d).contains("李红梅"));
		assertInOrder(texts(d), "顺达花果园训练场", "南明区花果园大街8号", "学车总费用：3800元~4600元(点击查看)", "王建国", "李红梅", "选择该学车点");
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewPager)).getAdapter().getCount());
		// Choosing the site closes the picker and returns to the enrolment form with the site's
		// name filled in.
		click(d.findViewById(R.id.btn_submit));
		assertSite(main, "顺达花果园训练场");
	}

	@Test
	public void pickSiteOnMap() throws Exception {
		SelectSiteCenter center = openSitePicker();
		ActivityMain main = (ActivityMain) center.getActivity();
		View v = center.getView();
		// a site's address opens the map centred on that site
		waitFor("the sites", () -> withText(v, "贵阳市观山湖区林城东路") != null);
		click(withText(v, "贵阳市观山湖区林城东路"));
		ShowLocationByMap show = (ShowLocationByMap) shown(main);
		idle();
		MapStatus at = ((MapView) show.getView().findViewById(R.id.onDutybmapsView)).getMap().getMapStatus();
		assertEquals(26.6105, at.target.latitude, 1e-6);
		assertEquals(106.6512, at.target.longitude, 1e-6);
		main.onBackPressed();
		idle();

		// Map mode relabels the switch for going back to the list and places one marker per site,
		// 4 here.
		click(v.findViewById(R.id.mode_switch_tv));
		assertEquals("切换列表", text(v, R.id.mode_switch_tv));
		MapView map = (MapView) v.findViewById(R.id.onDutybmapsView);
		waitFor("the markers", () -> markers(map).size() == 4);
		MapStatus status = map.getMap().getMapStatus();
		// Before any marker is used, the camera is moved to the learner's location, LAT and LNG,
		// at zoom 7.
		assertEquals("the map moved to the learner's fix", 7f, status.zoom, 0);
		assertEquals(LAT, status.target.latitude, 1e-6);
		assertEquals(LNG, status.target.longitude, 1e-6);
		View marker = null;
		// Markers are matched by content description, which starts with the site name and then the
		// address; if none matches, marker stays null and the click fails.
		for (View m : markers(map)) {
			if (m.getContentDescription().toString().startsWith("黔城观山湖训练场 贵阳市观山湖区林城东路")) marker = m;
		}
		click(marker);
		View d = shown(main).getView();
		waitFor("the site", () -> texts(d).contains("观山湖区长岭北路66号"));
		click(d.findViewById(R.id.btn_submit));
		assertSite(main, "黔城观山湖训练场");
	}

	@Test
	public void coachesSortsDetailsAndEvaluations() throws Exception {
		ActivityMain main = loginEnrolled();
		click(shown(main).getView().findViewById(R.id.jishipeixunlayout));
		View v = shown(main).getView();
		waitFor("the coaches", () -> texts(v).contains("张伟"));
		assertInOrder(texts(v), "张伟", "110元/学时(半小时)", "王建国", "120元/学时(半小时)");
		assertFalse("a subject-3 coach", texts(v).contains("李红梅"));
		click(v.findViewById(R.id.scoreSortTv));
		waitFor("the best first", () -> texts(v).indexOf("王建国") < texts(v).indexOf("张伟"));
		click(v.findViewById(R.id.courseTowTv));
		assertInOrder(texts(v), "王建国", "150元/学时(半小时)", "张伟", "140元/学时(半小时)");
		click(v.findViewById(R.id.priceSortTv));
		waitFor("subject 3's coaches", () -> texts(v).contains("李红梅") && !texts(v).contains("张伟"));

		click(row(v, "李红梅"));
		View d = shown(main).getView();
		waitFor("the coach", () -> "李红梅".equals(text(d, R.id.schoolNameTv)));
		// The details show evaluation count, pass rate, deal count, both subject prices, school
		// and tags in this order.
		assertInOrder(texts(d), "22人评", "一次通过率90%", "成交量38笔", "科目二：130元/小时", "科目三：150元/小时", "贵阳顺达驾校", "讲解清楚", "态度温和", "预约学车");
		click(d.findViewById(R.id.evaluationLv));
		assertTrue(shown(main) instanceof TrainerEvaluationList);
		View e = shown(main).getView();
		waitFor("the evaluations", () -> texts(e).contains("路考要点讲得清楚"));
		assertInOrder(texts(e), "小xx", "2026-12-05 16:00:00", "路考要点讲得清楚", "匿名", "2026-11-28 09:40:00", "准时，就是周末不好约");
		assertFalse("another coach's", texts(e).contains("倒车入库"));
	}

	@Test
	public void chooseMyCoach() throws Exception {
		ActivityMain main = loginEnrolled();
		click(main.findViewById(R.id.trainer_rb));
		View home = shown(main).getView();
		waitFor("the chosen coach", () -> "王建国".equals(text(home, R.id.trainer_name_tv)));
		assertInOrder(texts(home), "王建国", "5", "12年驾龄", "120元/学时", "31", "98%", "95%");

		click(home.findViewById(R.id.trainerListTv));
		assertTrue(shown(main) instanceof Trainerlist);
		View list = shown(main).getView();
		waitFor("the coaches", () -> texts(list).contains("张伟"));
		click(row(list, "张伟"));
		View d = shown(main).getView();
		waitFor("the coach", () -> "张伟".equals(text(d, R.id.schoolNameTv)));
		assertEquals("选择", text(d, R.id.btn_submit));

		// the password was changed elsewhere: the server refuses and nothing changes
		Map<String, Object> learner = backend.store.find("passenger", "phoneNum", ENROLLED);
		// A wrong stored password makes the server refuse the select with the expired-login toast;
		// trainerID stays 1, and the original password is put back before the retry.
		Object password = learner.put("password", "0");
		click(d.findViewById(R.id.btn_submit));
		waitFor("the refusal", () -> "登录已失效，请重新登录".equals(lastToast()));
		// The store holds the id as a long, so the expected value is 1L.
		assertEquals(1L, learner.get("trainerID"));
		learner.put("password", password);

		click(d.findViewById(R.id.btn_submit));
		waitFor("the collected coach", () -> "收藏成功".equals(lastToast()) && shown(main) instanceof TrainerHome);
		waitFor("the new coach", () -> "张伟".equals(text(home, R.id.trainer_name_tv)));
		assertEquals(3L, learner.get("trainerID"));
		// the tab opened again shows the new coach too
		click(main.findViewById(R.id.home_rb));
		// Leaving the tab and opening it again must show the new choice as well.
		click(main.findViewById(R.id.trainer_rb));
		View again = shown(main).getView();
		waitFor("the new coach", () -> "张伟".equals(text(again, R.id.trainer_name_tv)));
	}

	@Test
	public void findCoachByPhone() throws Exception {
		ActivityMain main = loginEnrolled();
		click(main.findViewById(R.id.trainer_rb));
		View home = shown(main).getView();
		type(home, R.id.et_phone_num, "139851000");
		click(home.findViewById(R.id.searchTrainerTv));
		assertEquals("请输入正确的手机号码", lastToast());
		type(home, R.id.et_phone_num, "13985100004");
		click(home.findViewById(R.id.searchTrainerTv));
		waitFor("the refusal", () -> "该教练不在报名驾校教学".equals(lastToast()));
		type(home, R.id.et_phone_num, "13985100003");
		click(home.findViewById(R.id.searchTrainerTv));
		waitFor("the coach", () -> shown(main) instanceof Trainerlist);
		String found = texts(shown(main).getView());
		assertTrue(found.contains("张伟\n6年驾龄"));
		assertFalse(found.contains("王建国"));
	}

	@Test
	public void myCoachTabWithoutCourse() throws Exception {
		// Without a course the tab shows the no-coach text, and a search is refused with the
		// not-enrolled toast, asserted without waiting.
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.trainer_rb));
		View home = shown(main).getView();
		assertTrue(texts(home).contains("您还没有选择教练"));
		type(home, R.id.et_phone_num, "13985100001");
		click(home.findViewById(R.id.searchTrainerTv));
		assertEquals("还没报名", lastToast());
	}

	private ActivityMain loginEnrolled() throws Exception {
		ActivityMain main = loginAs(ENROLLED, ENROLLED_PASSWORD);
		// Waits for the course on the application object, which the home tiles and coach screens
		// read.
		waitFor("the course", () -> ((MyApp) main.getApplication()).getmCourse() != null);
		return main;
	}

	/** A learner who paid the deposit (an enrolment order, no course yet) opens the site picker from the enrolment form. */
	private SelectSiteCenter openSitePicker() throws Exception {
		// Inserts a paid enrolment order for passenger 1 before login, so the login loads it as
		// the app's course-one order and the enrolment tile opens the enrolment form instead of
		// the promotion page.
		backend.store.insert("order", new HashMap<>(Map.of("code", "P202612150001", "passengerId", 1, "subjectId", 1, "orderType", 1, "status", 1, "price", 1)));
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		waitFor("the order", () -> ((MyApp) main.getApplication()).getCourseOneOder() != null);
		click(shown(main).getView().findViewById(R.id.enrolledCourseLayout));
		assertTrue(shown(main) instanceof EnrolledCourse);
		click(shown(main).getView().findViewById(R.id.select_site_lv));
		return (SelectSiteCenter) shown(main);
	}

	/** The picker closed and handed the site to the enrolment form. */
	private static void assertSite(ActivityMain main, String name) {
		assertTrue(shown(main) instanceof EnrolledCourse);
		assertEquals(name, text(shown(main).getView(), R.id.siteNameTv));
	}

	private static List<View> markers(MapView map) {
		List<View> out = new ArrayList<>();
		// Marker views are the map's direct children whose tag is a Baidu Marker; all other
		// children are skipped.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) out.add(map.getChildAt(i));
		}
		return out;
	}

	/** The list or grid row that shows text. */
	private static View row(View root, String text) {
		// Climbs to the direct child of any AbsListView, so it serves both list and grid rows; the
		// text must exist for the loop to end.
		View v = withText(root, text);
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	private static String dialogText() {
		// Reads the question view of the latest alert dialog through its decor view.
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_question);
	}

	private static void dialogEnter() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getWindow().getDecorView().findViewById(R.id.btn_enter));
		// Checks that the enter button also dismissed the dialog.
		assertFalse(dialog.isShowing());
	}


	private static void assertInOrder(String all, String... parts) {
		// Each part must start after the start of the previous match; searching from at + 1 allows
		// overlap but never an earlier position, e.g. parts A then B in xAyB match at 1 and 3. The
		// failure message prints the whole text so the break in the order can be seen.
		int at = -1;
		for (String p : parts) {
			int next = all.indexOf(p, at + 1);
			assertTrue("'" + p + "' after position " + at + " in:\n" + all, next > at);
			at = next;
		}
	}
}
