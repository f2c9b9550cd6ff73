/*
 * Covers booking an exam against a school's monthly exam plan, browsing that plan, the
 * learning-status tab and the study-hours lookup, through the screens and backend.store. Plans are
 * seeded in each test for the last day of the current month, so every date is computed from today
 * rather than fixed. The helpers open QueryExame, switch ExamPlan to a subject and wait until its
 * days are loaded, and tap a calendar day by sending touches at that day's computed cell. Most
 * tests log in as STUDENT and wait until the course has reached MyApp, because the exam screens
 * treat a learner without a course differently.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalletia.peijia.passenger.user.AppointmentExame;
import com.dalletia.peijia.passenger.user.ExamPlan;
import com.dalletia.peijia.passenger.user.HistorySearch;
import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.MyExamHistoryCenter;
import com.dalletia.peijia.passenger.user.QueryExame;
import com.dalletia.peijia.passenger.user.learningRecordHome;
import com.dalletia.peijia.util.customcalendar.CalendarViewAdapter;
import com.dalletia.peijia.util.customcalendar.CustomDate;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Exams, learning status and study hours. */
public class ExamsTest extends AppTest {
	/** A learner of stubs/backend/seed/13-exams.json: enrolled at site 3 (school 2), with lessons and recorded hours. */
	static final String STUDENT = "13800000013", STUDENT_PASSWORD = "666666", STUDENT_ID = "52010219980716003X";

	/**
	 * Taken once per test, so all dates in one test come from the same day even if the test runs
	 * across midnight.
	 */
	private final LocalDate today = LocalDate.now();
	/**
	 * The month's last day, 28 to 31, is the plan day in every test.
	 */
	private final int last = today.lengthOfMonth();

	@Test
	public void bookExam() throws Exception {
		// Twenty places with 19 taken, so exactly one place is left.
		Map<String, Object> item = planDay(2, last, 20, 19);
		ActivityMain main = loginWithCourse();
		QueryExame q = openQueryExame(main);
		// The name and ID shown come from the learner's course.
		assertTrue(texts(q.getView()).contains("王小明\n身份证号\n" + STUDENT_ID));

		ExamPlan plan = pickSubjectPlan(main, q, 2);
		tapDay(plan, last);
		assertSame(q, shown(main));
		// The chosen day shows in ISO form, as LocalDate.toString gives it (yyyy-MM-dd).
		assertEquals(day(last), text(q.getView(), R.id.timeTv));
		click(q.getView().findViewById(R.id.subject2Rb));
		click(q.getView().findViewById(R.id.btnSubmit));

		waitFor("the exam list", () -> shown(main) instanceof MyExamHistoryCenter && texts(shown(main).getView()).contains(day(last)));
		assertEquals("提交考试成功", lastToast());
		assertTrue(texts(shown(main).getView()).contains("王小明\n未结束\n科目二\n" + day(last)));
		Map<String, Object> exam = backend.store.find("exam", "passengerId", 13);
		assertEquals(2, exam.get("subjectId"));
		assertEquals(STUDENT_ID, exam.get("identityCard"));
		// The booking takes the last place: hadCount goes from 19 to 20.
		assertEquals(20L, item.get("hadCount"));

		// the booking is the submission that the study-hours service reports on the status tab
		click(main.findViewById(R.id.state_rb));
		click(shown(main).getView().findViewById(R.id.btn2));
		waitFor("the status", () -> texts(shown(main).getView()).contains("报名状态\n科二送审"));
	}

