/*
 * Plays short samples for a grid of rows, with one SoundPool per row limited to that row's stream
 * count from C.MAX_STREAMS. The constructor loads every sample and stores the returned sound ids
 * in variation_scheme by row and variation. play then maps a 1-based variation to that id and
 * applies the row's mute flag and volume. onDestroy releases all pools, and play must not be
 * called after it.
 */
package it.priralor.ryzm;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MultiSoundPlayer {
	
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final int PRI = 1;
	
	private SoundPool[] sound = new SoundPool[C.ROWS];
	/**
	 * Static, so all instances share it and each constructor overwrites it. Cell [row][v] holds
	 * the sound id of variation v+1 of that row.
	 */
	public static final int[][] variation_scheme = new int[C.ROWS][C.MAX_VARIATIONS_X_SOUND];
	
	private Context ctx;
	
	/**
	 * Per-row gain from 0 to 1, starting at 1 (full). mute defaults to false for every row.
	 */
	private float[] volume = new float[C.ROWS];
	private boolean[] mute = new boolean[C.ROWS];

	
	public MultiSoundPlayer(Context context) {
		//inizializzo gli spool, riga per riga
		for(int i=0; i<C.ROWS; i++) {
			// Each row gets its own pool, capped at that row's entry in C.MAX_STREAMS concurrent
			// streams.
			sound[i] = new SoundPool(C.MAX_STREAMS[i], STREAM_TYPE, 0);
		}
		ctx=context;
		
		for(int i=0; i<C.ROWS; i++) {   
			volume[i]=1;
		}
		
		createVariationScheme();
	}
	
	/**
	 * Rows 0 to 7 receive 3, 4, 4, 8, 6, 9, 9 and 8 samples. C.ROWS must therefore be at least 8
	 * and C.MAX_VARIATIONS_X_SOUND at least 9, and cells past a row's count stay 0.
	 */
	private void createVariationScheme() {     
		
		variation_scheme[0][0] = sound[0].load(ctx, R.raw.bass_drum, PRI);
	    variation_scheme[0][1] = sound[0].load(ctx, R.raw.snare, PRI);
	    variation_scheme[0][2] = sound[0].load(ctx, R.raw.bordo, PRI);
	    
	    variation_scheme[1][0] = sound[1].load(ctx, R.raw.closed_hihat, PRI);
	    variation_scheme[1][1] = sound[1].load(ctx, R.raw.open_hihat, PRI);
	    variation_scheme[1][2] = sound[1].load(ctx, R.raw.crash, PRI);
		variation_scheme[1][3] = sound[1].load(ctx, R.raw.ride, PRI);
		
	    variation_scheme[2][0] = sound[2].load(ctx, R.raw.tom_1, PRI);
	    variation_scheme[2][1] = sound[2].load(ctx, R.raw.tom_2, PRI);
	    variation_scheme[2][2] = sound[2].load(ctx, R.raw.tom_3, PRI);
		variation_scheme[2][3] = sound[2].load(ctx, R.raw.tom_4, PRI);
		
	    variation_scheme[3][0] = sound[3].load(ctx, R.raw.perc_6, PRI);
	    variation_scheme[3][1] = sound[3].load(ctx, R.raw.perc_5, PRI);
	    variation_scheme[3][2] = sound[3].load(ctx, R.raw.perc_1, PRI);
		variation_scheme[3][3] = sound[3].load(ctx, R.raw.perc_2, PRI);
		variation_scheme[3][4] = sound[3].load(ctx, R.raw.perc_3, PRI);
		variation_scheme[3][5] = sound[3].load(ctx, R.raw.perc_4, PRI);
		variation_scheme[3][6] = sound[3].load(ctx, R.raw.perc_8, PRI);
		variation_scheme[3][7] = sound[3].load(ctx, R.raw.perc_7, PRI);
		

		variation_scheme[4][0] = sound[4].load(ctx, R.raw.synth_g, PRI);
		variation_scheme[4][1] = sound[4].load(ctx, R.raw.synth_bb, PRI);
		variation_scheme[4][2] = sound[4].load(ctx, R.raw.synth_c, PRI);
		variation_scheme[4][3] = sound[4].load(ctx, R.raw.synth_d, PRI);
		variation_scheme[4][4] = sound[4].load(ctx, R.raw.synth_eb, PRI);
		variation_scheme[4][5] = sound[4].load(ctx, R.raw.synth_f, PRI);
	
		variation_scheme[5][0] = sound[5].load(ctx, R.raw.gtr_01, PRI);
		variation_scheme[5][1] = sound[5].load(ctx, R.raw.gtr_02, PRI);
		variation_scheme[5][2] = sound[5].load(ctx, R.raw.gtr_03, PRI);
		variation_scheme[5][3] = sound[5].load(ctx, R.raw.gtr_04, PRI);
		variation_scheme[5][4] = sound[5].load(ctx, R.raw.gtr_05, PRI);
		variation_scheme[5][5] = sound[5].load(ctx, R.raw.gtr_06, PRI);
		variation_scheme[5][6] = sound[5].load(ctx, R.raw.gtr_07, PRI);
		variation_scheme[5][7] = sound[5].load(ctx, R.raw.gtr_08, PRI);
		variation_scheme[5][8] = sound[5].load(ctx, R.raw.gtr_09, PRI);
		
		variation_scheme[6][0] = sound[6].load(ctx, R.raw.chord_01, PRI);
		variation_scheme[6][1] = sound[6].load(ctx, R.raw.chord_02, PRI);
		variation_scheme[6][2] = sound[6].load(ctx, R.raw.chord_03, PRI);
		variation_scheme[6][3] = sound[6].load(ctx, R.raw.chord_04, PRI);
		variation_scheme[6][4] = sound[6].load(ctx, R.raw.chord_05, PRI);
		variation_scheme[6][5] = sound[6].load(ctx, R.raw.chord_06, PRI);
		variation_scheme[6][6] = sound[6].load(ctx, R.raw.chord_07, PRI);
		variation_scheme[6][7] = sound[6].load(ctx, R.raw.chord_08, PRI);
		variation_scheme[6][8] = sound[6].load(ctx, R.raw.chord_09, PRI);
		
		variation_scheme[7][0] = sound[7].load(ctx, R.raw.sfx_01, PRI);
		variation_scheme[7][1] = sound[7].load(ctx, R.raw.sfx_02, PRI);
		variation_scheme[7][2] = sound[7].load(ctx, R.raw.sfx_03, PRI);
		variation_scheme[7][3] = sound[7].load(ctx, R.raw.sfx_04, PRI);
		variation_scheme[7][4] = sound[7].load(ctx, R.raw.sfx_05, PRI);
		variation_scheme[7][5] = sound[7].load(ctx, R.raw.sfx_06, PRI);
		variation_scheme[7][6] = sound[7].load(ctx, R.raw.sfx_07, PRI);
		variation_scheme[7][7] = sound[7].load(ctx, R.raw.sfx_08, PRI);
		
	}
	
	
	/**
	 * Variation 0 means silence, and variation v plays cell v-1, so play(3, 2) plays the second
	 * sample of row 3. The volume is applied to both channels, with priority 1, no loop and normal
	 * rate.
	 */
	public void play(int row, int variation) {
		if(!mute[row] && variation!=0)
			sound[row].play(variation_scheme[row][variation-1], volume[row], volume[row], 1, 0, 1);
	}
	
	public void setMute(int row, boolean muted) {
		mute[row]=muted;
	}
	
	public boolean isMute(int row) {
		return mute[row];
	}
	
	public void setVolume(int row, int vol) {
		// Takes a percentage from 0 to 100, so 50 becomes 0.5f. The float cast happens before the
		// division, so the result is not truncated to 0.
		volume[row] = (float) vol/100;
	}
	
	public int getVolume(int row) {
		// Inverse of setVolume with truncation: 0.5f gives 50.
		return (int)(100 * volume[row]);
	}
	
	public void onDestroy () {
		for(int i=0; i<C.ROWS; i++) {
			// Frees each pool's resources, and the pools cannot play afterwards.
			sound[i].release();
		}
	}
}
