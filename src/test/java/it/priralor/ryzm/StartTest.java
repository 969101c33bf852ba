/*
 * Drives Splash from the app's launcher intent under Robolectric, lets its real background wait
 * pass, then reads which activity it started from the shadow. printScreen walks the decor view
 * tree depth first and prints the screen's class name followed by each visible TextView's text in
 * brackets. The tests call waitSplash only after setup, so the wait is already running when the
 * sleep begins.
 */
package it.priralor.ryzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher starts Splash, which opens MainMenu after 2 s. Also the README's start
 * command: it prints each screen reached with the words of its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.priralor.ryzm");
	}

	/** Lets Splash's background wait run out, then delivers its result on the main thread. */
	static void waitSplash(long ms) throws InterruptedException {
		// The wait runs on a real thread, so real time must pass; the 300 ms is a margin beyond
		// the 2000 ms wait.
		Thread.sleep(ms + 300);
		RhythmTest.idle(ms);
	}

	static void printScreen(Activity a) {
		StringBuilder words = new StringBuilder();
		collectWords(a.getWindow().getDecorView(), words);
		System.out.println("Screen: " + a.getClass().getSimpleName() + words);
	}

	static void collectWords(View v, StringBuilder words) {
		// isShown drops views hidden themselves or through an ancestor; buttons are TextViews, so
		// their words are printed too.
		if (v instanceof TextView && v.isShown()) words.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWords(((ViewGroup) v).getChildAt(i), words);
	}

	@Test
	public void launcherOpensSplashThenMainMenu() throws Exception {
		Intent launch = launcherIntent();
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		printScreen(splash);
		// getNextStartedActivity takes the intent off the queue, so null here means Splash has
		// started nothing before its wait ends.
		assertNull(shadowOf(splash).getNextStartedActivity());

		waitSplash(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		// Splash finishes itself, so Back from MainMenu does not return to it.
		assertEquals(true, splash.isFinishing());
		printScreen(Robolectric.buildActivity(MainMenu.class, next).setup().get());
	}

	@Test
	public void backSkipsTheWaitOnce() throws Exception {
		ActivityController<Splash> c = Robolectric.buildActivity(Splash.class, launcherIntent()).setup();
		c.get().onBackPressed();
		assertEquals(MainMenu.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// After the first Back, neither a second Back nor the wait running out may start another
		// MainMenu.
		c.get().onBackPressed();
		waitSplash(2000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
