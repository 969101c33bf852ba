/*
 * A grid button that tracks one row's chosen sound variation and whether its column is the current
 * beat, and repaints its background to match. The row passed to the constructor fixes how many
 * variations the button cycles through and its first "off" image. Every public mutator (click,
 * setBeat, reset, assign_variation) changes variation or is_beat and then calls updateBackground.
 * updateBackground only repaints while C.advanced_active is true. It picks an image from the beat
 * flag, the row, the variation, the enabled state and, for some rows, the beat index.
 */
package it.priralor.ryzm;

import android.content.Context;
import android.widget.Button;

import java.util.Random;

public class DrumButton extends Button {
	/**
	 * Variation 0 is the "no sound" state that reset() restores and that click() wraps back to.
	 */
	public static final int VARIATION_OFF = 0;
	
	/**
	 * Holds values from 0 to n_variations when changed through click(). assign_variation() stores
	 * any value without checking it.
	 */
	public int variation;
	/**
	 * Per-row count read once from C.N_VARIATIONS. click() cycles through n_variations + 1 states
	 * because state 0 is off.
	 */
	private int n_variations;
	/**
	 * Starts false, so the "off" image set is used until setBeat(true, ...) is called.
	 */
	private boolean is_beat;
	
	/**
	 * Selects both the variation count and which image family updateBackground uses. It never
	 * changes after construction.
	 */
	private int row;
	
	/**
	 * Each button owns its own generator, used only by the two rare-image pickers below.
	 */
	private Random rnd = new Random(); 
	
	public DrumButton(Context context, int num_row) {
		super(context);

		row = num_row;
		
		variation = VARIATION_OFF;
		// num_row must be a valid index into both C.N_VARIATIONS and C.BPR_FACT, or construction
		// throws ArrayIndexOutOfBoundsException.
		n_variations = C.N_VARIATIONS[row];
		
		
		// The first off image depends on the row's C.BPR_FACT value. Values 1, 2 and 4 get the
		// single, double or quadruple image; any other value keeps the default Button background.
		if (C.BPR_FACT[row] == 1)
			super.setBackgroundResource(R.drawable.sfondo_off);
		else if (C.BPR_FACT[row] == 2)
			super.setBackgroundResource(R.drawable.a2x_off);
		else if (C.BPR_FACT[row] == 4)
			super.setBackgroundResource(R.drawable.a4x_off);

	}
	
