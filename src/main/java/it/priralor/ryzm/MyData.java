/*
 * Holds pattern state: the tempo starts at C.INITIAL_INTERVAL, while the per-row flags and the
 * variation grid start false or 0.
 */
package it.priralor.ryzm;

public class MyData {
	
	public long tempoInterval;
	public boolean[] eye;
	public boolean[] disable_prog;
	
	public int[][] db_variation;
	
	public boolean is_swing_on;
	
	public MyData () {
		tempoInterval = C.INITIAL_INTERVAL;
		
		eye = new boolean[C.ROWS];
		disable_prog = new boolean[C.ROWS];
		
		db_variation = new int[C.ROWS][C.MAX_N_BEAT];
		is_swing_on = false;
	}
}
