package it.priralor.ryzm;

public class MyData {
	
	public long tempoInterval;
	public boolean[] eye;
	public boolean[] disable_prog;
	
	public int[][] db_variation;
	
	public boolean is_swing_on;
	
	/**
	 * Defaults: interval 200, swing off, all 8 by 64 entries zero.
	 */
	public MyData () {
		tempoInterval = 200;
		
		eye = new boolean[8];
		disable_prog = new boolean[8];
		
		db_variation = new int[8][64];
		is_swing_on = false;
	}
}
