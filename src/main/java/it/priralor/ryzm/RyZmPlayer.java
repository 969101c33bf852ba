/*
 * Lists saved sessions from DbAdapter and plays one back. A tap loads the session's variations
 * into a beat-by-row grid, and the timer then runs playBeat, which sounds each row, updates the
 * LEDs and progress bar and advances a wrapping beat counter. A long press deletes a session after
 * confirmation. The lists ss, sl and si stay index-aligned with the list positions.
 */
package it.priralor.ryzm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class RyZmPlayer extends Activity {
    
	private ToggleButton b_pause;
	private ProgressBar pb;
	
	/**
	 * Loop length in beats of the loaded session; beat runs from 0 to maxbeat-1.
	 */
	private int maxbeat;
	private int beat = 0;
	
	
	private MultiSoundPlayer MP;
	private hTimer timer;      
	
	/**
	 * Three LEDs per row, plus one led2 meter LED per row. ledH holds the highest still-lit LED
	 * index of each row (-1 when none), and led2H counts the lit meter LEDs.
	 */
	private ImageView[][] led = new ImageView[C.ROWS][3];
	private ImageView[] led2 = new ImageView[C.ROWS];
	private int[] ledH = new int[C.ROWS];
	private int led2H;
	
	/**
	 * Indexed [beat][row]. Each cell is the variation to play, with 0 for silence.
	 */
	private int[][] bbeats;
	
	/**
	 * Stays false until a session with variations is loaded. Until then clickPause keeps the
	 * toggle in its checked, paused position.
	 */
	private boolean loaded = false;

	
	private DbAdapter dba;    
	
	private ListView l_elenco;	
	private int deletePosition;
	
	/**
	 * Parallel lists with one entry per session at the same list position: ss holds the label
	 * shown, sl the session number and si its timer interval.
	 */
	ArrayList<String> ss = new ArrayList<String>();
	ArrayList<Long> sl = new ArrayList<Long>();
	ArrayList<Integer> si = new ArrayList<Integer>();
	ArrayAdapter<String> adapter; 

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaplayer_rhythm);
        
        MP = new MultiSoundPlayer (this);
        
        findAll();

        dba = new DbAdapter (this);
        dba.open();
        
        
        timer = new hTimer(C.INITIAL_INTERVAL, new Runnable() {
			public void run() {
				playBeat();
			}
		});
        
        compilaElenco();
    }
    
	@Override 
	public void onDestroy(){
		dba.close();
		if(timer!=null)
			timer.stop();
		super.onDestroy(); 
	} 
	
	@Override 
	public void onBackPressed() {
	        if(timer!=null)
				timer.stop();
	        finish();
    }
	
	private void findPauseButton() {
		b_pause = (ToggleButton) findViewById(R.id.toggle_pause3);
		b_pause.setChecked(false);
		b_pause.setOnClickListener(new View.OnClickListener () {
			public void onClick (View v) {
				clickPause();
			}
		});
	}
	
	
	/**
	 * Rows 0 to 7 are wired by id. turnOffLeds and updateLed loop up to C.ROWS, so every row below
	 * it needs its views here.
	 */
	private void findLeds() {
		
		led[0][0] = (ImageView) findViewById(R.id.led_0_0);
		led[0][1] = (ImageView) findViewById(R.id.led_0_1);
		led[0][2] = (ImageView) findViewById(R.id.led_0_2);
		
		led[1][0] = (ImageView) findViewById(R.id.led_1_0);
		led[1][1] = (ImageView) findViewById(R.id.led_1_1);
		led[1][2] = (ImageView) findViewById(R.id.led_1_2);

		led[2][0] = (ImageView) findViewById(R.id.led_2_0);
		led[2][1] = (ImageView) findViewById(R.id.led_2_1);
		led[2][2] = (ImageView) findViewById(R.id.led_2_2);
		
		led[3][0] = (ImageView) findViewById(R.id.led_3_0);
		led[3][1] = (ImageView) findViewById(R.id.led_3_1);
		led[3][2] = (ImageView) findViewById(R.id.led_3_2);
		
		led[4][0] = (ImageView) findViewById(R.id.led_4_0);
		led[4][1] = (ImageView) findViewById(R.id.led_4_1);
		led[4][2] = (ImageView) findViewById(R.id.led_4_2);
		
		led[5][0] = (ImageView) findViewById(R.id.led_5_0);
		led[5][1] = (ImageView) findViewById(R.id.led_5_1);
		led[5][2] = (ImageView) findViewById(R.id.led_5_2);
		
		led[6][0] = (ImageView) findViewById(R.id.led_6_0);
		led[6][1] = (ImageView) findViewById(R.id.led_6_1);
		led[6][2] = (ImageView) findViewById(R.id.led_6_2);
		
		led[7][0] = (ImageView) findViewById(R.id.led_7_0);
		led[7][1] = (ImageView) findViewById(R.id.led_7_1);
		led[7][2] = (ImageView) findViewById(R.id.led_7_2);
				
		
		led2[0] = (ImageView) findViewById(R.id.led2_0);
		led2[1] = (ImageView) findViewById(R.id.led2_1);
		led2[2] = (ImageView) findViewById(R.id.led2_2);
		led2[3] = (ImageView) findViewById(R.id.led2_3);
		led2[4] = (ImageView) findViewById(R.id.led2_4);
		led2[5] = (ImageView) findViewById(R.id.led2_5);
		led2[6] = (ImageView) findViewById(R.id.led2_6);
		led2[7] = (ImageView) findViewById(R.id.led2_7);
		
		turnOffLeds();
		}
	
	
	
	private void findAll() {
		
		l_elenco = (ListView) findViewById(R.id.listView_elenco);
		pb = (ProgressBar) findViewById(R.id.progressBarMP);
		
		findLeds();
		findPauseButton();
		
		
	}
	
	private void compilaElenco() {
		//trova tutte le sessioni da mettere nell'elenco
		ss = new ArrayList<String>();
		Cursor cursor = dba.fetchAllSessions();
        
		// The cursor is moved before the count check. With no sessions only a toast shows and no
		// adapter or listeners are set, so playback and deletion cannot be reached.
		cursor.moveToFirst();
		if(cursor.getCount()==0) {
			Toast.makeText(this, R.string.text_nosessions, Toast.LENGTH_SHORT).show();
		}
		else {
			long s_number; String s_date, s_name; int s_interv;
			do {
		 		s_number = cursor.getLong(0);
		 		s_date = cursor.getString(1);
		 		s_name = cursor.getString(2);
				s_interv = cursor.getInt(3);
				String entry = s_name + " - " + s_date;
				Log.d(Long.toString(s_number), entry);
				ss.add(entry);
				sl.add(s_number);
				si.add(s_interv);
			} while (cursor.moveToNext());
			
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ss);
			l_elenco.setAdapter(adapter);
			
			l_elenco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					loadVariations(position);
				}
			});
			
			l_elenco.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					deleteSession(position);
					return true;
				}
			});
			
		}
		cursor.close();
	}
	
	private void deleteSession (int position) {
		deletePosition = position;
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_delete)
    	.setTitle(getString(R.string.text_delete_session))
    	.setMessage(getString(R.string.text_delete_session)+"?")
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	doDeleteSession();
	        }
    	})
    	.setNegativeButton(android.R.string.no, null) 
    	.show();
	}
    	
	private void doDeleteSession () {
    	
		// The database row goes by session number, and then the same index leaves all three lists
		// so they stay aligned. ss is the adapter's backing list, so notifyDataSetChanged redraws
		// the list.
		long session = sl.get(deletePosition);
		dba.deleteSession(session);

		sl.remove(deletePosition);
		si.remove(deletePosition);
        ss.remove(deletePosition);
		adapter.notifyDataSetChanged();
    	
	}
	
	private void loadVariations(int position) {
		
		long session = sl.get(position);
		int interv = si.get(position);
		boolean round = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mpround_check", true);
		
		/**
		 * read
		 */
		Cursor cursor = dba.fetchAllVariations(session);	
		cursor.moveToFirst();

		
		int n_rows = cursor.getCount();
		if(n_rows==0) {
			Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
		}
		else {
			loaded = true;
			
			// Each beat contributes C.ROWS cursor rows. With 5 times C.ROWS rows, maxbeat is 5;
			// with rounding on, rest is 1, so 3 silent beats are added to make 8.
			maxbeat = n_rows / C.ROWS;
			
			if(round) {
				int rest = maxbeat % 4;
				if(rest!=0) {
					maxbeat += (4 - rest);
				}
			} 
			
			bbeats = new int [maxbeat][C.ROWS];

			int d_beat, d_row, d_var;
			do {
				// Columns are beat, row and variation. Each beat must be below maxbeat and each
				// row below C.ROWS, and cells with no cursor row stay 0.
				d_beat = cursor.getInt(0);  
				d_row = cursor.getInt(1);
				d_var = cursor.getInt(2);
				bbeats [d_beat][d_row] = d_var;
			} while (cursor.moveToNext());
			cursor.close();
			pb.setMax(maxbeat);
			
			startPlaying(interv);
		}
		
		
	}
	
	
	private void startPlaying (int interv) {
		// Restarts from beat 0 with the session's own interval. The timer is stopped before the
		// interval changes, and the toggle is unchecked to show playing.
		beat = 0;
		timer.stop();
		timer.setInterval(interv);
		timer.start();
		b_pause.setChecked(false);
	}
	
	/**
	 * The beat counter advances last, so updateLed, the progress bar and the every-fourth-beat
	 * flash all see the beat just played.
	 */
	private void playBeat() {  
	    for (int k=0; k<C.ROWS; k++)
	    		MP.play(k, bbeats[beat][k]);
		updateLed();
		pb.setProgress(beat);
		if(beat%4==0)
			flashPause();
		incBeat();
	}

	private void incBeat () {
		beat ++;
		if(beat>=maxbeat) {
			beat=0;
		}
	}
	
	private void turnOffLeds() {
		
		led2H=0;
		for(int k=0; k<C.ROWS; k++) {
			ledH[k] = -1;
			led2[k].setVisibility(View.INVISIBLE);
			for(int w=0; w<3; w++) {
				led[k][w].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * A row with a hit lights its three LEDs and sets ledH to 2, and a silent row turns off its
	 * top LED each beat (2, 1, 0, then -1). The meter lights one led2 per row hit; when fewer rows
	 * hit, it drops one LED per beat, so 5 hits then 2 hits show 5 LEDs, then 4.
	 */
	private void updateLed () {
		int tot_var=0;
		
		for(int row=0; row<C.ROWS; row++) {
			
			if(bbeats[beat][row] != 0) { // updateled
				tot_var++;
				ledH[row] = 2;
				for(int k=0; k<3; k++) {
					led[row][k].setVisibility(View.VISIBLE);
				}
			}
			else
			if (ledH[row] > -1) {
				led[row][ledH[row]].setVisibility(View.INVISIBLE);
				ledH[row]--;
			}
			
		} // for rows
		
		if(tot_var < led2H) {
			led2[led2H-1].setVisibility(View.INVISIBLE);
			led2H--;
		}
		else {
			led2H = tot_var;
		    for(int k=0; k<tot_var; k++) {
		    	led2[k].setVisibility(View.VISIBLE);
		    }
		}
	}
	
	
	private void clickPause() {
		if(!loaded) {
			b_pause.setChecked(true);
		}
			
		else {
		// ToggleButton has already flipped its checked state before onClick runs. Checked means
		// paused, so the timer stops; unchecked restarts it.
		if(b_pause.isChecked())
		{
			b_pause.setBackgroundResource(R.drawable.pause_on);
			timer.stop();
		}
		else
		{
			b_pause.setBackgroundResource(R.drawable.pause_off1);
			timer.start();
		}
	}
	}
	
	/**
	 * Called on beats divisible by 4 while playing: beats 0 and 8 show pause_off1, and beats 4 and
	 * 12 show pause_off2.
	 */
	private void flashPause() {
		if(!b_pause.isChecked())
		{
			if(beat%8 == 0)
				b_pause.setBackgroundResource(R.drawable.pause_off1);
			else
				b_pause.setBackgroundResource(R.drawable.pause_off2);
		}
	}
	
}