	@Test
	public void examPlanDaysAndRefusals() throws Exception {
		// Twenty places with all 20 taken, so the day shows in the plan but has no room.
		planDay(2, last, 20, 20);
		ActivityMain main = loginWithCourse();
		click(main.findViewById(R.id.examLayout));
		AppointmentExame ae = (AppointmentExame) shown(main);

		// browsing the plan: the school of the learner's site; a day is only looked at
		click(ae.getView().findViewById(R.id.seeExamPlanv));
		ExamPlan browse = (ExamPlan) shown(main);
		waitFor("the school", () -> "贵州黔城驾校".equals(text(browse.getView(), R.id.schoolNameTv)));
		assertTrue(texts(browse.getView()).contains("观山湖区长岭北路66号\n平均学员数：\n260\n考试通过率：\n88%"));
		click(browse.getView().findViewById(R.id.subject2Tv));
		// The plan has loaded once its one day becomes selectable.
		waitFor("subject 2's plan", () -> browse.canSelectDate(new CustomDate(today.getYear(), today.getMonthValue(), last)));
		// The day before has no plan item, so it cannot be picked.
		assertTrue(!browse.canSelectDate(new CustomDate(today.getYear(), today.getMonthValue(), last - 1)));
		tapDay(browse, last);
		// When only browsing, a tapped day stays on the plan instead of returning a date.
		assertSame(browse, shown(main));
		main.onBackPressed();
		idle();

		QueryExame q = openQueryExame(main);
		click(q.getView().findViewById(R.id.btnSubmit));
		// Submitting with no date chosen is refused on the screen before any call.
		assertEquals("请选择考试时间", lastToast());

		ExamPlan plan = pickSubjectPlan(main, q, 2);
		tapDay(plan, last - 1);
		assertSame("a day without a plan is not taken", plan, shown(main));
		tapDay(plan, last);
		assertSame(q, shown(main));
		click(q.getView().findViewById(R.id.subject2Rb));
		click(q.getView().findViewById(R.id.btnSubmit));
		// The plan day is full, so the server refuses and no exam row is stored.
		waitFor("the refusal", () -> "该日考试名额已满".equals(lastToast()));
		assertSame(q, shown(main));
		assertNull(backend.store.find("exam", "passengerId", 13));
	}

	@Test
	public void learningStatus() throws Exception {
		ActivityMain main = loginWithCourse();
		click(main.findViewById(R.id.state_rb));
		learningRecordHome home = (learningRecordHome) shown(main);
		// The status tab first shows the learner's latest order.
		waitFor("the latest order", () -> texts(home.getView()).contains("科目三\nC2自动档\n2027-01-06"));
		// btn2 switches the tab to the enrolment progress.
		click(home.getView().findViewById(R.id.btn2));
		waitFor("the progress", () -> texts(home.getView())
				.contains("报名状态\n已报名\n科目一\n已报名\n科目二\n3/28 学时\n科目三\n0/20 学时"));
	}