	/**
	 * Each test draws a fresh number, so each alternate image has about a 1-in-150 chance at its
	 * own place in the chain. The plain sfondo_on comes back when all eight tests miss:
	 * (149/150)^8 is about 0.948, so roughly 94.8% of calls.
	 */
	private int getSfondoOn() {
		return (rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_1 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_2 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_8 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_7 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_5 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_6 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_3 :
			(rnd.nextInt(150) == 0) ? R.drawable.sfondo_on_4 :
			R.drawable.sfondo_on;
	}
		
	/**
	 * Same chained draw with four alternates at 1 in 4000 each, so the plain sfondo_off is
	 * returned in about 99.9% of calls ((3999/4000)^4).
	 */
	private int getSfondoOff() {
		return (rnd.nextInt(4000) == 0) ? R.drawable.sfondo_off_1 :
			(rnd.nextInt(4000) == 0) ? R.drawable.sfondo_off_2 :
			(rnd.nextInt(4000) == 0) ? R.drawable.sfondo_off_3 :
			(rnd.nextInt(4000) == 0) ? R.drawable.sfondo_off_4 :
			R.drawable.sfondo_off;
	}

	/**
	 * Uses beat 0, so rows that vary by beat parity or beat % 4 show their first-phase image.
	 */
	public void updateBackground() {
		updateBackground(0);
	}
		
	/**
	 * Three-level choice: is_beat picks the on or off set, row picks the image family, and
	 * variation picks the image. For variation 0, isEnabled() also picks between the _00 image and
	 * the plain one; in the first four rows the plain one is the random pick from
	 * getSfondoOn/getSfondoOff.
	 */
	public void updateBackground(int beat) {
		if (C.advanced_active) {
			// Used only by the paired-image rows. For example, beat 3 gives pari false, so the on2
			// image is shown.
			boolean pari = (beat % 2 == 0);
			
			int res = 0;
			if (is_beat) {
				switch (row) {
				
				case C.ROW_BS_SN:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.on_00 : getSfondoOn();
						break;
					case 1:
						res = R.drawable.on_01;
						break;
					case 2:
						res = R.drawable.on_02;
						break;
					case 3:
						res = R.drawable.on_19;
						break;
					}
					break;
				
				case C.ROW_CYMB:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.on_00 : getSfondoOn();
						break;
					case 1:
						res = R.drawable.on_03;
						break;
					case 2:
						res = R.drawable.on_04;
						break;
					case 3:
						res = R.drawable.on_05;
						break;
					case 4:
						res = R.drawable.on_06;
						break;
					}
					break;
				
				case C.ROW_TOM:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.on_00 : getSfondoOn();
						break;
					case 1:
						res = R.drawable.on_07;
						break;
					case 2:
						res = R.drawable.on_08;
						break;
					case 3:
						res = R.drawable.on_09;
						break;
					case 4:
						res = R.drawable.on_18;
						break;
					}
					break;
				
				case C.ROW_PERC:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.on_00 : getSfondoOn();
						break;
					case 1:
						res = R.drawable.on_16;
						break;
					case 2:
						res = R.drawable.on_17;
						break;
					case 3:
						res = R.drawable.on_24;
						break;
					case 4:
						res = R.drawable.on_20;
						break;
					case 5:
						res = R.drawable.on_21;
						break;
					case 6:
						res = R.drawable.on_22;
						break;
					case 7:
						res = R.drawable.on_15;
						break;
					case 8:
						res = R.drawable.on_23;
						break;
					}
					break;
				
				// SYNTH, GTR and CHORDS alternate between on1 and on2 images on even and odd
				// beats, with seven, ten and ten variation images respectively.
				case C.ROW_SYNTH: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						if (this.isEnabled())
							res = (pari) ? R.drawable.a2x_on1_00 : R.drawable.a2x_on2_00;
						else
							res = (pari) ? R.drawable.a2x_on1 : R.drawable.a2x_on2;
						break;
					case 1:
						res = (pari) ? R.drawable.a2x_on1_01 : R.drawable.a2x_on2_01;
						break;
					case 2:
						res = (pari) ? R.drawable.a2x_on1_02 : R.drawable.a2x_on2_02;
						break;
					case 3:
						res = (pari) ? R.drawable.a2x_on1_03 : R.drawable.a2x_on2_03;
						break;
					case 4:
						res = (pari) ? R.drawable.a2x_on1_04 : R.drawable.a2x_on2_04;
						break;
					case 5:
						res = (pari) ? R.drawable.a2x_on1_05 : R.drawable.a2x_on2_05;
						break;
					case 6:
						res = (pari) ? R.drawable.a2x_on1_06 : R.drawable.a2x_on2_06;
						break;
					}
					break;
				
