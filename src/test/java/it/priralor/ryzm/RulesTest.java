/*
 * Checks rules below the screen level, on DrumButton and MultiSoundPlayer objects built directly
 * against the application context. C.advanced_active is set before the buttons are built, and the
 * sound pools are reached by reflection.
 */
package it.priralor.ryzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** The rules the rhythm screen rests on: DrumButton's steps and pictures, MultiSoundPlayer's samples. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void everyRowWrapsAfterItsLastVariationWithADistinctPictureEach() {
		// Each row's button steps from 1 up to N_VARIATIONS[row] and returns to 0 on the next
		// click. Putting the backgrounds in a set counts the distinct pictures.
		C.advanced_active = true;
		for (int row = 0; row < C.ROWS; row++) {
			DrumButton d = new DrumButton(RuntimeEnvironment.getApplication(), row);
			d.setEnabled(true);
			java.util.Set<Integer> pictures = new java.util.HashSet<Integer>();
			for (int v = 1; v <= C.N_VARIATIONS[row]; v++) {
				d.click(0);
				assertEquals(v, d.variation);
				pictures.add(RhythmTest.bg(d));
			}
			d.click(0);
			assertEquals(0, d.variation);
			// row 7 shares one picture for every sound
			assertEquals(row == 7 ? 1 : C.N_VARIATIONS[row], pictures.size());
		}
	}

	@Test
	public void coarseRowsAlternatePicturesByBeat() {
		C.advanced_active = true;
		DrumButton two = new DrumButton(RuntimeEnvironment.getApplication(), 4);
		// Row 4's cells span two beats each. With variation 1, the on picture alternates between
		// on1 and on2 as the beat goes from 2 to 3, and setting the beat false shows the off
		// picture.
		two.assign_variation(1, 0);
		two.setBeat(true, 2);
		assertEquals(R.drawable.a2x_on1_01, RhythmTest.bg(two));
		two.setBeat(true, 3);
		assertEquals(R.drawable.a2x_on2_01, RhythmTest.bg(two));
		two.setBeat(false, 3);
		assertEquals(R.drawable.a2x_off_01, RhythmTest.bg(two));
		// Row 7, at variation 0, shows a different on picture for each of beats 0 to 3.
		DrumButton four = new DrumButton(RuntimeEnvironment.getApplication(), 7);
		four.setEnabled(true);
		int[] on = {R.drawable.a4x_01_00, R.drawable.a4x_02_00, R.drawable.a4x_03_00, R.drawable.a4x_04_00};
		for (int b = 0; b < 4; b++) {
			four.setBeat(true, b);
			assertEquals(on[b], RhythmTest.bg(four));
		}
	}

	@Test
	public void playerMapsVariationNToTheRowsNthSampleAndZeroToSilence() throws Exception {
		MultiSoundPlayer p = new MultiSoundPlayer(RuntimeEnvironment.getApplication());
		ShadowSoundPool gtr = shadowOf(((SoundPool[]) RhythmTest.field(p, "sound"))[5]);
		// Variation 9 on row 5 plays the ninth guitar sample, and variation 0 plays nothing.
		p.play(5, 9);
		assertTrue(gtr.wasResourcePlayed(R.raw.gtr_09));
		gtr.clearPlayed();
		p.play(5, 0);
		assertFalse(gtr.wasResourcePlayed(R.raw.gtr_01));
	}
}
