package com.dalletia.peijia.passenger;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the backend stand-in, then the app from its launcher with MyApp, the host doing its part,
 * until the main screen shows; prints what the screen shows.
 */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		startServices();
		waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		ActivityMain main = follow(splash, ActivityMain.class);
		waitFor("the main screen's first answers", () -> !texts(main.getWindow().getDecorView()).isEmpty());
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