				case C.ROW_GTR: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						if (this.isEnabled())
							res = (pari) ? R.drawable.a2x_on1_00 : R.drawable.a2x_on2_00;
						else
							res = (pari) ? R.drawable.a2x_on1 : R.drawable.a2x_on2;
						break;
					case 1:
						res = (pari) ? R.drawable.a2x_on1_gtr01 : R.drawable.a2x_on2_gtr01;
						break;
					case 2:
						res =  (pari) ? R.drawable.a2x_on1_gtr02 : R.drawable.a2x_on2_gtr02;
						break;
					case 3:
						res =  (pari) ? R.drawable.a2x_on1_gtr03 : R.drawable.a2x_on2_gtr03;
						break;
					case 4:
						res =  (pari) ? R.drawable.a2x_on1_gtr04 : R.drawable.a2x_on2_gtr04;
						break;
					case 5:
						res =  (pari) ? R.drawable.a2x_on1_gtr05 : R.drawable.a2x_on2_gtr05;
						break;
					case 6:
						res =  (pari) ? R.drawable.a2x_on1_gtr06 : R.drawable.a2x_on2_gtr06;
						break;
					case 7:
						res =  (pari) ? R.drawable.a2x_on1_gtr07 : R.drawable.a2x_on2_gtr07;
						break;
					case 8:
						res =  (pari) ? R.drawable.a2x_on1_gtr08 : R.drawable.a2x_on2_gtr08;
						break;
					case 9:
						res =  (pari) ? R.drawable.a2x_on1_gtr09 : R.drawable.a2x_on2_gtr09;
						break;
					}
					break;

				case C.ROW_CHORDS: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						if (this.isEnabled())
							res = (pari) ? R.drawable.a2x_on1_00 : R.drawable.a2x_on2_00;
						else
							res = (pari) ? R.drawable.a2x_on1 : R.drawable.a2x_on2;
						break;
					case 1:
						res = (pari) ? R.drawable.a2x_on1_ep01 : R.drawable.a2x_on2_ep01;
						break;
					case 2:
						res =  (pari) ? R.drawable.a2x_on1_ep02 : R.drawable.a2x_on2_ep02;
						break;
					case 3:
						res =  (pari) ? R.drawable.a2x_on1_ep03 : R.drawable.a2x_on2_ep03;
						break;
					case 4:
						res =  (pari) ? R.drawable.a2x_on1_ep04 : R.drawable.a2x_on2_ep04;
						break;
					case 5:
						res =  (pari) ? R.drawable.a2x_on1_ep05 : R.drawable.a2x_on2_ep05;
						break;
					case 6:
						res =  (pari) ? R.drawable.a2x_on1_ep06 : R.drawable.a2x_on2_ep06;
						break;
					case 7:
						res =  (pari) ? R.drawable.a2x_on1_ep07 : R.drawable.a2x_on2_ep07;
						break;
					case 8:
						res =  (pari) ? R.drawable.a2x_on1_ep08 : R.drawable.a2x_on2_ep08;
						break;
					case 9:
						res =  (pari) ? R.drawable.a2x_on1_ep09 : R.drawable.a2x_on2_ep09;
						break;
					}
					break;

				// The on image is chosen by beat % 4. For example, beat 6 gives 2, which selects
				// the a4x_03 image. A negative beat gives a negative remainder that matches no
				// case and leaves res at 0.
				case C.ROW_SFX: // 4 cose ogni battito
					switch (variation) {
					case 0:
						if (this.isEnabled()) {
							switch (beat % 4) {
							case 0:
								res = R.drawable.a4x_01_00;
								break;
							case 1:
								res = R.drawable.a4x_02_00;
								break;
							case 2:
								res =  R.drawable.a4x_03_00;
								break;
							case 3:
								res =  R.drawable.a4x_04_00;
								break;
							}
						}
						else {
							switch (beat % 4) {
							case 0:
								res = R.drawable.a4x_on1;
								break;
							case 1:
								res = R.drawable.a4x_on2;
								break;
							case 2:
								res =  R.drawable.a4x_on3;
								break;
							case 3:
								res =  R.drawable.a4x_on4;
								break;
							}
						}
						break;
					// Every non-zero SFX variation shares one set of four images, so variations
					// differ only in sound, not in look.
					default:
						switch (beat % 4) {
						case 0:
							res = R.drawable.a4x_01_01;
							break;
						case 1:
							res =  R.drawable.a4x_02_01;
							break;
						case 2:
							res =  R.drawable.a4x_03_01;
							break;
						case 3:
							res =  R.drawable.a4x_04_01;
							break;
						}
						break;
					}
					break;
				}
				
			} else { // if (is_beat)	
				// The off images ignore the beat index. Only the on images change from beat to
				// beat.
				switch (row) {
				
				case C.ROW_BS_SN:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.off_00 : getSfondoOff();
						break;
					case 1:
						res = R.drawable.off_01;
						break;
					case 2:
						res = R.drawable.off_02;
						break;
					case 3:
						res = R.drawable.off_19;
						break;
					}
					break;
				
				case C.ROW_CYMB:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.off_00 : getSfondoOff();
						break;
					case 1:
						res = R.drawable.off_03;
						break;
					case 2:
						res = R.drawable.off_04;
						break;
					case 3:
						res = R.drawable.off_05;
						break;
					case 4:
						res = R.drawable.off_06;
						break;
					}
					break;
				
				case C.ROW_TOM:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.off_00 : getSfondoOff();
						break;
					case 1:
						res = R.drawable.off_07;
						break;
					case 2:
						res = R.drawable.off_08;
						break;
					case 3:
						res = R.drawable.off_09;
						break;
					case 4:
						res = R.drawable.off_18;
						break;
					}
					break;
				
				case C.ROW_PERC:
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.off_00 : getSfondoOff();
						break;
					case 1:
						res = R.drawable.off_16;
						break;
					case 2:
						res = R.drawable.off_17;
						break;
					case 3:
						res = R.drawable.off_24;
						break;
					case 4:
						res = R.drawable.off_20;
						break;
					case 5:
						res = R.drawable.off_21;
						break;
					case 6:
						res = R.drawable.off_22;
						break;
					case 7:
						res = R.drawable.off_15;
						break;
					case 8:
						res = R.drawable.off_23;
						break;
					}
					break;
				
				case C.ROW_SYNTH: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.a2x_off_00 : R.drawable.a2x_off;
						break;
					case 1:
						res = R.drawable.a2x_off_01;
						break;
					case 2:
						res = R.drawable.a2x_off_02;
						break;
					case 3:
						res = R.drawable.a2x_off_03;
						break;
					case 4:
						res = R.drawable.a2x_off_04;
						break;
					case 5:
						res = R.drawable.a2x_off_05;
						break;
					case 6:
						res = R.drawable.a2x_off_06;
						break;
					}
					break;
				
				case C.ROW_GTR: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.a2x_off_00 : R.drawable.a2x_off;
						break;
					case 1:
						res = R.drawable.a2x_off_gtr01;
						break;
					case 2:
						res = R.drawable.a2x_off_gtr02;
						break;
					case 3:
						res = R.drawable.a2x_off_gtr03;
						break;
					case 4:
						res = R.drawable.a2x_off_gtr04;
						break;
					case 5:
						res = R.drawable.a2x_off_gtr05;
						break;
					case 6:
						res = R.drawable.a2x_off_gtr06;
						break;
					case 7:
						res = R.drawable.a2x_off_gtr07;
						break;
					case 8:
						res = R.drawable.a2x_off_gtr08;
						break;
					case 9:
						res = R.drawable.a2x_off_gtr09;
						break;
					}
					break;

				case C.ROW_CHORDS: // 2 piatti ogni battito
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.a2x_off_00 : R.drawable.a2x_off;
						break;
					case 1:
						res = R.drawable.a2x_off_ep01;
						break;
					case 2:
						res = R.drawable.a2x_off_ep02;
						break;
					case 3:
						res = R.drawable.a2x_off_ep03;
						break;
					case 4:
						res = R.drawable.a2x_off_ep04;
						break;
					case 5:
						res = R.drawable.a2x_off_ep05;
						break;
					case 6:
						res = R.drawable.a2x_off_ep06;
						break;
					case 7:
						res = R.drawable.a2x_off_ep07;
						break;
					case 8:
						res = R.drawable.a2x_off_ep08;
						break;
					case 9:
						res = R.drawable.a2x_off_ep09;
						break;
					}
					break;

				case C.ROW_SFX: // 4 cose ogni battito
					switch (variation) {
					case 0:
						res = (this.isEnabled()) ? R.drawable.a4x_off_00 : R.drawable.a4x_off;
						break;
					// Every non-zero SFX variation shares a4x_off_01.
					default:
						res = R.drawable.a4x_off_01;
						break;
					}
					break;
				}
			}
			
			// If no case matched (an unlisted row or an unlisted variation), res is still 0.
			// setBackgroundResource(0) clears the background.
			super.setBackgroundResource(res);
        }
	}

	/**
	 * Advances the variation and wraps it. With n_variations 3 the sequence is 0, 1, 2, 3, 0,
	 * because 4 % 4 is 0. The beat argument keeps paired and quartered images in phase.
	 */
	public void click(int beat) {
		variation++;
		variation = variation % (n_variations + 1);
		
		updateBackground(beat);
	}
	
	/**
	 * Same wrap as click(int), but it repaints with beat 0.
	 */
	public void click() {
		variation++;
		variation = variation % (n_variations + 1);
		
		updateBackground();
	}

	/**
	 * Stores the flag before repainting, because updateBackground reads is_beat.
	 */
	public void setBeat(boolean isBeat, int beat) {
		is_beat = isBeat;
		
		updateBackground(beat);
	}
	
	public void setBeat(boolean isBeat) {
		is_beat = isBeat;
		
		updateBackground(0);
	}
	
	/**
	 * Returns the button to VARIATION_OFF and repaints it at the given beat phase.
	 */
	public void reset(int beat) {
		variation = VARIATION_OFF;
		updateBackground(beat);
	}

	public void reset() {
		variation = VARIATION_OFF;
		updateBackground();
	}
	
	/**
	 * Sets the variation directly, without the modulo that click() applies. Callers must pass a
	 * value the row's switch handles.
	 */
	public void assign_variation(int variation_num, int beat) {
		variation = variation_num;
		updateBackground(beat);
	}
}
