package com.dalletia.peijia.passenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * The harness that the tests share: a fresh backend stand-in for each test, the proxy setting that points the
 * app at it, and the host's part (main looper, started services, next activities), driven the way a user goes.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	/** Seeded learners (stubs/backend/seed): the first has nothing booked yet. */
	public static final String LEARNER = "13800000001", LEARNER_PASSWORD = "123456";
	/** The seeded learner with a course, a paid enrolment order, ¥500 and coupons. */
	public static final String LEARNER2 = "13800000002", PASSWORD2 = "888888";

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		ActivityMain.listFragment.clear(); // each test is a fresh process: the screen stack is a static field
		backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(backend.port()));
	}

	@After
	public void stopBackend() {
		// the tasks still running finish here, against this test's backend and screens, not in the next test
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the running tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		backend.stop();
	}

	/** Runs the main looper until cond holds; background tasks run on their own threads meanwhile. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the services that the app asked for, as the host does. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws ClassNotFoundException {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
		idle();
	}

	/** Opens the activity that from started last, as the host does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		T a = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return a;
	}

	/** The last main screen that launchMain opened, for tests that turn the screen. */
	public static ActivityController<ActivityMain> mainScreen;

	/** The app as the launcher leaves it on the main screen: MyApp, its services, ActivityMain. */
	public static ActivityMain launchMain() throws Exception {
		startServices();
		mainScreen = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = mainScreen.get();
		idle();
		return main;
	}

	/** The screen that the main screen shows in its fragment frame. */
	public static Fragment shown(ActivityMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Launches the main screen and logs the learner in on the Login screen; returns when Home shows. */
	public static ActivityMain loginAs(String phone, String password) throws Exception {
		return logIn(launchMain(), phone, password);
	}

	/** Logs the learner in on the Login screen of this main screen; returns when Home shows. */
	public static ActivityMain logIn(ActivityMain main, String phone, String password) {
		View v = main.getWindow().getDecorView();
		waitFor("the Login screen", () -> shown(main) instanceof Login);
		type(v, R.id.et_phone_num, phone);
		type(v, R.id.et_pwd, password);
		click(v.findViewById(R.id.btn_login));
		waitFor("Home after login", () -> shown(main) instanceof Home);
		return main;
	}

	/** Opens the side menu with the title bar's left button and picks the item. */
	public static void menu(ActivityMain main, int item) {
		click(main.findViewById(R.id.back_layout));
		click(main.findViewById(item));
	}

	/** The view of the screen that the main screen shows. */
	public static View screen(ActivityMain main) {
		return shown(main).getView();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString().trim();
	}

	/** Clicks and waits for the toast that tells the answer. */
	public static void clickFor(String toast, View button) {
		ShadowToast.reset();
		click(button);
		waitFor("toast " + toast, () -> toast.equals(lastToast()));
	}

	/** The visible texts under v, one a line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) b.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
		}
	}

	/** The shown view under root whose text is text, or null. */
	public static TextView withText(View root, String text) {
		if (!root.isShown()) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = withText(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
