/*
 * Exercises the rhythm screen through RhythmActivity and provides shared helpers that the other
 * test classes import: preference writing, activity launch, looper time, reflective field access,
 * sound pool lookups and row inspection. Rows are read from layouts whose ids follow
 * R.id.layout_row0, with per-row buttons around the DrumButton cells. Sound checks read which raw
 * resources each row's SoundPool shadow played. Timing checks step the looper one millisecond at a
 * time to stamp when row 0's bass drum fires.
 */
package it.priralor.ryzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The rhythm screen, through RhythmActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class RhythmTest {

	/**
	 * Writes a Boolean as a boolean preference and any other value as a string, and commits at
	 * once so an activity opened afterwards reads it. A value that is neither Boolean nor String
	 * throws ClassCastException at the cast.
	 */
	static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, (String) value);
		e.commit();
	}

	/**
	 * Takes the activity through create, start, resume and visible, so it reads whatever
	 * preferences the test has already written.
	 */
	static RhythmActivity open() {
		return Robolectric.buildActivity(RhythmActivity.class).setup().get();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due, so timers posted
	 * with postAtTime fire as they would in that span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Reads a field declared on the object's own class, private or not. A field that is only
	 * declared on a superclass is not found and throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The activity's player field holds a SoundPool array indexed by row, so index row gives that
	 * row's pool.
	 */
	static ShadowSoundPool pool(RhythmActivity a, int row) throws Exception {
		return shadowOf(((SoundPool[]) field(field(a, "player"), "sound"))[row]);
	}

	/**
	 * The current tick interval of the activity's timer, in milliseconds.
	 */
	static long interval(RhythmActivity a) throws Exception {
		return ((hTimer) field(a, "timer")).getInterval();
	}

	/** Clock times of row 0's next n sounds, running the main looper a millisecond at a time. */
	static long[] soundTimes(RhythmActivity a, int n) throws Exception {
		long[] t = new long[n];
		// Frames must not move the clock on by themselves between one millisecond and the next.
		ShadowChoreographer.setPaused(true);
		// Clearing earlier plays first means the first recorded time belongs to a sound after this
		// call.
		pool(a, 0).clearPlayed();
		// Each pass moves the clock by 1 ms. When the bass drum has played, the pass stores the
		// clock and clears the shadow so the next sound is detected afresh.
		for (int i = 0; i < n; ) {
			idle(1);
			if (pool(a, 0).wasResourcePlayed(R.raw.bass_drum)) {
				t[i++] = SystemClock.uptimeMillis();
				pool(a, 0).clearPlayed();
			}
		}
		return t;
	}

	/** The row's children: the per-row buttons around its DrumButtons. */
	static List<View> row(RhythmActivity a, int row) {
		// Row layout ids are taken as consecutive, so row k is found at layout_row0 + k.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.layout_row0 + row);
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < g.getChildCount(); i++) l.add(g.getChildAt(i));
		return l;
	}

	static List<DrumButton> cells(RhythmActivity a, int row) {
		List<DrumButton> l = new ArrayList<DrumButton>();
		// Keeps only the DrumButton children, in layout order, and drops the per-row buttons.
		for (View v : row(a, row)) if (v instanceof DrumButton) l.add((DrumButton) v);
		return l;
	}

	static boolean filled(RhythmActivity a, int row) {
		// A row counts as filled as soon as any one cell has a nonzero variation.
		for (DrumButton d : cells(a, row)) if (d.variation != 0) return true;
		return false;
	}

	static int bg(View v) {
		return MainMenuTest.backgroundId(v);
	}

	static boolean paused(RhythmActivity a) {
		// The pause toggle is checked while the loop is paused.
		return ((ToggleButton) a.findViewById(R.id.toggle_pause)).isChecked();
	}

	/** Opens the advanced screen, shows the eye button of each row and turns on the eye of row. */
	static RhythmActivity openEditing(int row) {
		// Eye buttons appear only with this preference, so it is written before the activity
		// opens. With no other per-row buttons shown, child 1 of the row is the eye.
		pref("eye_buttons_check", true);
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		row(a, row).get(1).performClick();
		return a;
	}

	@Test
	public void eyeEnablesCellsAndClicksStepAndWrapTheVariation() {
		RhythmActivity a = openEditing(0);
		// The eye on row 0 enables that row's cells, while other rows stay disabled.
		assertEquals(R.drawable.occhio_on, bg(row(a, 0).get(1)));
		assertFalse(cells(a, 1).get(0).isEnabled());
		DrumButton cell = cells(a, 0).get(2);
		assertTrue(cell.isEnabled());
		// Row 0 steps 1, 2, 3 and then wraps to 0, and each step shows its own off picture.
		int[] pictures = {R.drawable.off_01, R.drawable.off_02, R.drawable.off_19, R.drawable.off_00};
		for (int i = 0; i < 4; i++) {
			cell.performClick();
			assertEquals((i + 1) % 4, cell.variation);
			assertEquals(pictures[i], bg(cell));
		}
		// From variation 1, a long click resets the cell to 0.
		cell.performClick();
		cell.performLongClick();
		assertEquals(0, cell.variation);
	}

	@Test
	public void unpausedLoopPlaysTheCellsOfEachBeatAndPauseEndsWithACrash() throws Exception {
		RhythmActivity a = openEditing(0);
		cells(a, 0).get(1).performClick();
		// Setting a cell leaves the loop paused; toggle_pause then starts it.
		assertTrue(paused(a));
		a.findViewById(R.id.toggle_pause).performClick();
		// Unpausing through toggle_pause also unchecks the second pause toggle, so the two stay in
		// step.
		assertFalse(((ToggleButton) a.findViewById(R.id.toggle_pause2)).isChecked());
		idle(200);
		assertTrue(pool(a, 0).wasResourcePlayed(R.raw.bass_drum));
		// During its beat the cell shows the on picture, and it goes back to off when the next
		// beat arrives.
		assertEquals(R.drawable.on_01, bg(cells(a, 0).get(1)));
		idle(200);
		assertEquals(R.drawable.off_01, bg(cells(a, 0).get(1)));
		pool(a, 0).clearPlayed();

		// Pausing through the second toggle plays a crash on row 1 and stops the loop, so five
		// seconds pass with no bass drum.
		a.findViewById(R.id.toggle_pause2).performClick();
		assertTrue(paused(a));
		assertTrue(pool(a, 1).wasResourcePlayed(R.raw.crash));
		pool(a, 0).clearPlayed();
		idle(5000);
		assertFalse(pool(a, 0).wasResourcePlayed(R.raw.bass_drum));
	}

	@Test
	public void coarseRowsSoundOnlyOnTheirBeats() throws Exception {
		pref("eye_buttons_check", true);
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		// In a 16-step loop, row 7 has 4 cells, so each of its cells covers four beats. The first
		// tick plays beat 1, so beats 1 to 3 pass in silence. Beat 4, at 800 ms, sounds row 7's
		// cell 1, and beats 5 to 7, still inside that cell, do not repeat it.
		assertEquals(4, cells(a, 7).size());
		assertEquals(8, cells(a, 4).size());
		row(a, 7).get(1).performClick();
		cells(a, 7).get(1).performClick();
		a.findViewById(R.id.toggle_pause).performClick();
		idle(3 * 200);
		assertFalse(pool(a, 7).wasResourcePlayed(R.raw.sfx_01));
		idle(200);
		assertTrue(pool(a, 7).wasResourcePlayed(R.raw.sfx_01));
		pool(a, 7).clearPlayed();
		idle(3 * 200);
		assertFalse(pool(a, 7).wasResourcePlayed(R.raw.sfx_01));
	}

	@Test
	public void randomButtonFillsTheRowAtOnceOrAtTheNextBeatZero() {
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		// With immediate random on, the row's random button fills it at once, keeps each value
		// within the row's variation count and starts the loop. A long click empties it, and since
		// no other row has a beat, the loop pauses.
		row(a, 3).get(0).performClick();
		assertTrue(filled(a, 3));
		for (DrumButton d : cells(a, 3)) assertTrue(d.variation <= C.N_VARIATIONS[3]);
		assertFalse(paused(a));
		row(a, 3).get(0).performLongClick();
		assertFalse(filled(a, 3));
		assertTrue(paused(a));

		// With immediate random off, the click only arms the button. The row stays empty, the
		// button shows random_clicked, and the view beside it reads 1. The fill arrives on the
		// next beat, 200 ms later, and the picture goes back.
		pref("rnd_buttons_immediate_check", false);
		a = open();
		a.findViewById(R.id.button_advanced).performClick();
		row(a, 5).get(0).performClick();
		assertFalse(filled(a, 5));
		assertEquals(R.drawable.random_clicked, bg(row(a, 5).get(0)));
		assertEquals("1", ((TextView) row(a, 5).get(1)).getText().toString());
		idle(200);
		assertTrue(filled(a, 5));
		assertEquals(R.drawable.random, bg(row(a, 5).get(0)));
	}

	@Test
	public void ryzmOverSilenceStartsALoopAndOffPutsTheBeatsBackToTheTempo() throws Exception {
		RhythmActivity a = openEditing(0);
		View ryzm = a.findViewById(R.id.toggle_progressiveRandom);
		// RyZm over an empty grid fills at least one of rows 1 and up, and unpauses the loop.
		ryzm.performClick();
		assertEquals(R.drawable.progressive_random_on, bg(ryzm));
		assertFalse(paused(a));
		boolean any = false;
		for (int k = 1; k < C.ROWS; k++) any |= filled(a, k);
		assertTrue(any);

		// Row 0, under the eye, sounds every beat; RyZm's next pass takes every chance, swing too.
		for (DrumButton d : cells(a, 0)) d.performClick();
		Field f = RhythmActivity.class.getDeclaredField("rnd");
		f.setAccessible(true);
		// Replacing rnd with a Random whose nextInt always returns 0 fixes RyZm's choices. The
		// wait loop then runs until its pass has checked swing.
		f.set(a, new Random() { public int nextInt(int n) { return 0; } });
		ToggleButton swing = (ToggleButton) a.findViewById(R.id.toggle_swing);
		while (!swing.isChecked()) idle(1);
		soundTimes(a, 2);
		// Switching RyZm off also unchecks swing, so the next gaps equal the plain interval: 320
		// minus the seek bar's progress.
		ryzm.performClick();
		assertFalse(swing.isChecked());
		long[] t = soundTimes(a, 3);
		long tempo = 320 - ((SeekBar) a.findViewById(R.id.seekbarTempo)).getProgress();
		assertEquals(tempo, t[1] - t[0]);
		assertEquals(tempo, t[2] - t[1]);
	}

	@Test
	public void stageFiguresFillAndClearTheirRows() {
		RhythmActivity a = open();
		View bs = a.findViewById(R.id.imagebutton_bs);
		// The stage view is the one shown at start, and it is laid out with a nonzero height.
		assertTrue(a.findViewById(R.id.layoutStageView).isShown());
		assertTrue(a.findViewById(R.id.layoutStageView).getHeight() > 0);
		assertTrue(bg(bs) == R.drawable.bs_off_1 || bg(bs) == R.drawable.bs_off_2);
		// The bs figure alternates between two pictures. A click fills row 4, toasts the figure's
		// name and switches to an on picture. A long click empties the row, restores an off
		// picture and toasts again.
		bs.performClick();
		assertTrue(filled(a, 4));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.stage_bs)));
		assertTrue(bg(bs) == R.drawable.bs_on_1_free || bg(bs) == R.drawable.bs_on_2_free);
		bs.performLongClick();
		assertFalse(filled(a, 4));
		assertTrue(bg(bs) == R.drawable.bs_off_1 || bg(bs) == R.drawable.bs_off_2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.stage_bs)));

		// The advanced and stage buttons swap between the two views.
		a.findViewById(R.id.button_advanced).performClick();
		assertTrue(a.findViewById(R.id.layoutAdvancedView).isShown());
		a.findViewById(R.id.button_stage).performClick();
		assertTrue(a.findViewById(R.id.layoutStageView).isShown());
	}

	@Test
	public void tempoBarSetsTheIntervalAndToastsTheTempo() throws Exception {
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		SeekBar sb = (SeekBar) a.findViewById(R.id.seekbarTempo);
		// The interval is 320 minus the progress, so 220 gives 100 ms. The tempo is toasted only
		// when tracking stops.
		assertTrue(sb.getMax() < 320);
		sb.setProgress(220);
		assertEquals(100, interval(a));
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		assertEquals("Tempo 300", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swingMakesEvenBeatsLongerAndOddShorter() throws Exception {
		pref("hideswing_check", false);
		RhythmActivity a = openEditing(0);
		for (DrumButton d : cells(a, 0)) d.performClick();
		ToggleButton swing = (ToggleButton) a.findViewById(R.id.toggle_swing);
		// The swing toggle is visible only because hideswing_check was set to false.
		assertEquals(View.VISIBLE, swing.getVisibility());
		swing.performClick();
		a.findViewById(R.id.toggle_pause).performClick();
		// Sounds of beats 1 to 5: beat 1 still lasts the base interval.
		long[] t = soundTimes(a, 5);
		// With a 200 ms base, an even beat lasts 266 ms and an odd beat 133 ms, so a pair still
		// spans about 400 ms. Turning swing off restores 200 ms.
		assertEquals(266, t[2] - t[1]);
		assertEquals(133, t[3] - t[2]);
		assertEquals(266, t[4] - t[3]);
		swing.performClick();
		t = soundTimes(a, 3);
		assertEquals(200, t[2] - t[1]);
	}

	@Test
	public void muteRowButtonsVolumeClearAndRyzmPerRow() throws Exception {
		for (String k : new String[] {"clear", "mute_track", "prog_track"}) pref(k + "_buttons_check", true);
		pref("volume_sliders_check", true);
		pref("eye_buttons_check", true);
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		// left: random, RyZm, eye; right: clear, mute, volume
		List<View> r0 = row(a, 0), r1 = row(a, 1);
		// The volume slider is the last child, so mute sits at last - 1 and clear at last - 2.
		// With the RyZm buttons shown, the eye is at index 2.
		int last = r0.size() - 1;
		assertTrue(r0.get(last) instanceof SeekBar);

		// The global mute toggle mutes and unmutes the music stream through AudioManager.
		a.findViewById(R.id.toggle_mute).performClick();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		a.findViewById(R.id.toggle_mute).performClick();
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));

		r0.get(2).performClick();
		cells(a, 0).get(1).performClick();
		r1.get(2).performClick();
		cells(a, 1).get(1).performClick();
		((SeekBar) r0.get(last)).setProgress(50);
		r1.get(last - 1).performClick();
		assertEquals(R.drawable.mute_track_on, bg(r1.get(last - 1)));
		a.findViewById(R.id.toggle_pause).performClick();
		idle(200);
		// Slider progress 50 plays row 0 at a left volume of 0.5. Muted row 1 plays nothing even
		// though its cell is set.
		assertEquals(0.5f, pool(a, 0).getResourcePlaybacks(R.raw.bass_drum).get(0).leftVolume, 0.001);
		assertFalse(pool(a, 1).wasResourcePlayed(R.raw.closed_hihat));

		// Clearing row 1 leaves the loop running while row 0 still has a beat. Clearing row 0 as
		// well empties the grid and pauses it.
		r1.get(last - 2).performClick();
		assertFalse(filled(a, 1));
		assertFalse(paused(a));
		r0.get(last - 2).performClick();
		assertTrue(paused(a));

		// A row's RyZm button toggles between its ready and off pictures.
		r0.get(1).performClick();
		assertEquals(R.drawable.progressive_track_ready, bg(r0.get(1)));
		r0.get(1).performClick();
		assertEquals(R.drawable.progressive_track_off, bg(r0.get(1)));
	}

	@Test
	public void clearAllAsksThenEmptiesEveryRowAndPauses() {
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		row(a, 0).get(0).performClick();
		row(a, 4).get(0).performClick();
		assertFalse(paused(a));
		// Clear all asks first. Once the positive button is clicked and the looper has run, every
		// row is empty and the loop is paused.
		a.findViewById(R.id.button_clearAll).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int k = 0; k < C.ROWS; k++) assertFalse(filled(a, k));
		assertTrue(paused(a));
	}
}