	@Test
	public void learnerWithoutCourse() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.examLayout));
		// Without a course the exam entry leads to Home instead of the exam screens.
		assertTrue("enrolment comes first", shown(main) instanceof Home);

		click(main.findViewById(R.id.state_rb));
		learningRecordHome home = (learningRecordHome) shown(main);
		waitFor("no order", () -> texts(home.getView()).contains("暂无订单"));
		assertTrue(texts(home.getView()).contains("报名状态\n未查询到相关信息\n科目一\n未查询到相关信息"));
	}

	@Test
	public void studyHoursOfStoredId() throws Exception {
		ActivityMain main = loginWithCourse();
		click(main.findViewById(R.id.xuexiLv));
		HistorySearch h = (HistorySearch) shown(main);
		// The lookup runs on opening, with the name and ID taken from the learner's course.
		waitFor("the answer", () -> "查询成功".equals(text(h.getView(), R.id.stateSearchTvs)));
		assertEquals("王小明", text(h.getView(), R.id.et_name));
		assertEquals(STUDENT_ID, text(h.getView(), R.id.et_idf));
		assertTrue(texts(h.getView()).contains("报名状态\n已报名\n科目一\n12\n科目二\n3\n科目三\n0\n驾校\n贵州黔城驾校\n联系电话\n"
				+ STUDENT + "\n准驾车型\nC2\n入学日期\n2026-11-20\n科目二模拟学时\n4\n科目二实操学时\n3\n科目三模拟学时\n0\n科目三实操学时\n0"));
	}

	@Test
	public void studyHoursOfTypedId() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.xuexiLv));
		View v = shown(main).getView();
		assertEquals("请输入真实姓名以及身份证号码进行查询", text(v, R.id.stateTv));

		click(v.findViewById(R.id.btn_search));
		assertEquals("请输入姓名", lastToast());
		type(v, R.id.et_name, "张晓燕");
		// A 17-character number and an 18-character one ending in Y, both refused before any
		// lookup.
		for (String bad : new String[] {"52010219950302142", "52010219950302142Y"}) {
			type(v, R.id.et_idf, bad);
			click(v.findViewById(R.id.btn_search));
			assertEquals("请输入正确的身份证号", lastToast());
		}

		// Well-formed, but the study-hours service has no such learner.
		type(v, R.id.et_idf, "520102199503021420");
		click(v.findViewById(R.id.btn_search));
		waitFor("the service's no", () -> "未查询到该学员信息".equals(text(v, R.id.stateSearchTvs)));

		type(v, R.id.et_idf, "520102199503021428");
		click(v.findViewById(R.id.btn_search));
		waitFor("the answer", () -> "查询成功".equals(text(v, R.id.stateSearchTvs)));
		assertTrue(texts(v).contains("报名状态\n已报名\n科目一\n0\n科目二\n0\n科目三\n0\n驾校\n贵阳顺达驾校\n联系电话\n13800000002\n准驾车型\nC1\n入学日期\n2026-12-01"));
	}

	private ActivityMain loginWithCourse() throws Exception {
		ActivityMain main = loginAs(STUDENT, STUDENT_PASSWORD);
		waitFor("the course", () -> ((MyApp) main.getApplication()).getmCourse() != null);
		return main;
	}

	private QueryExame openQueryExame(ActivityMain main) {
		// Reaches AppointmentExame from any other screen first; from it, submitExamRv opens
		// QueryExame.
		if (!(shown(main) instanceof AppointmentExame)) click(main.findViewById(R.id.examLayout));
		click(shown(main).getView().findViewById(R.id.submitExamRv));
		return (QueryExame) shown(main);
	}

	/** From QueryExame's time line to the exam plan showing the subject's days of this month. */
	private ExamPlan pickSubjectPlan(ActivityMain main, QueryExame q, int subject) {
		click(q.getView().findViewById(R.id.selectExamTimeLv));
		ExamPlan plan = (ExamPlan) shown(main);
		// Any subject other than 2 gets subject 1's tab.
		click(plan.getView().findViewById(subject == 2 ? R.id.subject2Tv : R.id.subject1Tv));
		// Works only when a plan item for that subject is seeded on the last day, since that is
		// the day it waits for.
		waitFor("the plan", () -> plan.canSelectDate(new CustomDate(today.getYear(), today.getMonthValue(), last)));
		return plan;
	}

	/** A plan day of this month at school 2 (the learner's): places and places taken. */
	private Map<String, Object> planDay(int subject, int day, int places, int had) {
		// The plan header for school 2 in this month; items refer to it by id.
		Map<String, Object> plan = new HashMap<>(Map.of("schoolId", 2, "subjectId", subject, "year", today.getYear(), "month", today.getMonthValue()));
		backend.store.insert("schoolExamPlan", plan);
		// insert sets the header's id in its map, and the item reads it from there.
		return backend.store.insert("schoolExamPlanItem",
				new HashMap<>(Map.of("schoolExamPlanId", plan.get("id"), "planDateStr", day(day), "planCount", places, "hadCount", had)));
	}

	private String day(int d) {
		return today.withDayOfMonth(d).toString();
	}


	/** Taps day d of the month shown on the plan's calendar, as a finger does. */
	private void tapDay(ExamPlan plan, int d) {
		ViewPager vp = (ViewPager) plan.getView().findViewById(R.id.vp_calendar);
		View card = ((CalendarViewAdapter<?>) vp.getAdapter()).getAllItems()[vp.getCurrentItem() % 3];
		// getDayOfWeek runs from Monday 1 to Sunday 7, and %7 turns Sunday into 0, so weeks start
		// on Sunday; day d then sits d − 1 cells after the first. For example, in a month that
		// starts on a Wednesday, day 31 is cell 3 + 30 = 33, which is row 4, column 5.
		int cell = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d - 1;
		// The card is split into seven columns and seven rows; y skips one row above the first
		// week, and the 0.5 aims at the middle of the cell.
		float x = card.getWidth() / 7f * (cell % 7 + 0.5f), y = card.getHeight() / 7f * (cell / 7 + 1.5f);
		// An unlaid card has width 0 and every tap would land at 0,0.
		assertTrue("the calendar is laid out", card.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
