/*
 * Robolectric tests that sign in through the shared base class, open the information screens from
 * the menu or home tiles, and check which fragment is shown, the title bar text and the URL that
 * the page's WebView loaded. loaded reads that URL from the shadow WebView, and fetch downloads it
 * over HTTP, so each page test proves both which page was asked for and that the server returns
 * the expected text. clickRow climbs from a matched text view to its list row, because list clicks
 * are delivered to the row rather than to the inner text.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.passenger.settings.About;
import com.dalletia.peijia.passenger.user.FaqList;
import com.dalletia.peijia.passenger.user.FaqListDetails;
import com.dalletia.peijia.passenger.user.FaqSubList;
import com.dalletia.peijia.passenger.user.Invite;
import com.dalletia.peijia.passenger.user.ProductIntroduceCenter;
import com.dalletia.peijia.passenger.user.ServiceMsg;
import com.dalletia.peijia.passenger.user.ShowShareMenuActivity;
import com.dalletia.peijia.passenger.user.TrainerDetails;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Pages and information: help, customer service, FAQ, product pages, ads, about, invite. */
public class PagesTest extends AppTest {
	/**
	 * Base of every page URL the WebViews are expected to load; tests append the page name and id,
	 * e.g. the help page ends in newsShow.faces?newsId=1.
	 */
	static final String PAGES = "http://203.0.113.10/taxi_passenger/";


