/*
 * Holds the constants shared across the app: ad settings, stage and tutorial numbers, row indices
 * for the eight sound rows of the beat grid, and per-row tables with ROWS entries each. Every
 * value is final except advanced_active, a mutable static flag that any class can read and change.
 */
package it.priralor.ryzm;

/*
 * constant values used throughout the application
 */

public class C
{
	
	/**
	 * Starts false and is not final, so its value is global state shared by every class that reads
	 * or writes it.
	 */
	public static boolean advanced_active=false;
		
	public static final boolean AD_ON = true;
	public static final String LB_INTERSTITIAL="YOUR_LB_INTERSTITIAL_ID";
	public static final String AD_ID = "YOUR_AD_ID";
	public static final String AD_MENU_ID = "YOUR_AD_MENU_ID";
    public static final String AD_INTERSTITIAL_ID = "YOUR_AD_INTERSTITIAL_ID";

	public static final String STARTAPP_APPID="YOUR_STARTAPP_APP_ID";
	public static final String STARTAPP_DEVID="YOUR_STARTAPP_DEV_ID";
	
	/**
	 * These values, 0 to 2, overlap with the STAGE_DIR group below, so a stage number alone does
	 * not show which group it belongs to.
	 */
	public static final int STAGE_OFF=0;
	public static final int STAGE_ON_FREE=1;
	public static final int STAGE_ON_SLAVE=2;
	
	public static final int STAGE_DIR=0;
	public static final int STAGE_DR=1;
	public static final int STAGE_PERC=2;
	public static final int STAGE_BS=3;
	public static final int STAGE_KB=4;
	public static final int STAGE_GTR=5;
	public static final int STAGE_PLAYERS=6;
	
	/**
	 * Tutorial steps run 1 to 10 without gaps: the three stage steps, then the advanced steps
	 * starting at 4.
	 */
	public static final int TUT_STAGE1=1;
	public static final int TUT_STAGE2=2;
	public static final int TUT_STAGE3=3;

	public static final int TUT_ADVANCED1=4;
	public static final int TUT_ADVANCED2=5;
	public static final int TUT_ADVANCED3=6;
	public static final int TUT_ADVANCED4=7;
	public static final int TUT_ADVANCED5=8;
	public static final int TUT_ADVANCED6=9;
	public static final int TUT_ADVANCED7=10;
	
	/**
	 * The ROW_ indices run 0 to 7 and must stay below ROWS, since each per-row array below has
	 * exactly ROWS entries.
	 */
	public static final int ROWS=8;
	public static final int ROW_BS_SN=0;
	public static final int ROW_CYMB=1;
	public static final int ROW_TOM=2;
	public static final int ROW_PERC=3;
	public static final int ROW_SYNTH=4;
	public static final int ROW_GTR=5;
	public static final int ROW_CHORDS=6;	
	public static final int ROW_SFX=7;
        
	public static final int PERC_STAGE_MOVE_PLAYER=10;	
	public static final int PERC_BORDO_FOR_SNARE=10;	
	
	public static final int PERC_SET_SWING=3;	
	public static final int PERC_TAKEOFF_SWING=25;	
	
	public static final int PERC_ADD_RANDOM_SOUND=1;	
	public static final int PERC_CHANGE_PATTERN_ON_BEAT=25;	
	public static final int PERC_CHANGE_TEMPO=3;
	
	public static final int VOLUME_SLIDERS_SIZE=100;	
	
	public static final int ASKFORMARKETCOUNTDOWN=7;
	
	public static final int MULTIPLIER_WHEN_TEMPO_CHANGED=3;
	
    public static final int N_BEAT = 16;
    public static final int BIG_SEPARATOR = 4;
    public static final int SMALL_SEPARATOR = 1;
    public static final int MAX_N_BEAT = 64;
    public static final long INITIAL_INTERVAL = 200;
    /**
     * In SimpleDateFormat the kk field is the hour in the range 1 to 24.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd kk:mm:ss";    
    public static final int[] BPR_FACT = {1,1,1,1,2,2,2,4};
    /**
     * Each row's beat count is N_BEAT divided by its BPR_FACT entry: 16 for the first four rows,
     * 16/2 = 8 for synth, guitar and chords, and 16/4 = 4 for sfx; a factor that did not divide 16
     * would be truncated.
     */
    public static final int[] BPR = {
    	N_BEAT/BPR_FACT[ROW_BS_SN], // beats per row
    	N_BEAT/BPR_FACT[ROW_CYMB],
    	N_BEAT/BPR_FACT[ROW_TOM],
    	N_BEAT/BPR_FACT[ROW_PERC],
    	N_BEAT/BPR_FACT[ROW_SYNTH],
    	N_BEAT/BPR_FACT[ROW_GTR],
    	N_BEAT/BPR_FACT[ROW_CHORDS],
    	N_BEAT/BPR_FACT[ROW_SFX]}; 
    public static final int[] N_VARIATIONS = {3,4,4,8,6,9,9,8}; // # of predefined variations available per row
    public static final int[] MAX_STREAMS = {3,3,3,3,1,1,1,3}; // max # of streams for layered sounds
    /**
     * Equals the largest entry in N_VARIATIONS, 9.
     */
    public static final int MAX_VARIATIONS_X_SOUND = 9; // max # of variations for a sound
    
    /**
     * Each of these five tables holds eight values, in the order of the ROW_ indices.
     */
    public static final int[] PERC_RANDS_CHANGE = {7,7,25,30,5,10, 7,20};
    public static final int[] PERC_RANDS_CLEAR = {5,7,40,15,7,35, 15,70};
    public static final int[] PERC_RANDS_CREATE = {40,20,5,25,40,12, 7,5};
    public static final int[] PERC_RANDS_CHANGE_NOTE = {5,10,20,20,15,30, 30,50};
    public static final int[] PERC_RANDS_STAGE = {90,50,20,100,100,100,100,20};
}
