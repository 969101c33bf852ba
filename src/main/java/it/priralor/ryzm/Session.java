package it.priralor.ryzm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Session {
	
	private ArrayList<int[]> session = new ArrayList<int[]>();
	private int index = 0;
	private boolean repeat = false;
	private StringTokenizer tokenizer = new StringTokenizer("_");
	private Context ctx;
	
	public Session(Context context) {
		ctx = context;
    }
	//clear the session
	public void newSession() {
		// Does not reset index; call gotoStart before reading the new beats.
		session.clear();
	}
	//add to the session a new beat
	public void addToSession(int[] variations) {
		session.add(variations);
	}
	//set the cursor at the start
	public void gotoStart() {
		index = 0;
	}
	//get the next beat from the session
	public int[] returnNextBeat() {
		// Callers must check isEOF first; past the end get throws IndexOutOfBoundsException.
		return session.get(index++);
	}
	//get the status of repeat
	public boolean isRepeat() {
		return repeat;
	}
	//set repeat
	public void setRepeat(boolean r) {
		repeat = r;
	}
	//check the end of file
	public boolean isEOF() {
		return (index >= session.size());
	}
	//get the name from a session line
	//line format is: session_%d_%d_%d 
	//                      sess beat row
	private String getName(String line) {
		return tokenizer.nextToken();
	}
	//create the string session line
	private String createInput(final int session, final int beat, final int row) {
		return "session_" + Integer.toString(session) +
				   "_" + Integer.toString(beat) +
				   "_" + Integer.toString(row);
	}
	//get the session number
	private int getSessionN(String line) {
		tokenizer.nextToken();
		return Integer.parseInt(tokenizer.nextToken());
	}
	//get the beat number
	private int getBeatN(String line) {
		tokenizer.nextToken();
		tokenizer.nextToken();
		return Integer.parseInt(tokenizer.nextToken());
	}
	//get the variation number
	private int getVariationN(String line) {
		tokenizer.nextToken();
		tokenizer.nextToken();
		tokenizer.nextToken();
		return Integer.parseInt(tokenizer.nextToken());
	}
	//find the next session number
	public int getNextSession() {
		// Probes session_0_0_0, session_1_0_0 and so on for the first missing key; with sessions 0
		// and 1 stored it returns 2. A stored -1 reads as missing.
		int count = 0;
        String key;
        
        do {
			key = createInput(count++, 0, 0);
		} 
		while (PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, -1) != -1);
        
        // count was already incremented past the missing number, so step back one.
        return count-1;
	}
	//save the actual session
	public void saveToDb() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		// Each value goes to its own key session_<n>_<beat>_<row>. An empty session writes
		// nothing, so the number stays free.
		int newsession = getNextSession();

		for (int b=0 ; b < session.size() ; b++) { 
			int[] column = session.get(b);
			for (int r=0 ; r < column.length ; r++) {
				final String key = createInput(newsession, b, r);
				edit.putInt(key, column[r]);
			}
		}
		edit.commit();
	}
}
