/*
 * Checks what RhythmActivity keeps and reads beyond the grid itself: the saved pattern and tempo,
 * the options menu targets, the Pref keys and their effect on return, the rating countdown stored
 * in shared preferences, and the ongoing notification. Activities are driven through
 * ActivityController so that pause, stop and destroy can run between checks. A fresh open() then
 * reads the same stored preferences, the way a restart would.
 */
package it.priralor.ryzm;

import static it.priralor.ryzm.RhythmTest.cells;
import static it.priralor.ryzm.RhythmTest.open;
import static it.priralor.ryzm.RhythmTest.pref;
import static it.priralor.ryzm.RhythmTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Kept pattern, options menu, preferences, rating prompt and notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every key the Pref screen is expected to define; the preferences test looks up each one.
	 */
	private static final String[] KEYS = {"n_measures", "randomlevel", "rnd_buttons_check", "rnd_buttons_position",
		"rnd_buttons_immediate_check", "rnd_buttons_longclick_check", "eye_buttons_check", "eye_buttons_position",
		"clear_buttons_check", "clear_buttons_position", "mute_track_buttons_check", "mute_track_buttons_position",
		"prog_track_buttons_check", "prog_track_buttons_position", "volume_sliders_check", "volume_sliders_position",
		"hidebuttons_check", "keepscreenon_check", "hideswing_check", "start_onstage_check", "homepauses_check",
		"clearpauses_check", "endwithcrash_check", "startpaused_check", "ryzmunpauses_check", "randomtempo_check",
		"randomswing_check", "mpround_check"};

	@Test
	public void patternTempoEyeAndRyzmFlagsSurviveLeavingAndARestart() throws Exception {
		pref("eye_buttons_check", true);
		pref("prog_track_buttons_check", true);
		ActivityController<RhythmActivity> c = Robolectric.buildActivity(RhythmActivity.class).setup();
		RhythmActivity a = c.get();
		a.findViewById(R.id.button_advanced).performClick();
		// With the RyZm buttons shown, the eye is child 2 and RyZm is child 1.
		row(a, 0).get(2).performClick();
		for (DrumButton d : cells(a, 0)) d.performClick();
		((SeekBar) a.findViewById(R.id.seekbarTempo)).setProgress(170);
		// Every cell in row 0 is set to 1, and tempo progress 170 gives an interval of 320 - 170 =
		// 150 ms, which the restarted loop measures below.
		assertEquals(R.drawable.progressive_track_off, RhythmTest.bg(row(a, 0).get(1)));
		c.pause().resume();
		assertEquals(1, cells(a, 0).get(5).variation);
		// Destroy stops the tremarella timer.
		c.pause().stop().destroy();
		assertFalse(((hTimer) RhythmTest.field(a, "tremarella")).isTicking());

		// The new activity restores the cells, the eye, the tempo and the RyZm pictures. Row 0,
		// with its eye on, shows RyZm off, while row 3 shows ready.
		a = open();
		a.findViewById(R.id.button_advanced).performClick();
		assertEquals(1, cells(a, 0).get(5).variation);
		assertTrue(cells(a, 0).get(0).isEnabled());
		assertEquals(R.drawable.occhio_on, RhythmTest.bg(row(a, 0).get(2)));
		assertEquals(R.drawable.progressive_track_off, RhythmTest.bg(row(a, 0).get(1)));
		assertEquals(R.drawable.progressive_track_ready, RhythmTest.bg(row(a, 3).get(1)));
		assertEquals(170, ((SeekBar) a.findViewById(R.id.seekbarTempo)).getProgress());
		a.findViewById(R.id.toggle_pause).performClick();
		long[] t = RhythmTest.soundTimes(a, 2);
		assertEquals(150, t[1] - t[0]);
	}

	@Test
	public void optionsMenuOpensEachScreen() {
		RhythmActivity a = open();
		ShadowActivity s = shadowOf(a);
		s.clickMenuItem(R.id.menu_settings);
		// Settings starts Pref for a result with request code 1.
		ShadowActivity.IntentForResult settings = s.getNextStartedActivityForResult();
		assertEquals(Pref.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1, settings.requestCode);
		s.clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		s.clickMenuItem(R.id.menu_tutorial);
		assertEquals(Tutorial.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		s.clickMenuItem(R.id.menu_rateme);
		assertEquals("market://details?id=it.priralor.ryzm", s.getNextStartedActivity().getDataString());
		s.clickMenuItem(R.id.menu_otherapps);
		assertEquals("http://www.apps-publisher.example/apps/", s.getNextStartedActivity().getDataString());
		// About shows a dialog, and exit finishes the activity.
		s.clickMenuItem(R.id.menu_about);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 1.0\n"));
		s.clickMenuItem(R.id.menu_exit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void preferencesChangeTheLoopAndTheRowsBackInTheRhythmScreen() throws Exception {
		ActivityController<RhythmActivity> c = Robolectric.buildActivity(RhythmActivity.class).setup();
		RhythmActivity a = c.get();
		a.findViewById(R.id.button_advanced).performClick();
		// By default row 0 has 16 cells and the screen is kept on.
		assertEquals(16, cells(a, 0).size());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		a.findViewById(R.id.button_preferences).performClick();
		Intent toPref = shadowOf(a).getNextStartedActivityForResult().intent;

		Pref p = Robolectric.buildActivity(Pref.class, toPref).setup().get();
		for (String k : KEYS) assertNotNull(k, p.findPreference(k));
		((ListPreference) p.findPreference("n_measures")).setValue("8");
		((CheckBoxPreference) p.findPreference("eye_buttons_check")).setChecked(true);
		((ListPreference) p.findPreference("eye_buttons_position")).setValue("right");
		((CheckBoxPreference) p.findPreference("keepscreenon_check")).setChecked(false);
		((CheckBoxPreference) p.findPreference("hideswing_check")).setChecked(false);
		((CheckBoxPreference) p.findPreference("startpaused_check")).setChecked(false);
		// Returning from Pref, even with RESULT_CANCELED, makes the screen reapply the settings.
		// Eight measures give 32, 16 and 8 cells in rows 0, 4 and 7, the eye sits last on the
		// right, keep-screen-on is cleared and swing is shown.
		shadowOf(a).receiveResult(toPref, Activity.RESULT_CANCELED, null);

		assertEquals(32, cells(a, 0).size());
		assertEquals(16, cells(a, 4).size());
		assertEquals(8, cells(a, 7).size());
		View last = row(a, 0).get(row(a, 0).size() - 1);
		assertEquals(R.drawable.occhio_off, RhythmTest.bg(last));
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(View.VISIBLE, a.findViewById(R.id.toggle_swing).getVisibility());

		// "Start paused" off: an empty grid waits, a saved pattern plays.
		assertTrue(RhythmTest.paused(open()));
		// With an empty grid the screen still waits. Turning the eye on, setting a cell and
		// pausing saves a pattern, so the next open starts playing it.
		last.performClick();
		cells(a, 0).get(1).performClick();
		c.pause();
		a = open();
		assertFalse(RhythmTest.paused(a));
		RhythmTest.idle(200);
		assertTrue(RhythmTest.pool(a, 0).wasResourcePlayed(R.raw.bass_drum));
	}

	@Test
	public void ratingPromptCountsDownFromSevenThenAsks() {
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The first open counts the stored value down to 6.
		open();
		assertEquals(6, sp.getInt("askformarketcountdown", -1));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// At 1, the next open counts down without a dialog, and the open after that asks.
		sp.edit().putInt("askformarketcountdown", 1).commit();
		open();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		RhythmActivity a = open();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getResources().getStringArray(R.array.text_whatdoyouthink_array).length, d.getListView().getCount());
		// Item 1 toasts thanks, opens the store page and resets the countdown to 21. Item 3 starts
		// nothing.
		shadowOf(d).clickOnItem(1);
		assertEquals(a.getString(R.string.text_thanks), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=it.priralor.ryzm", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(21, sp.getInt("askformarketcountdown", -1));

		sp.edit().putInt("askformarketcountdown", 0).commit();
		a = open();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ongoingNotificationWhileTheScreenRuns() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<RhythmActivity> c = Robolectric.buildActivity(RhythmActivity.class).setup();
		// While the activity lives, notification 10101 carries the ongoing flag, and it is removed
		// once the activity is destroyed.
		Notification n = shadowOf(nm).getNotification(10101);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		c.pause().stop().destroy();
		assertNull(shadowOf(nm).getNotification(10101));
	}
}
