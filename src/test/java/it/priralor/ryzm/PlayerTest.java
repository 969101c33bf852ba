/*
 * Covers recording a loop on the rhythm screen, replaying it in RyZmPlayer, and the stores behind
 * both. Sessions are either recorded through the UI or written straight into DbAdapter. A fresh
 * player activity then lists them, and a tap starts playback. The player's per-row SoundPool
 * shadows are reached by reflection to see which samples sounded. Looper time is advanced with
 * RhythmTest.idle, so each beat, LED and progress step can be checked as it happens.
 */
package it.priralor.ryzm;

import static it.priralor.ryzm.RhythmTest.cells;
import static it.priralor.ryzm.RhythmTest.idle;
import static it.priralor.ryzm.RhythmTest.open;
import static it.priralor.ryzm.RhythmTest.pref;
import static it.priralor.ryzm.RhythmTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Record a session, play it back in the session player, the Session store. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Opens a new adapter on the application's database, so the test sees the rows that the
	 * activities wrote and can write rows that they will read.
	 */
	private static DbAdapter db() {
		return new DbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * Clicks a dialog button, then runs the main looper so the click handler and anything it
	 * posted have run before the test checks the results.
	 */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reaches the SoundPool array inside the player's MP field by reflection; indexing it by row
	 * gives that row's pool for played-resource checks.
	 */
	private static ShadowSoundPool pool(RyZmPlayer p, int row) throws Exception {
		return shadowOf(((SoundPool[]) RhythmTest.field(RhythmTest.field(p, "MP"), "sound"))[row]);
	}

	private static RyZmPlayer player() {
		return Robolectric.buildActivity(RyZmPlayer.class).setup().get();
	}

	/**
	 * Simulates choosing a list entry by position, with a null view and id 0, so only the position
	 * reaches the item click handler.
	 */
	private static void tap(RyZmPlayer p, int position) {
		ListView l = (ListView) p.findViewById(R.id.listView_elenco);
		l.performItemClick(null, position, 0);
	}

	/**
	 * Creates a session under the given name, then stores one variation per row for each beat.
	 * beats[b][r] becomes row r's value at beat b, so an array of n beats writes 8n variations.
	 */
	private static long session(DbAdapter d, String name, int[][] beats) {
		long s = d.createSession("2026-12-17 10:00:00", name, 100);
		for (int b = 0; b < beats.length; b++)
			for (int r = 0; r < 8; r++) d.addVariation(s, b, r, beats[b][r]);
		return s;
	}

	@Test
	public void recordedBeatsPlayBackInThePlayer() throws Exception {
		pref("eye_buttons_check", true);
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		// Row 0's eye is turned on, then cell 1 of row 0 is clicked once, which sets variation 1,
		// the bass drum.
		row(a, 0).get(1).performClick();
		cells(a, 0).get(1).performClick();
		a.findViewById(R.id.toggle_record).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("Groove");
		// The typed name is confirmed, so recording starts under "Groove".
		click(d, DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.toggle_pause).performClick();
		// Four 200 ms beats are recorded before recording is switched off.
		idle(4 * 200);
		a.findViewById(R.id.toggle_record).performClick();
		idle(400);

		RyZmPlayer p = player();
		ListView l = (ListView) p.findViewById(R.id.listView_elenco);
		// The list holds the single recorded session, shown as its name followed by " - ".
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(((String) l.getAdapter().getItem(0)).startsWith("Groove - "));
		tap(p, 0);
		// Nothing sounds at the moment of the tap; the first beat plays one interval later.
		assertFalse(pool(p, 0).wasResourcePlayed(R.raw.bass_drum));
		idle(200);
		// the first beat recorded is beat 1 of the loop, the one with the bass drum
		assertTrue(pool(p, 0).wasResourcePlayed(R.raw.bass_drum));
		assertEquals(View.VISIBLE, p.findViewById(R.id.led_0_2).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.led2_0).getVisibility());
		// The progress bar spans the four recorded beats and has not yet moved.
		assertEquals(4, ((ProgressBar) p.findViewById(R.id.progressBarMP)).getMax());
		assertEquals(0, ((ProgressBar) p.findViewById(R.id.progressBarMP)).getProgress());
	}

	@Test
	public void theNameDialogGivesTheDefaultNameAndBackLeavesRecordingOff() {
		RhythmActivity a = open();
		a.findViewById(R.id.button_advanced).performClick();
		ToggleButton rec = (ToggleButton) a.findViewById(R.id.toggle_record);
		rec.performClick();
		// Both the positive and the negative button start a session under the default name.
		// Cancelling the third dialog with back leaves the toggle unchecked and stores nothing, so
		// two sessions exist.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		rec.performClick();
		rec.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		rec.performClick();
		rec.performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rec.isChecked());

		// Column 2 of each session row holds its name.
		Cursor c = db().fetchAllSessions();
		assertEquals(2, c.getCount());
		while (c.moveToNext()) assertEquals(a.getString(R.string.text_session), c.getString(2));
	}

	@Test
	public void playerToastsWhenThereIsNothingToPlay() {
		// With no stored sessions, opening the player only shows the text_nosessions toast.
		player();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_nosessions), ShadowToast.getTextOfLatestToast());
		db().createSession("2026-12-17 10:00:00", "Empty", 200);
		RyZmPlayer p = player();
		// Tapping a session that has no variations toasts text_empty, and the pause toggle still
		// switches.
		tap(p, 0);
		assertEquals(p.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
		ToggleButton pause = (ToggleButton) p.findViewById(R.id.toggle_pause3);
		pause.performClick();
		assertTrue(pause.isChecked());
	}

	@Test
	public void beatsArePaddedToFourLedsFallOffAndPauseStops() throws Exception {
		// Five beats, with only beat 0 filled: row 3 gets variation 1 and row 5 gets variation 2.
		int[][] beats = new int[5][8];
		beats[0][3] = 1;
		beats[0][5] = 2;
		session(db(), "Five", beats);
		RyZmPlayer p = player();
		tap(p, 0);
		ProgressBar pb = (ProgressBar) p.findViewById(R.id.progressBarMP);
		// With mpround_check at its default, the five beats are padded up to the next multiple of
		// four, giving a maximum of 8. Further down, with the preference off, the maximum is the
		// plain count of 5.
		assertEquals(8, pb.getMax());
		// After each 100 ms beat the lit LEDs drop one step: led_3_2 gives way to led_3_1, led2_1
		// to led2_0, and after 200 ms more led_3_0 is off too.
		idle(100);
		assertEquals(View.VISIBLE, p.findViewById(R.id.led_3_2).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.led2_1).getVisibility());
		idle(100);
		assertEquals(View.INVISIBLE, p.findViewById(R.id.led_3_2).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.led_3_1).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.led2_1).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.led2_0).getVisibility());
		idle(200);
		assertEquals(View.INVISIBLE, p.findViewById(R.id.led_3_0).getVisibility());

		ToggleButton pause = (ToggleButton) p.findViewById(R.id.toggle_pause3);
		// While paused, progress stays put through a full second. After unpausing, it moves one
		// step in the next 100 ms.
		pause.performClick();
		int progress = pb.getProgress();
		idle(1000);
		assertEquals(progress, pb.getProgress());
		pause.performClick();
		idle(100);
		assertEquals(progress + 1, pb.getProgress());

		// The preference is applied when a session is tapped, so tapping again after the change
		// rebuilds the bar without padding.
		PreferenceManager.getDefaultSharedPreferences(p).edit().putBoolean("mpround_check", false).commit();
		tap(p, 0);
		assertEquals(5, pb.getMax());
	}

	@Test
	public void longPressDeletesTheSessionFromListAndDatabase() {
		DbAdapter d = db();
		// Two sessions share a name and date. Only the second has a sound, variation 2 in row 3 at
		// beat 0.
		long first = session(d, "Twin", new int[1][8]);
		int[][] beats = new int[1][8];
		beats[0][3] = 2;
		long second = session(d, "Twin", beats);
		// The cursor for the second session's beat 0 carries the stored 2 in column 1 at position
		// 3.
		Cursor c = d.fetchColumn(second, 0);
		c.moveToPosition(3);
		assertEquals(2, c.getInt(1));
		RyZmPlayer p = player();
		ListView l = (ListView) p.findViewById(R.id.listView_elenco);
		// A long press on entry 0, then confirming, deletes the first, silent session. The entry
		// still listed is the second session, so the tap lights row 3.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// the session with the same name and date stays in the list, and a tap plays it
		assertEquals(1, l.getAdapter().getCount());
		tap(p, 0);
		idle(100);
		assertEquals(View.VISIBLE, p.findViewById(R.id.led_3_2).getVisibility());
		// The database keeps only the second session, and the first has lost both its session row
		// and its variations.
		assertEquals(1, d.fetchAllSessions().getCount());
		assertEquals(0, d.fetchAllVariations(first).getCount());
		assertEquals(0, d.fetchSession(first).getCount());
	}

	@Test
	public void sessionStoreReadsBeatsBackAndSavesUnderTheNextFreeNumber() {
		// Session keeps its beats in memory and saves them to the default shared preferences. A
		// fresh store starts with 0 as its next free session number.
		Session s = new Session(RuntimeEnvironment.getApplication());
		assertEquals(0, s.getNextSession());
		s.addToSession(new int[] {1, 0});
		s.addToSession(new int[] {0, 3});
		s.gotoStart();
		assertEquals(1, s.returnNextBeat()[0]);
		assertEquals(3, s.returnNextBeat()[1]);
		assertTrue(s.isEOF());
		// After saving, the 3 added at index 1 of the second beat is found under session_0_1_1,
		// and the next free number moves on to 1.
		s.saveToDb();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("session_0_1_1", -1));
		assertEquals(1, s.getNextSession());
		// Saving a new, empty session does not use up a number, so the next free number stays 1.
		s.newSession();
		s.saveToDb();
		assertEquals(1, s.getNextSession());
	}
}
