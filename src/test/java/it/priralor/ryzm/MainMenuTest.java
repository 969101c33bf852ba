/*
 * Drives the main menu, the second splash, Help and Tutorial under Robolectric, reading started
 * intents and background resource ids from shadows. Menu blinking is checked by advancing the main
 * looper's clock with RhythmTest.idle, and the splash delay with StartTest.waitSplash.
 * backgroundId here is also what RhythmTest.bg calls, so the other test classes compare button
 * pictures the same way.
 */
package it.priralor.ryzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu's buttons, Help and Tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Returns the resource id that the view's current background drawable was created from, so
	 * tests compare pictures by id and not by pixels.
	 */
	static int backgroundId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Clicks the view, then pops the next activity intent the shadow recorded. Each call consumes
	 * one intent, so the assertions below read the intents in click order.
	 */
	private Intent clickAndGetIntent(MainMenu m, int id) {
		m.findViewById(id).performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	@Test
	public void menuBlinksAndEachButtonOpensItsScreen() throws Exception {
		MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
		LinearLayout ads = (LinearLayout) m.findViewById(R.id.layoutAdMenu);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// After 200 ms of looper time, play and exit have switched to their alternate off
		// pictures. After another 200 ms, load shows its first off picture.
		RhythmTest.idle(200);
		assertEquals(R.drawable.menu_button_6_off2, backgroundId(m.findViewById(R.id.menubutton_play)));
		assertEquals(R.drawable.menu_button_1_off2, backgroundId(m.findViewById(R.id.menubutton_exit)));
		RhythmTest.idle(200);
		assertEquals(R.drawable.menu_button_7_off, backgroundId(m.findViewById(R.id.menubutton_load)));

		// Every menu button but exit starts exactly one activity, either by component class or by
		// a data URI.
		assertEquals(Tutorial.class.getName(), clickAndGetIntent(m, R.id.menubutton_tutorial).getComponent().getClassName());
		assertEquals(Help.class.getName(), clickAndGetIntent(m, R.id.menubutton_help).getComponent().getClassName());
		assertEquals(RyZmPlayer.class.getName(), clickAndGetIntent(m, R.id.menubutton_load).getComponent().getClassName());
		assertEquals("market://details?id=it.priralor.ryzm", clickAndGetIntent(m, R.id.menubutton_rateme).getDataString());
		assertEquals("http://www.publisher.example/apps/", clickAndGetIntent(m, R.id.menubutton_otherapps).getDataString());
		assertEquals(SecondSplash.class.getName(), clickAndGetIntent(m, R.id.menubutton_play).getComponent().getClassName());

		// A stopped tremarella leaves the pressed picture alone.
		RhythmTest.idle(1000);
		assertEquals(R.drawable.menu_button_6_on, backgroundId(m.findViewById(R.id.menubutton_play)));

		// Exit finishes the menu activity instead of starting another screen.
		m.findViewById(R.id.menubutton_exit).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void secondSplashOpensTheRhythmScreenAfterFiveSeconds() throws Exception {
		SecondSplash s = Robolectric.buildActivity(SecondSplash.class).setup().get();
		// The splash waits five seconds in all. After 2000 ms nothing has started, and after 3000
		// ms more the rhythm screen has been launched.
		StartTest.waitSplash(2000);
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		StartTest.waitSplash(3000);
		assertEquals(RhythmActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsOneTextPerStringTitlesLargerAndGreen() {
		Help h = Robolectric.buildActivity(Help.class).setup().get();
		LinearLayout l = (LinearLayout) h.findViewById(R.id.linearLayoutHelp);
		// One TextView per help string gives 29 children: child 0 is the first title, child 1 the
		// intro and child 28 the closing text.
		assertEquals(29, l.getChildCount());
		TextView title = (TextView) l.getChildAt(0);
		TextView body = (TextView) l.getChildAt(1);
		assertEquals(h.getString(R.string.help_welcome_title), title.getText().toString());
		assertEquals(h.getString(R.string.help_intro), body.getText().toString());
		assertEquals(h.getString(R.string.help_finish), ((TextView) l.getChildAt(28)).getText().toString());
		// Titles are set apart from body texts by the green colour and a larger text size.
		assertEquals(h.getResources().getColor(R.color.Verdechiarissimo), title.getCurrentTextColor());
		assertTrue(title.getTextSize() > body.getTextSize());
	}

	@Test
	public void tutorialShowsItsTexts() {
		Tutorial t = Robolectric.buildActivity(Tutorial.class).setup().get();
		StringBuilder words = new StringBuilder();
		// The first stage text and the last advanced text must both appear among the words
		// collected from the tutorial's scroll view.
		StartTest.collectWords(t.findViewById(R.id.scrollViewTutorial), words);
		assertTrue(words.toString().contains(t.getString(R.string.tut_stage1)));
		assertTrue(words.toString().contains(t.getString(R.string.tut_advanced7)));
	}
}