	/**
	 * Reads the activity's shared title bar rather than a view in the fragment, so it reflects
	 * whichever screen last set the title.
	 */
	static String title(ActivityMain main) {
		return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The URL that the shown page's WebView loaded. */
	static String loaded(Fragment page) {
		// The shadow records only the last URL handed to the WebView, not what was rendered, which
		// is why page content is checked separately through fetch.
		return shadowOf((WebView) page.getView().findViewById(R.id.web)).getLastLoadedUrl();
	}

	/** Fetches a page through the proxy setting, as the WebView would; it must be served (200). */
	static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The URL is the assertion message, so a failed status names the page that was not served.
		assertEquals(url, 200, c.getResponseCode());
		// Reads the whole body as UTF-8 so the Chinese text in the pages can be matched with
		// contains.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Clicks the list row that shows text. */
	static void clickRow(View root, String text) {
		// Climbs parents from the matched text until the view's parent is the ListView, so the
		// click lands on the row that the list's item handling sees; the text must be present,
		// because the loop has no other way out.
		View v = withText(root, text);
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		click(v);
	}

	/**
	 * The help menu entry reuses the FAQ details screen with a fixed news page, id 1.
	 */
	@Test
	public void help() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.helpLayout);
		Fragment page = shown(main);
		assertTrue(page instanceof FaqListDetails);
		assertEquals("使用帮助", title(main));
		assertEquals(PAGES + "newsShow.faces?newsId=1", loaded(page));
		assertTrue(fetch(loaded(page)).contains("报名学车"));
	}

	/**
	 * The call button must start an ACTION_CALL intent whose data is tel: followed by the number
	 * shown on screen, so the displayed and dialled numbers are tied together.
	 */
	@Test
	public void contactService() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.serviceLayout);
		assertTrue(shown(main) instanceof ServiceMsg);
		assertEquals("联系客服", title(main));
		View v = shown(main).getView();
		String phone = ((TextView) v.findViewById(R.id.servicePhoneTv)).getText().toString();
		assertEquals("085185550000", phone);
		click(v.findViewById(R.id.callServiceBtn));
		// getNextStartedActivity takes the intent recorded by the shadow activity; it is null if
		// nothing was started.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
	}

	/**
	 * Walks from the group list to one group's questions and then to an answer, with a recreation
	 * in between to check that the sub-list reloads the same group's data.
	 */
	@Test
	public void faq() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.luntanLv));
		assertTrue(shown(main) instanceof FaqList);
		View list = shown(main).getView();
		waitFor("the FAQ groups", () -> withText(list, "学车与预约") != null);
		// texts joins the visible texts with newlines, so the row arrows appear as separate lines
		// between the group names.
		assertTrue(texts(list).contains("报名流程\n>\n学车与预约\n>\n费用与支付"));
		clickRow(list, "学车与预约");
		assertTrue(shown(main) instanceof FaqSubList);
		View sub = shown(main).getView();
		waitFor("the group's questions", () -> withText(sub, "预约后可以取消吗？") != null);
		assertEquals("常见问题\n如何预约教练？\n预约后可以取消吗？\n", texts(sub));
		// turning the screen shows the same group's questions again
		ActivityMain turned = mainScreen.recreate().get();
		View again = shown(turned).getView();
		waitFor("the group's questions again", () -> withText(again, "预约后可以取消吗？") != null);
		clickRow(again, "预约后可以取消吗？");
		Fragment answer = shown(turned);
		assertTrue(answer instanceof FaqListDetails);
		assertEquals("常见问题", title(turned));
		// The chosen question maps to id 4 in the answer page URL.
		assertEquals(PAGES + "questionShow.faces?id=4", loaded(answer));
		assertTrue(fetch(loaded(answer)).contains("在“我的订单”中选择订单并填写取消原因即可。"));
	}

	/**
	 * Uses the seeded learner with a course and waits for both the coach rows and the
	 * application's course object before clicking, because the coach details screen is opened from
	 * that list.
	 */
	@Test
	public void productPages() throws Exception {
		ActivityMain main = loginAs("13800000002", "888888");
		ListView coaches = (ListView) shown(main).getView().findViewById(R.id.listView1);
		waitFor("the recommended coaches", () -> coaches.getChildCount() > 0 && ((MyApp) main.getApplication()).getmCourse() != null);
		click(coaches.getChildAt(0));
		assertTrue(shown(main) instanceof TrainerDetails);
		click(shown(main).getView().findViewById(R.id.productLv));
		assertTrue(shown(main) instanceof ProductIntroduceCenter);
		View v = shown(main).getView();
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
		// Tabs and titles pair by index: tab i must move the pager to page i, whose page loads
		// news id 14 + i, e.g. the third tab gives id 16.
		int[] tabs = {R.id.order1Rb, R.id.order2Rb, R.id.order3Rb, R.id.order4Rb};
		String[] titles = {"报名学车", "计时培训", "陪练练车", "考试预约"};
		for (int i = 0; i < tabs.length; i++) {
			click(v.findViewById(tabs[i]));
			assertEquals(i, pager.getCurrentItem());
			// Takes the page fragment from the adapter by position to read its WebView.
			Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			assertEquals(PAGES + "newsShow.faces?newsId=" + (14 + i), loaded(page));
			assertTrue(fetch(loaded(page)).contains("<h3>" + titles[i] + "</h3>"));
		}
	}

	/**
	 * Waits for the first ad's intro text as proof that the ads arrived, then clicks the first
	 * pager child; that ad opens news id 14, the same page as the first product tab.
	 */
	@Test
	public void adOpensItsPage() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		View home = shown(main).getView();
		waitFor("the ads", () -> "报名学车：1元送720元".equals(((TextView) home.findViewById(R.id.tv_intro)).getText().toString()));
		ViewPager ads = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(3, ads.getAdapter().getCount());
		click(ads.getChildAt(0));
		Fragment page = shown(main);
		assertTrue(page instanceof FaqListDetails);
		assertEquals(PAGES + "newsShow.faces?newsId=14", loaded(page));
		assertTrue(fetch(loaded(page)).contains("1元送720元优惠活动"));
	}

	/**
	 * The update check runs twice against the backend's version table: before the insert it
	 * reports the up-to-date toast, and after a 1.1 row is added the same click asks for an
	 * update.
	 */
	@Test
	public void about() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.aboutLayout);
		assertTrue(shown(main) instanceof About);
		View v = shown(main).getView();
		assertEquals("V1.0", ((TextView) v.findViewById(R.id.tv_version)).getText().toString());
		click(v.findViewById(R.id.layout_check_update));
		waitFor("the version check", () -> "已是最新版".equals(lastToast()));

		Map<String, Object> newer = new LinkedHashMap<>();
		newer.put("VersionNo", "1.1");
		newer.put("Introductions", "考试预约提醒");
		newer.put("file", "peijia_passenger_1.1.apk");
		backend.store.insert("version", newer);
		click(v.findViewById(R.id.layout_check_update));
		waitFor("the version check", () -> "请更新".equals(lastToast()));
	}

	/**
	 * The invite button starts a separate share activity, which must launch a chooser around a
	 * send intent and then finish itself.
	 */
	@Test
	public void invite() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		menu(main, R.id.shareLayout);
		assertTrue(shown(main) instanceof Invite);
		assertEquals("赚取学费", title(main));
		click(shown(main).getView().findViewById(R.id.inviteBtn));
		ShowShareMenuActivity share = follow(main, ShowShareMenuActivity.class);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; its text must contain the app
		// name from resources.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
		assertTrue(share.isFinishing());
	}
}
