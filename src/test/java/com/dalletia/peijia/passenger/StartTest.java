/*
 * Robolectric tests that drive the passenger app's launch and main screen: the splash with its
 * demo notice and update dialog, the guide, tab and menu switching, city choice and the
 * lost-network notice. splash() builds the splash activity and then calls startServices() from the
 * base test. waitForNext() waits until another activity has been started, and follow() then
 * continues from that activity. Rows put in backend.store before splash() is called are what the
 * app reads at launch, as updateDialog() does with a version row.
 */
package com.dalletia.peijia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.settings.About;
import com.dalletia.peijia.passenger.user.ActivitySelectCity;
import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.Login;
import com.dalletia.peijia.passenger.user.TrainerHome;
import com.dalletia.peijia.passenger.user.learningRecordHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The start and the main screen's shell. */
public class StartTest extends AppTest {

	/**
	 * The activity is fully set up (created, started and resumed) before startServices() runs.
	 */
	private static Activity splash() throws Exception {
		Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		startServices();
		return splash;
	}

	private static void waitForNext(Activity from) {
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued, so it
		// can still be read afterwards.
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
	}

	@Test
	public void launchShowsTheExpiredDemoNoticeAndGoesOnToTheMainScreenThenTheGuide() throws Exception {
		Activity first = splash();
		// The demo notice must be visible on the splash itself, before it moves on.
		assertTrue(first.findViewById(R.id.demolayout).isShown());
		waitForNext(first);
		ActivityMain main = follow(first, ActivityMain.class);
		waitFor("Login", () -> shown(main) instanceof Login);

		// the launch after the first one shows the help screen, whose button opens the main screen
		Activity second = splash();
		waitForNext(second);
		ActivityGuide guide = follow(second, ActivityGuide.class);
		click(guide.findViewById(R.id.btn_start));
		// Robolectric records the intent but does not start the activity, so only its target class
		// name is compared.
		assertEquals(ActivityMain.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The splash built by updateDialog(), kept so a test can follow it to ActivityMain once the
	 * dialog is closed.
	 */
	private Activity updating;

	/**
	 * Stores version 1.1 before the splash starts, then returns the newest showing dialog after
	 * checking that it shows "1.1". The row's file name is what the download test expects the
	 * saved file to be called.
	 */
	private Dialog updateDialog() throws Exception {
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("VersionNo", "1.1");
		v.put("Introductions", "修复问题");
		v.put("file", "peijia_passenger_1.1.apk");
		backend.store.insert("version", v);
		updating = splash();
		// getLatestDialog is null until a dialog has been created, so both checks are needed.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("1.1", ((TextView) d.findViewById(R.id.versionText)).getText().toString());
		return d;
	}

	@Test
	public void newerVersionAsksToUpdateAndNotUpdatingGoesOn() throws Exception {
		Dialog d = updateDialog();
		click(d.findViewById(R.id.notUpdateLayout));
		assertFalse(d.isShowing());
		follow(updating, ActivityMain.class);
	}

	@Test
	public void updateDownloadsTheNewVersion() throws Exception {
		Dialog d = updateDialog();
		click(d.findViewById(R.id.updateLayout));
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// The percent text reaching "100%" marks the end of the download. After that the app must
		// report success and a non-empty local file named as in the version row.
		waitFor("the download", () -> "100%".equals(((TextView) d.findViewById(R.id.percentText)).getText().toString()));
		assertTrue(app.isNewEditionDownloadedSuc());
		assertTrue(new File(app.getLocalhostFilePath()).getName().equals("peijia_passenger_1.1.apk"));
		assertTrue(new File(app.getLocalhostFilePath()).length() > 0);
		// Cancelling after the download must still let the splash go on to the main screen.
		click(d.findViewById(R.id.cancelBtn));
		follow(updating, ActivityMain.class);
	}

	@Test
	public void shellTabsMenuAndStartLoads() throws Exception {
		ActivityMain main = launchMain();
		MyApp app = (MyApp) main.getApplication();
		waitFor("Login", () -> shown(main) instanceof Login);
		waitFor("class periods", () -> app.getClassPeriod() != null && !app.getClassPeriod().isEmpty());
		waitFor("the location fix", () -> app.getCurrentlocation() != null);

		// logged out, the menu's button is hidden and Login's register button shows
		assertFalse(main.findViewById(R.id.back_layout).isShown());
		assertTrue(main.findViewById(R.id.right_layout).isShown());

		// loginAs returns the ActivityMain shown after logging in, and the rest of the test uses
		// that one.
		ActivityMain in = loginAs("13800000002", "888888");
		MyApp app2 = (MyApp) in.getApplication();
		waitFor("the enrolled course", () -> app2.getmCourse() != null);
		click(in.findViewById(R.id.trainer_rb));
		assertTrue(shown(in) instanceof TrainerHome);
		click(in.findViewById(R.id.order_rb));
		assertTrue(shown(in) instanceof OrderHome);
		click(in.findViewById(R.id.state_rb));
		assertTrue(shown(in) instanceof learningRecordHome);
		click(in.findViewById(R.id.home_rb));
		assertTrue(shown(in) instanceof Home);

		// a menu item opens its screen over Home; the top-left button, now "back", closes it
		click(in.findViewById(R.id.back_layout));
		click(in.findViewById(R.id.aboutLayout));
		assertTrue(shown(in) instanceof About);
		click(in.findViewById(R.id.back_layout));
		assertTrue(shown(in) instanceof Home);
	}

	@Test
	public void chosenCityShowsInTheTitleAndIsKept() throws Exception {
		ActivityMain main = loginAs(LEARNER, LEARNER_PASSWORD);
		click(main.findViewById(R.id.selsect_city_layout));
		// The picker is started for a result, and the test builds it from the captured intent
		// itself.
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivitySelectCity pick = Robolectric.buildActivity(ActivitySelectCity.class, i).setup().get();
		ListView list = (ListView) findList(pick.getWindow().getDecorView());
		waitFor("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Builds each row through the adapter and clicks the one whose name is 遵义市. If no row
		// matches, nothing is clicked and the isFinishing check fails.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (((TextView) row.findViewById(R.id.mycityName)).getText().toString().equals("遵义市")) {
				click(row);
				break;
			}
		}
		assertTrue(pick.isFinishing());
		// Robolectric does not return results by itself, so the picker's code and intent are
		// handed back to main by hand.
		shadowOf(main).receiveResult(i, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("遵义市", ((TextView) main.findViewById(R.id.city_title)).getText().toString());
		assertEquals("遵义市", ((MyApp) main.getApplication()).getCurCityname());
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, or null if there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				ListView l = findList(g.getChildAt(k));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void lostNetworkIsNoticedOnce() throws Exception {
		ActivityMain main = launchMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Makes the activity manager report main as the top activity of a running task before the
		// broadcast is sent.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Arrays.asList(top));
		// A null active network stands for no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued work so the broadcast reaches the app before the asserts.
		idle();
		assertEquals("您的网络异常，请检查！", lastToast());
		// One broadcast must give exactly one notice.
		assertEquals(1, ((MyApp) main.getApplication()).getReceivedNetworkNotAvailableCount());
	}
}
