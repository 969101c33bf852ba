/*
 * Runs an eight-track step sequencer screen. A grid of DrumButton cells is stepped by an hTimer
 * whose callback, nextBeat, wraps the beat counter, plays each track's variation through
 * MultiSoundPlayer and moves the beat indicator. Each time the beat wraps to 0, the RyZm mode may
 * create, change or clear rows and alter tempo and swing, and random requests booked from the
 * per-row buttons are applied by filling rows from fixed pattern tables with random mutations.
 * Grid, tempo, swing, eye and per-row progressive flags are saved to default SharedPreferences on
 * pause and destroy and are reloaded by loadMyData. A ViewSwitcher flips between the editing grid
 * and a stage screen whose pictures mirror which rows have content, and a recorder can write every
 * played beat to a DbAdapter session.
 */
package it.priralor.ryzm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class RhythmActivity extends Activity {
	
	private static final boolean DEBUG = true;

	/**
	 * la struttura principale
	 * e' "db[rows][beats]":
	 * 8 track ("rows") con fino a 64 "beats" ciascuno
	 */
	private static final int N_TRACKS = C.ROWS;
	// variabili varie
	private int beat = 0;						// beat corrente
	/**
	 * Recomputed by set_n_beat as n_beat divided by C.N_BEAT. It sets how many copies of a row's
	 * base length C.BPR[k] are active, and every loop over a row's cells uses
	 * C.BPR[k]*n_beat_multiplier as its bound.
	 */
	private int n_beat_multiplier = 1;	// numero di blocchi da 16 battute
	/**
	 * Only a starting value: set_n_beat overwrites it from the "n_measures" preference before the
	 * layout or the timer use it. The beat counter always wraps modulo this value.
	 */
	private int n_beat = n_beat_multiplier*
						C.N_BEAT;	// numero di battute totali
	/**
	 * One flag per track marking a random pattern booked for the start of the next loop.
	 * check_rnd_clicked consumes the flags when the beat wraps to 0, and RyZm skips flagged rows
	 * until then.
	 */
	private boolean[] rnd_clicked = new boolean[N_TRACKS];	// indica se e' stato cliccato il tasto "random"
	/**
	 * Tick counter of the tremarella timer, cycling from 0 to 59; its parity picks which of two
	 * idle images the RyZm button shows.
	 */
	private int tremarellacount = 0;			// per tremarella
	/**
	 * Read from the "randomlevel" preference. probAggressivity turns it into a probability
	 * multiplier, and any value other than 6, 8, 12 or 14 gets the default 0.8.
	 */
	private int aggressivity = 10;			// variabile per calcolo aggressivita'
	/**
	 * Allocated at the maximum length for every track, but only the first
	 * C.BPR[k]*n_beat_multiplier cells of row k are laid out, played, saved or randomized. On
	 * tracks whose C.BPR_FACT is above 1, each cell stands for BPR_FACT global beats.
	 */
	private DrumButton db[][] = new DrumButton[N_TRACKS][C.MAX_N_BEAT];
	
	/*	 timer */
	private hTimer timer;
	/**
	 * Second timer, started in findRyZmButton and never paused with playback, that only animates
	 * the RyZm button while it is off; onDestroy stops it.
	 */
	private hTimer tremarella;
	
	/* i dati salvati nelle preferenze */
	MyData data = new MyData();
	/* + alcune variabili singole */
	private boolean hidebuttons_on;	// indica se devono nascondersi i pulsanti CONFIG (PAUSE, CLEAR...)
	/**
	 * Besides enabling the loop-start changes, this flag decides the director image on the stage
	 * screen and whether per-row progressive buttons show the on or the ready image.
	 */
	private boolean is_ryzm_on;		// indica se il RyZm (random progressivo) e' attivo
	private boolean is_countdown_off;	// true = niente countdown su tasto "random"
	private boolean is_rnd_longclick;	// long click su pulsante "random" = ripulisci
	private Button b_config;			// pulsante per aprire le impostazioni
	private Button b_help;				// pulsante per aprire l'help
	private ToggleButton b_record;		// pulsante per registrare
	/**
	 * Built in onCreate before createButtons, because the volume seek bars read each track's
	 * starting volume from it.
	 */
	private MultiSoundPlayer player;
	private Button[] b_rnd = new Button[N_TRACKS];	// pulsanti "random"
	private TextView[] t_rnd = new TextView[N_TRACKS];// countdown su pulsante "random"
	private Button[] b_eye = new Button[N_TRACKS];	// pulsanti "occhio"
	private Button[] b_clear = new Button[N_TRACKS];// pulsanti "cancella riga"
	private ToggleButton b_progressive_rnd;			// aggiunge progressivamente variazioni a casaccio
	
	/**
	 * Per-track mute buttons. The mute state itself lives in the player; only the button image is
	 * changed here.
	 */
	private Button[] b_mute_track = new Button[N_TRACKS];
	/**
	 * Per-track buttons that flip data.disable_prog, which keeps RyZm from touching that row.
	 */
	private Button[] b_prog_track = new Button[N_TRACKS];
	
	private SeekBar sb_tempo;			// Seekbar per impostare velocita' tempo (320-sb_tempo)
	private TextView tv_tempo;			// TextView per visualizzare valore sb_tempo	
	private ToggleButton b_swing;		// Pulsante di swing
	private ToggleButton b_mute;			// Pulsante di silenzio
	private ToggleButton b_pause;			// Pulsante di pausa
	/**
	 * Second pause toggle kept in step with b_pause by clickPause and clickPause2, so either one
	 * shows and controls the same paused state.
	 */
	private ToggleButton b_pause2;
	private Button b_clearall;			// Pulsante per cancellare tutto
	private Button b_stage;				// Pulsante per entrare nella schermata centrale
	private Button b_advanced;			// Pulsante per uscire dalla schermata centrale
	/**
	 * Indexed by the C.STAGE_* constants; findStageImageButtons fills slots 0 to 5 and
	 * updateStageImages loops up to C.STAGE_PLAYERS.
	 */
	private ImageButton[] ib_stage = new ImageButton[C.STAGE_PLAYERS];
	private ViewSwitcher viewSwitcher;				// ViewSwitcher "main screen - stage"
	private RelativeLayout layout_stage;				// layout "stage"
	private LinearLayout layout_advanced;			// layout "advanced"

	private AdView ad_view;				// Pubblicita' AdMob
	

	private SeekBar[] sb_volume_track = new SeekBar[N_TRACKS];
	
	/**
	 * One horizontal container per track; buildLayout empties and refills each one with its drum
	 * cells and optional side controls.
	 */
	private LinearLayout ll[] = new LinearLayout[N_TRACKS];
	
	/* variabili per la registrazione */
	private boolean recording = false;
	/**
	 * Row id returned by DbAdapter.createSession; every column written by addColumnToDb is tagged
	 * with it.
	 */
	private long recording_session;
	/**
	 * Counts recorded beats from 0 for the current session, independently of the loop position
	 * held in beat.
	 */
	private int recording_beat;
	
	private DbAdapter dba;
	
	private Random rnd = new Random();
	

	/**
	 * Interstitial helper built during field setup with this activity; its onResume, onPause and
	 * onBackPressed hooks are forwarded from the matching lifecycle methods below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. findAll and createButtons must precede
        // buildLayout, which fills ll[] with the created views. set_n_beat precedes buildLayout
        // because drum rows are sized by n_beat_multiplier. The timer is created before loadMyData
        // and startPaused, which push tempo and swing into it and stop or start it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rhythm);
        // Posts the ongoing status bar notification first; onDestroy cancels it under the same id.
        updateNotification();

        // creo lettore multisuono
        player = new MultiSoundPlayer(this);
        // creo il db 
        dba = new DbAdapter(this);
        // Shows an interstitial at startup and queues the next one.
        getInterstitial();
		
        // creo link agli elementi del layout
        findAll();
        // creo pulsanti
		createButtons();
		// imposta beat e multiplier
		set_n_beat();
		// assegna layout e variazioni di default
		buildLayout();		
		// crea e starta timer
		createAndStartTimer();
		// richiedo un voto sul market
		getMarketAsker();
		// creo pubblicita' admob
		findAdView();
		// impostazioni di default
		loadMyData();
		// per partire in pausa
		startPaused();
		// switchScreen
		switchScreen();
		/**
		 * leggo preferenza "start_onstage_check": vero = schermata stage, falso = schermata advanced
		 */
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("start_onstage_check", true)) {
			// switchScreen has already flipped the switcher once above, so showAdvancedScreen only
			// flips again when the displayed screen differs from the requested one; a true
			// "start_onstage_check" asks for the stage screen.
			showAdvancedScreen(false);
		}
		else {
			showAdvancedScreen(true);			
		}
    }
    
    
	/*
	 * al resume ricarica i dati salvati
	 */
	@Override
	public void onResume() {
		// Grid, tempo, swing and option flags are reloaded on every resume, then the config row
		// and stage images are refreshed. The row layout itself is rebuilt only on return from the
		// preferences screen, through onActivityResult.
		super.onResume();
		loadMyData();
		setConfigRowVisibility();
		updateStageImages();
		startAppAd.onResume();
	}

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_rhythm, menu);
        return true;
    }

    @Override
    public void onDestroy() {
    	// Plays the closing crash only if the loop was actually running, then stops both timers so
    	// no callback touches the views during teardown.
    	if (timer.isTicking()) {
    		playCrash();
    		timer.stop();
    	}
    	tremarella.stop();
    	// setStreamMute acts on the device music stream, which outlives this activity, so any mute
    	// set by clickMute is undone here.
    	resetMute();
    	if (ad_view != null) {
    		ad_view.destroy();
    	}
    	// Saves the grid and settings one last time before the notification is removed.
    	saveMyData();
    	destroyNotification();

		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {
    	// The ad helper sees the back press first, then the activity finishes directly instead of
    	// through the default back handling.
    	startAppAd.onBackPressed();
    	this.finish();
    }

    @Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the stored pattern current even if onDestroy never runs;
		// with "homepauses_check" set, playback also stops while the screen is away.
		saveMyData();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("homepauses_check", false)) {
			setPause(true);
		}
    	startAppAd.onPause();
    }
    
    private void saveMyData() {
		// Everything goes into default SharedPreferences. Per-cell keys join the prefix with
		// "-row-beat", so row 2 beat 5 becomes "db_variation-2-5", the same key loadMyData reads.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	Editor sped = sp.edit();
    	int k, w;
		// Copies live cell variations into data first. Cells beyond the active length keep
		// whatever data already held, and the later loop writes all C.MAX_N_BEAT slots, so a
		// pattern written at a longer song length survives a switch to a shorter one.
		for (k=0; k<N_TRACKS; ++k) {
			// assegno al vettore di variation dell'oggetto le variazioni correnti
			for (w=0; w<C.BPR[k]*n_beat_multiplier; ++w) {
				data.db_variation[k][w] = db[k][w].variation;				
			}
		}
		// Tempo and swing use fixed keys; resetSwing later reads "swing_check" back as the swing
		// default.
		sped.putLong("tempoInterval", data.tempoInterval);
		sped.putBoolean("swing_check", data.is_swing_on);
		for (w=0; w<N_TRACKS; ++w) {
			String s = "-"+Integer.toString(w);
			sped.putBoolean("eye"+s, data.eye[w]);
			sped.putBoolean("disable_prog"+s, data.disable_prog[w]);
			for (k=0; k<C.MAX_N_BEAT; ++k) {
				String z = "-"+Integer.toString(k);
				sped.putInt("db_variation"+s+z, data.db_variation[w][k]);				
			}
		}
		// commit writes synchronously, so the values are stored before onPause or onDestroy
		// returns.
		sped.commit();
    }
    
    private void loadMyData() {
    	// set beat and related multiplier
    	set_n_beat();
		// prende preferenze 
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Tempo falls back to C.INITIAL_INTERVAL. showTempo moves the seek bar to 320 minus the
		// interval, and the seek bar listener pushes the value into the timer and data whenever
		// the progress actually changes.
		data.tempoInterval = sp.getLong("tempoInterval", C.INITIAL_INTERVAL);
		showTempo((int)data.tempoInterval);
		// resetSwing calls into the beat timer, which is one reason loadMyData cannot run before
		// createAndStartTimer.
		resetSwing();
		
		// The level is stored as a string preference and parsed to an int; only 6, 8, 12 and 14
		// change the factor from its default.
		aggressivity = Integer.parseInt(sp.getString("randomlevel", "10"));
		is_countdown_off = sp.getBoolean("rnd_buttons_immediate_check", true);
		hidebuttons_on = sp.getBoolean("hidebuttons_check", true);
		is_rnd_longclick = sp.getBoolean("rnd_buttons_longclick_check", true);
		
		int w, k;
		// Eye and progressive flags are restored along with their button images.
		// set_eye_background also enables the row's cells for tapping and, when the eye is on,
		// turns RyZm off for that row.
		for (w=0; w<N_TRACKS; ++w) {
			String s = "-"+Integer.toString(w);
			data.eye[w] = sp.getBoolean("eye"+s, false);
			set_eye_background(w);
			data.disable_prog[w] = sp.getBoolean("disable_prog"+s, false);
			set_prog_track_background(w);
			for (k=0; k<C.MAX_N_BEAT; ++k) {
				String z = "-"+Integer.toString(k);
				data.db_variation[w][k] = sp.getInt("db_variation"+s+z, 0);
			}
		}
		// ri-assegno variazioni serializzate
		for (k=0; k<N_TRACKS; ++k) {
			// Pushes the restored variations into the active cells only; stored values past the
			// active length stay in data for a later, longer song length.
			for (w=0; w<C.BPR[k]*n_beat_multiplier; ++w) {
				db[k][w].assign_variation(data.db_variation[k][w],beat);
			}
		}
    }
		
	/*
	 * gestione menu principale
	 */
	 @Override
	 public boolean onMenuItemSelected(int featureId, MenuItem item) {
		 switch (item.getItemId())
		 {		 		
		 case R.id.menu_settings:
				// Request code 1 is the one onActivityResult watches to reload settings after the
				// preferences screen closes; the config button uses the same code.
				Intent intent = new Intent(this, Pref.class);
				startActivityForResult(intent,1);
				break;		 
		 case R.id.menu_help:
				startActivity(new Intent(this, Help.class));
				break;
		 case R.id.menu_tutorial:
				startActivity(new Intent(this, Tutorial.class));
				break;
		 case R.id.menu_rateme:
				goToMarket();
				break;
		 case R.id.menu_exit:
			 	// Goes through onBackPressed so the ad helper's back handling runs before finish.
			 	onBackPressed();
			 	break;
		case R.id.menu_about:			
			try {
				// showAbout throws only if the package lookup fails; the exception is swallowed
				// and no dialog appears.
				showAbout();
			} catch (NameNotFoundException e) {
				// vuoto
			}
			break;
		case R.id.menu_otherapps:
			getOtherApps();
			break;
		default:
			// Ids not handled here go to the framework; handled ones fall out of the switch and
			// return true to consume the selection.
			return super.onMenuItemSelected(featureId, item);
		 }
		 return true;
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode,resultCode,data);
		 // Only the request code is checked, not the result code, so leaving preferences with back
		 // also reloads everything.
		 if (requestCode==1)
		 {
			 outOfPreferences();
		 }
	 }
	 
	 private void outOfPreferences() {
		 // rilegge opzioni al rientro dalle preferenze
				loadMyData();
				// The layout is rebuilt after reloading because preferences decide which side
				// controls appear, on which side, and the song length that sizes the drum rows.
				buildLayout();
	 }
	 
	/*
	 * richiede e imposta numero di battute della canzone
	 * (n_measures * 4)
	 */
	private void set_n_beat() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// n_measures is a string preference turned into beats at 4 per measure; "8" gives n_beat
		// 32, and with C.N_BEAT of 16 a multiplier of 2.
		n_beat = Integer.parseInt(sp.getString("n_measures", "4"))*4;
		n_beat_multiplier = n_beat/C.N_BEAT;
	}
 
		/*
		 * gestisce libretto di istruzioni
		 */
		private void loadMiniTutorial() {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run", true)) {
				startActivity(new Intent(this, Tutorial.class));
				SharedPreferences.Editor sped = PreferenceManager.getDefaultSharedPreferences(this).edit();
				sped.putBoolean("first_run", false);
				sped.commit();	 
			}
		}
		
		private void updateNotification() {
			// Builds a persistent notification from the legacy Notification fields and
			// setLatestEventInfo; tapping it brings this activity back.
			Notification notification = new Notification();
        	Intent notificationIntent = new Intent(this, RhythmActivity.class);
        	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification.icon = R.drawable.ic_statusbar;  // icona mostrata nella barra di notifica
			// CLEAR_TOP with SINGLE_TOP reuses the running instance of this activity instead of
			// stacking a new one on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.when = System.currentTimeMillis();
            // FLAG_ONGOING_EVENT keeps the notification from being cleared by the user;
            // destroyNotification removes it by the same id.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(this, getString(R.string.app_complete_name),
            		getString(R.string.text_taphere), pendingIntent);            
            notificationManager.notify(10101, notification);
        }
		
		private void destroyNotification() {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(10101);
		}
		
		




		/*
		 * funzioni che creano i bottoni
		 */
		private void createDrumButtons() {
			// listener per click normale
			OnClickListener listener = new OnClickListener()
			{
				// Plain tracks toggle the cell directly. After every edit the config row is
				// recomputed, because the grid may just have become empty or non-empty.
				public void onClick(View v) {
					((DrumButton) v).click();
					setConfigRowVisibility();
				}
			};
			// listener per tracce con BPR_FACT diverso da 1 (usa il beat corrente)
			OnClickListener listener_x2 = new OnClickListener()
			{
				// Cells of tracks whose BPR_FACT is above 1 cover several global beats each, so
				// the current beat is passed into the click.
				public void onClick(View v) {
					((DrumButton) v).click(beat);
					setConfigRowVisibility();
				}
			};
			OnLongClickListener longlistener = new OnLongClickListener()
			{
				// A long press clears this single cell to variation 0 and consumes the event, so
				// no plain click follows.
				public boolean onLongClick(View v) {
					((DrumButton) v).assign_variation(0,beat);
					setConfigRowVisibility();
					return true;
				}
			};				
			
			// All C.MAX_N_BEAT cells per track are created once, here; a song length change only
			// alters how many of them buildLayout adds.
			for (int k=0; k<N_TRACKS; ++k) {
				for (int w=0; w<C.MAX_N_BEAT; ++w) {
					db[k][w] = new DrumButton(this,k);
					if (C.BPR_FACT[k]==1) {
						// imposto listener click normale
						db[k][w].setOnClickListener(listener);
					}
					else {
						db[k][w].setOnClickListener(listener_x2);				
					}
					db[k][w].setOnLongClickListener(longlistener);
					// Cells start disabled; set_eye_background enables a row's cells only while
					// its eye mode is on, and that is the only state in which taps edit the grid.
					db[k][w].setEnabled(false);				
				}
			}
		}

		private void createRandomButtons() {
			// Each row gets a random button plus a countdown label. The label is laid out only in
			// countdown mode, where it shows how many four-beat groups remain before a booked
			// random applies.
			for (int w=0; w<N_TRACKS; ++w) {
				b_rnd[w] = new Button(this);
				b_rnd[w].setBackgroundResource(R.drawable.random);
				t_rnd[w] = new TextView(this);
				t_rnd[w].setBackgroundColor(getResources().getColor(R.color.Grigione));
				t_rnd[w].setTextColor(getResources().getColor(R.color.Verdechiarissimo));
				t_rnd[w].setGravity(Gravity.CENTER);
				t_rnd[w].setWidth(30);
			}
			// Listeners are bound per row with literal indices. A short press books or applies a
			// random pattern through rnd_preclick; a long press may clear the row through
			// rnd_longclick.
			b_rnd[0].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(0);}});
			b_rnd[1].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(1);}});
			b_rnd[2].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(2);}});
			b_rnd[3].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(3);}});
			b_rnd[4].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(4);}});
			b_rnd[6].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(6);}});
			b_rnd[7].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(7);}});
			b_rnd[5].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {rnd_preclick(5);}});
			
			b_rnd[0].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(0);}});
			b_rnd[1].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(1);}});
			b_rnd[2].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(2);}});
			b_rnd[3].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(3);}});
			b_rnd[4].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(4);}});
			b_rnd[6].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(6);}});
			b_rnd[7].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(7);}});
			b_rnd[5].setOnLongClickListener(new OnLongClickListener()
				{public boolean onLongClick(View v) {return rnd_longclick(5);}});		
			
		}

		private void createEyeButtons() {
			for (int w=0; w<N_TRACKS; ++w) {
				// Eye flags start false here, and loadMyData later restores the saved values and
				// their images.
				data.eye[w] = false;
				b_eye[w] = new Button(this);
				b_eye[w].setBackgroundResource(R.drawable.occhio_off);
				b_eye[w].setText("");
			}
			// Each eye button calls a wrapper that passes a C.ROW_* constant to change_eye, and
			// that constant, not the array index, selects the row that is toggled.
			b_eye[0].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_bs_snare();}});
			b_eye[1].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_cymbals();}});
			b_eye[2].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_tom();}});
			b_eye[3].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_perc();}});
			b_eye[4].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_synth();}});
			b_eye[6].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_chords();}});
			b_eye[7].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_sfx();}});
			b_eye[5].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {change_eye_gtr();}});
		}

		private void createClearButtons() {
			for (int w=0; w<N_TRACKS; ++w) {
				b_clear[w] = new Button(this);
				b_clear[w].setBackgroundResource(R.drawable.clear);
				b_clear[w].setText("");
			}
			// A clear button empties its row and pauses playback if the whole grid is then silent.
			b_clear[0].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(0);}});
			b_clear[1].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(1);}});
			b_clear[2].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(2);}});
			b_clear[3].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(3);}});
			b_clear[4].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(4);}});
			b_clear[6].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(6);}});
			b_clear[7].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(7);}});
			b_clear[5].setOnClickListener(new OnClickListener()
				{public void onClick(View v) {clear_this_row(5);}});		
		}
		
		private void createMuteTrackButtons() {
			for (int w=0; w<N_TRACKS; ++w) {
				b_mute_track[w] = new Button(this);
				b_mute_track[w].setBackgroundResource(R.drawable.mute_track_off);
				b_mute_track[w].setText("");
			}
			// Track mute only silences that track inside the player; its cells stay, are still
			// shown and are still recorded.
			b_mute_track[0].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(0);}});
			b_mute_track[1].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(1);}});
			b_mute_track[2].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(2);}});
			b_mute_track[3].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(3);}});
			b_mute_track[4].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(4);}});
			b_mute_track[6].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(6);}});
			b_mute_track[7].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(7);}});
			b_mute_track[5].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {mute_row(5);}});		
		}
		
		private void createProgTrackButtons() {
			for (int w=0; w<N_TRACKS; ++w) {
				b_prog_track[w] = new Button(this);
				// Every button starts with the on image; loadMyData then calls
				// set_prog_track_background to show each row's real state.
				b_prog_track[w].setBackgroundResource(R.drawable.progressive_track_on);
				b_prog_track[w].setText("");
			}
			// Each press inverts data.disable_prog for its row and redraws the button.
			b_prog_track[0].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(0);}});
			b_prog_track[1].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(1);}});
			b_prog_track[2].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(2);}});
			b_prog_track[3].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(3);}});
			b_prog_track[4].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(4);}});
			b_prog_track[6].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(6);}});
			b_prog_track[7].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(7);}});
			b_prog_track[5].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {switch_prog_on_row(5);}});		
		}
		
		private void createVolumeSeekBars() {
			for (int w=0; w<N_TRACKS; ++w) {
				sb_volume_track[w] = new SeekBar(this);
				// Volume runs from 0 to 100 and starts at the player's current level for the
				// track, set before the listener is attached.
				sb_volume_track[w].setMax(100);
				sb_volume_track[w].setProgress(player.getVolume(w));
			    sb_volume_track[w].setThumb(getResources().getDrawable(R.drawable.cursor_fg));
			    sb_volume_track[w].setProgressDrawable(getResources().getDrawable(R.drawable.cursor_bg2));
			}
		    // Every progress change is forwarded straight to the player for the matching track;
		    // start and stop of tracking do nothing.
		    sb_volume_track[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(0, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    }); 
		    sb_volume_track[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(1, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		    sb_volume_track[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
		    	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(2, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
		    sb_volume_track[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(3, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		    sb_volume_track[4].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(4, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		    sb_volume_track[6].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(6, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		    sb_volume_track[7].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(7, t);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		    sb_volume_track[5].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		    	 
				public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
					int t = seek.getProgress();
					player.setVolume(5, t);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
		    });
		}
		
		private void createButtons() {
			// Creates the per-row controls without placing them; buildLayout adds them to the rows
			// later. createVolumeSeekBars needs player, which onCreate builds before this call.
			createRandomButtons();
			createDrumButtons();
			createEyeButtons();
			createClearButtons();
			createMuteTrackButtons();
			createProgTrackButtons();
			createVolumeSeekBars();
		}
	
	/*
	 * gestione timer dei beat
	 */
	private void createAndStartTimer() {
		// creo timer
		timer = new hTimer(data.tempoInterval,
						new Runnable() { public void run() { nextBeat(); } });
		// imposta posizioni della seekbar dei tempi iniziale
		showTempo((int)data.tempoInterval);
		// faccio partire timer
		timer.start();		
	}	
	
	/*
	 * trova il layout (mette riferimento degli array di LinearLayout)
	 */
	
	  private void findLayout() {
        // Row containers come from the layout resource in track order, so ll[k] always holds track
        // k.
        ll[0] = (LinearLayout)findViewById(R.id.layout_row0);
        ll[1] = (LinearLayout)findViewById(R.id.layout_row1);
        ll[2] = (LinearLayout)findViewById(R.id.layout_row2);
        ll[3] = (LinearLayout)findViewById(R.id.layout_row3);
        ll[4] = (LinearLayout)findViewById(R.id.layout_row4);
        ll[5] = (LinearLayout)findViewById(R.id.layout_row5);
        ll[6] = (LinearLayout)findViewById(R.id.layout_row6);
        ll[7] = (LinearLayout)findViewById(R.id.layout_row7);
        // utilizza variabile RelativeLayout "layout_stage" come riferimento a R.id.layoutStageView
        layout_stage = (RelativeLayout)findViewById(R.id.layoutStageView);
        // utilizza variabile LinearLayout "layout_advanced" come riferimento a R.id.layoutAdvancedView
        layout_advanced = (LinearLayout)findViewById(R.id.layoutAdvancedView);
	}

	
	private void findTempoSeekbar() {
        sb_tempo = (SeekBar)findViewById(R.id.seekbarTempo);
        sb_tempo.setThumb(getResources().getDrawable(R.drawable.cursor_fg));
        sb_tempo.setProgressDrawable(getResources().getDrawable(R.drawable.cursor_bg2));
	    // Progress maps inversely onto the beat interval, interval = 320 - progress, so dragging
	    // right shortens the interval and speeds up. Dragging updates the timer and stored tempo
	    // live; releasing calls setInterval, which applies the same value again and toasts the
	    // tempo.
	    sb_tempo.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 170 gives interval 150 and a toast of 30000/150 = 200.
				setInterval(320-sb_tempo.getProgress());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				long t = sb_tempo.getProgress();
					timer.setInterval(320-t);
	    			data.tempoInterval = 320-t;
			}
	    });
	    tv_tempo = (TextView)findViewById(R.id.seekbarText);
	}

	
	/* trova bottone Mute */
	private void findMuteButton() {
        b_mute = (ToggleButton)findViewById(R.id.toggle_mute);
		// Starts unmuted; clickMute reads the toggle state after the framework has already flipped
		// it.
		b_mute.setChecked(false);
	    b_mute.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clickMute();}});		
	}
	
	/* trova bottone Pause */
	private void findPauseButton() {
        b_pause = (ToggleButton)findViewById(R.id.toggle_pause);
	    b_pause.setChecked(false);
	    // A user press passes true so pausing ends with a crash sound; programmatic pauses go
	    // through setPause, which passes false.
	    b_pause.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clickPause(true);}});
        b_pause2 = (ToggleButton)findViewById(R.id.toggle_pause2);
	    b_pause2.setChecked(false);
	    b_pause2.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clickPause2(true);}});
	}
	
	/* trova bottone Swing */
	private void findSwingButton() {
        b_swing = (ToggleButton)findViewById(R.id.toggle_swing);
	    b_swing.setChecked(false);
	    b_swing.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clickSwing();}});
	}
	
	/* trova bottone "ClearAll" */
	private void findClearAllButton() {
        b_clearall = (Button)findViewById(R.id.button_clearAll);
	    b_clearall.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clearAll();}});
	}

	private void findHelpButton() {
        b_help = (Button)findViewById(R.id.button_help);
        b_help.setOnClickListener(new OnClickListener()
        {public void onClick(View v) {startActivity(new Intent(RhythmActivity.this, Help.class));}});
	}

	private void findPreferencesButton() {
        b_config = (Button)findViewById(R.id.button_preferences);
        b_config.setOnClickListener(new OnClickListener()
        {public void onClick(View v) {
            Intent intent = new Intent(RhythmActivity.this, Pref.class);
            startActivityForResult(intent, 1);
            }
        });       
	}

	private void findRecButton() {
        b_record = (ToggleButton)findViewById(R.id.toggle_record);
	    b_record.setOnClickListener(new OnClickListener()
	    {public void onClick(View v) {clickRecord();}});		
	}
	
	private void findRyZmButton() {
        /* crea gestore "beat indicator", e controlla se e' cliccato pulsante RyZM */
        b_progressive_rnd = (ToggleButton)findViewById(R.id.toggle_progressiveRandom);
        // On a fresh instance is_ryzm_on is still false here, so the toggle starts unchecked.
        b_progressive_rnd.setChecked(is_ryzm_on);		// per forzare off...
        b_progressive_rnd.setOnClickListener(new OnClickListener()
        	{public void onClick(View v) {clickProgressiveRnd();}});
        // The animation timer starts at once with interval 200 and runs independently of the beat
        // timer and of pause.
        tremarella = new hTimer(200,
                new Runnable() { public void run() { nextTremarella(); } });
        tremarella.start();
	}
	
	private void findStageButton() {
		b_stage = (Button)findViewById(R.id.button_stage);
		// The stage and advanced buttons both just flip the ViewSwitcher to its other child.
		b_stage.setOnClickListener(new OnClickListener()
	        {public void onClick(View v) {switchScreen();}});
	}
	
	private void findAdvancedButton() {
		b_advanced = (Button)findViewById(R.id.button_advanced);		
		b_advanced.setOnClickListener(new OnClickListener()
	        {public void onClick(View v) {switchScreen();}});
	}
	
	private void findViewSwitcher() {
		viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher_stage_sdvanced);
	}
	
	private void findStageImageButtons() {
		// Slots are filled by position, not in declaration order; the literal index handed to
		// clickStage and deleteStage is then matched against the C.STAGE_* constants.
		ib_stage[0] = (ImageButton)findViewById(R.id.imagebutton_dir);
		ib_stage[1] = (ImageButton)findViewById(R.id.imagebutton_dr);
		ib_stage[3] = (ImageButton)findViewById(R.id.imagebutton_bs);
		ib_stage[4] = (ImageButton)findViewById(R.id.imagebutton_kb);
		ib_stage[2] = (ImageButton)findViewById(R.id.imagebutton_perc);
		ib_stage[5] = (ImageButton)findViewById(R.id.imagebutton_gtr);		

		ib_stage[0].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(0);}});
		ib_stage[1].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(1);}});
		ib_stage[3].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(3);}});
		ib_stage[4].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(4);}});
		ib_stage[2].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(2);}});
		ib_stage[5].setOnClickListener(new OnClickListener()
			{public void onClick(View v) {clickStage(5);}});		

		// A long press removes that player's rows, or toggles RyZm for the director, and consumes
		// the event.
		ib_stage[0].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(0);return true;}});
		ib_stage[1].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(1);return true;}});
		ib_stage[3].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(3);return true;}});
		ib_stage[4].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(4);return true;}});
		ib_stage[2].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(2);return true;}});
		ib_stage[5].setOnLongClickListener(new OnLongClickListener()
			{public boolean onLongClick(View v) {deleteStage(5);return true;}});
	}
	
	private void findAll() {
		// Binds every view from the layout and attaches its listener. This must run before
		// buildLayout uses ll[] and before loadMyData moves the tempo seek bar; findRyZmButton
		// also starts the tremarella timer.
		findViewSwitcher();
		findLayout();

		findTempoSeekbar();

		findMuteButton();
		findPauseButton();
		findClearAllButton();
		findHelpButton();
		findPreferencesButton();
		findRyZmButton();
		findSwingButton();
		findStageButton();
		findRecButton();
		findAdvancedButton();

		findStageImageButtons();

	}
	
	private void findAdView() {
		// pubblicita' Admob
        ad_view = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
        // prende linearlayout del layout main
        LinearLayout adl = (LinearLayout)findViewById(R.id.linearLayoutAds);
        // aggiunge adview a linearlayout
        adl.addView(ad_view);
        // carica una richiesta generica
        AdRequest a = new AdRequest();
		// Loads the banner with a default request, then initializes the search box and shows it.
		ad_view.loadAd(a);
		StartAppSearch.init(this);
        StartAppSearch.showSearchBox(this);
	}	
	
	/*
	 * funzioni che aggiungono elementi al layout
	 */
	  private void addEyeButtonsToLayout(int k, boolean with_margin) {
	    	// with_margin puts a C.BIG_SEPARATOR gap before the first control to the right of the
	    	// drum cells; controls on the left get none.
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	else p.leftMargin = 0;
	    	ll[k].addView(b_eye[k],p);	
	}
	  
	  private void addClearButtonsToLayout(int k, boolean with_margin) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	else p.leftMargin = 0;
	    	ll[k].addView(b_clear[k],p);	
	}
	  
	  private void addMuteTrackButtonsToLayout(int k, boolean with_margin) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	else p.leftMargin = 0;
	    	ll[k].addView(b_mute_track[k],p);	
		}
	  
	  private void addRandomButtonsToLayout(int k, boolean with_margin) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.MATCH_PARENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	else p.leftMargin = 0;
	    	ll[k].addView(b_rnd[k],p);
	    	// The countdown label follows the random button only in countdown mode; in immediate
	    	// mode there is never anything booked to count down.
	    	if (!is_countdown_off) {
	        	ll[k].addView(t_rnd[k],pt);
	    	}
	}

	  private void addProgTrackButtonsToLayout(int k, boolean with_margin) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	else p.leftMargin = 0;
	    	ll[k].addView(b_prog_track[k],p);	
		}
	  
	  /**
	   * The slider gets a fixed width of C.VOLUME_SLIDERS_SIZE, 15 pixels of side padding and
	   * vertical centering; without a margin it keeps the default left margin of 0.
	   */
	  private void addVolumeSlidersToLayout(int k, boolean with_margin) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	    			LayoutParams.WRAP_CONTENT,
	    			LayoutParams.WRAP_CONTENT);
	    	if (with_margin) p.leftMargin = C.BIG_SEPARATOR;
	    	p.gravity = Gravity.CENTER_VERTICAL;
	    	p.width = C.VOLUME_SLIDERS_SIZE;
	    	p.height = LayoutParams.WRAP_CONTENT;
	    		sb_volume_track[k].setPadding(15,0,15,0);
	    		ll[k].addView(sb_volume_track[k],p);
		}
	  
	  private void addDrumButtonsToLayout(int k) {
			// Adds only the active cells of the row, in order.
			for (int w=0; w<C.BPR[k]*n_beat_multiplier; ++w) {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT
						);
				// Gaps mark groups. For BPR_FACT 1 a small gap comes every 4 cells and a big one
				// every 16; for factor 2, every 2 and every 8; for factor 4, every cell and every
				// 4. The big-gap test runs second and overrides, so cell 16 of a factor-1 row gets
				// the big gap.
				if ((C.BPR_FACT[k]==1 && w%4==0) || (C.BPR_FACT[k]==2 && w%2==0 ||
								C.BPR_FACT[k]==4)) p.leftMargin = C.SMALL_SEPARATOR;
				if ((C.BPR_FACT[k]==1 && w%16==0) || (C.BPR_FACT[k]==2 && w%8==0 ||
								C.BPR_FACT[k]==4 && w%4==0)) p.leftMargin = C.BIG_SEPARATOR;
				// Clears any beat highlight left over from before the rebuild, since the indicator
				// is redrawn on the next beat.
				db[k][w].setBeat(false);
				db[k][w].updateBackground();
				ll[k].addView(db[k][w],p);
			}
	  }
	
	/*
	 * crea layout
	 */
	  private void buildLayout() {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	// Defaults are left for random, eye and progressive buttons and right for clear, mute
	    	// and volume. Any stored value other than "left" or "right" hides that control even
	    	// when its check is on.
	    	String rnd_b = sp.getString("rnd_buttons_position", "left");
		  	String eye_b = sp.getString("eye_buttons_position", "left");
		  	String clear_b = sp.getString("clear_buttons_position", "right");
		  	String mute_track_b = sp.getString("mute_track_buttons_position", "right");
		  	String prog_track_b = sp.getString("prog_track_buttons_position", "left");
		  	String volume_track_b = sp.getString("volume_sliders_position", "right");
	    	boolean is_rnd = sp.getBoolean("rnd_buttons_check", true);
		 	boolean is_eye = sp.getBoolean("eye_buttons_check", false);
		 	boolean is_clear = sp.getBoolean("clear_buttons_check", false);
		 	boolean is_mute_track = sp.getBoolean("mute_track_buttons_check", false);
		 	boolean is_prog_track = sp.getBoolean("prog_track_buttons_check", false);
		 	boolean is_volume_track = sp.getBoolean("volume_sliders_check", false);		 	
	    	// The countdown flag is reread here because addRandomButtonsToLayout decides from it
	    	// whether to add the label.
	    	is_countdown_off = sp.getBoolean("rnd_buttons_immediate_check", true);

	    	int k;
	    	// Emptying every row first makes the rebuild repeatable; the views made once in
	    	// createButtons are re-added, never recreated.
	    	for (k=0; k<N_TRACKS; ++k) ll[k].removeAllViews();	// rimuove tutto
			for (k=0; k<N_TRACKS; ++k) {
				if (is_rnd && rnd_b.equals("left")) {
			    	addRandomButtonsToLayout(k, false);
				}				
				if (is_prog_track && prog_track_b.equals("left")) {
			    	addProgTrackButtonsToLayout(k, false);
				}				
				if (is_eye && eye_b.equals("left")) {
			    	addEyeButtonsToLayout(k, false);
				}
				if (is_clear && clear_b.equals("left")) {
			    	addClearButtonsToLayout(k, false);
				}
				if (is_mute_track && mute_track_b.equals("left")) {
			    	addMuteTrackButtonsToLayout(k, false);
				}
				if (is_volume_track && volume_track_b.equals("left")) {
			    	addVolumeSlidersToLayout(k, false);
				}
				// aggiunge drumbutton
				addDrumButtonsToLayout(k);
				// Only the first control placed on the right gets the big gap that separates it
				// from the drum cells.
				boolean isFirst = true;
				// aggiunge random buttons a destra
				if (is_rnd && rnd_b.equals("right")){
					addRandomButtonsToLayout(k, isFirst);
					isFirst = false;
				}				
				if (is_prog_track && prog_track_b.equals("right")){
					addProgTrackButtonsToLayout(k, isFirst);
					isFirst = false;
				}				
				if (is_eye && eye_b.equals("right")) {
					addEyeButtonsToLayout(k, isFirst);
					isFirst = false;
				}
				if (is_clear && clear_b.equals("right")) {
					addClearButtonsToLayout(k, isFirst);
					isFirst = false;
				}
				if (is_mute_track && mute_track_b.equals("right")) {
					addMuteTrackButtonsToLayout(k, isFirst);
					isFirst = false;
				}
				if (is_volume_track && volume_track_b.equals("right")) {
					addVolumeSlidersToLayout(k, isFirst);
				}
			}
			// Keep-screen-on defaults to true; the window flag is set or cleared on every rebuild
			// so a changed preference takes effect.
			if (sp.getBoolean("keepscreenon_check",true)) {
				// previene screen lock
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);				
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			// The swing toggle is hidden by default; hiding it does not change whether swing is
			// active.
			if (sp.getBoolean("hideswing_check",true)) {
				b_swing.setVisibility(View.INVISIBLE);
			}
			else {
				b_swing.setVisibility(View.VISIBLE);				
			}
	  }

		/*
		 * gestione beat
		 */
		/*
		 * incrementa beat, e ricalcola tutto
		 */
		private void nextBeat() {
			// toggle swing eventuale
			if (data.is_swing_on) swingChangeTimer();
			// aumenta beat di 1
			setBeat(beat+1);		
		}
		
		// imposta beat numero "n"
		private void setBeat(int newbeat) {
			// The previous position is kept so its highlight can be removed after the new one is
			// drawn.
			int oldbeat = beat;
			// Wraps modulo n_beat: with 32 beats, 31 + 1 becomes 0.
			beat = newbeat%n_beat;
			// se e' la prima battuta, applica ryzm e i random prenotati
			if (beat == 0) {
				// RyZm runs before the booked randoms are applied, and progressive_rnd_rows skips
				// booked rows, so a row is not randomized twice in the same wrap.
				progressive_rnd();
				check_rnd_clicked();
			}
			// esegue battuta con quello che trova in tavola...
			playBeat();
			// azzera vecchia battuta e imposta nuova
			// TRIGGA INDICATORE DI BATTUTA
			for (int k=0; k<N_TRACKS; ++k) {
				// Factor-1 tracks map the beat straight to a cell. Other tracks use cell beat /
				// BPR_FACT and also pass the beat, so factor 2 at beat 7 highlights cell 3.
				if (C.BPR_FACT[k]==1) {
					db[k][oldbeat].setBeat(false);
					db[k][beat].setBeat(true);
				}
				else {
					db[k][oldbeat/C.BPR_FACT[k]].setBeat(false,oldbeat);
					db[k][beat/C.BPR_FACT[k]].setBeat(true,beat);
				}
			}
			// Stage images are redrawn every beat, which also re-rolls their two-frame choice.
			updateStageImages();
		}

		/*
		 * esegue le battute
		 * plays what it finds in the "db[][]" table
		 */
		private void playBeat() {
			int k;
			// A track with BPR_FACT f sounds only on beats divisible by f, reading cell beat / f:
			// factor 2 plays cell 3 at beat 6 and nothing at beat 7. Variation 0 means rest.
			for (k=0; k<N_TRACKS; ++k) {
				int variation=0;
				// controllo per tracce con BPR_FACT diverso da 1
				if (C.BPR_FACT[k]==1)
					variation = db[k][beat].variation;
				else {
					if (beat%C.BPR_FACT[k]==0)
						variation = db[k][beat/C.BPR_FACT[k]].variation;
				}
				if (variation>0) player.play(k,variation);
			}
			for (k=0; k<N_TRACKS; ++k) {
				// Random button images and countdown labels are refreshed every beat so the
				// countdown stays current.
				setRndButtonBackground(k);
			}
			// The pause buttons flash only on multiples of 4.
			if (beat%4==0) flashPause();
			// in caso, aggiunge colonna al db
			if (recording) addColumnToDb();
		}
		
		/*
		 * funzioni di servizio
		 */
		private boolean isThereOne(int row) {
			// True if any active cell of the row is non-zero; cells past the active length are
			// ignored.
			for (int w=0; w<C.BPR[row]*n_beat_multiplier; ++w) {
				if (db[row][w].variation!=0) return true;
			}
			return false;
		}
		
		private boolean isCompleteSilence() {
			for (int w=0; w<N_TRACKS; ++w) {
				if (isThereOne(w)) return false;
			}
			return true;
		}
		
		/**
		 * True when at most one row has content: the first non-empty row is counted and a second
		 * one returns false.
		 */
		private boolean isAlmostCompleteSilence() {
			int tot = 0;
			for (int w=0; w<N_TRACKS; ++w) {
				if (isThereOne(w)) {
					if (tot<1) ++tot;
					else return false;
				}
			}
			return true;
		}
		
		private void clear_row(int row) {
			// cancella gli elementi
			for (int w=0; w<C.BPR[row]*n_beat_multiplier; ++w) {
				db[row][w].assign_variation(0,beat);
			}
		}
		
		/**
		 * Pauses only when the whole grid is now empty, so clearing the last playing row stops the
		 * loop.
		 */
		private void clear_this_row(int row) {
			clear_row(row);
			setConfigRowVisibility();
			if (isCompleteSilence())
				setPause(true);
		}
		
		private void clearAll() {
    		// Confirmation dialog; only the positive answer clears, and the negative one just
    		// dismisses it.
    		new AlertDialog.Builder(RhythmActivity.this)
    		.setIcon(android.R.drawable.ic_delete)
    		.setTitle(getString(R.string.text_clearall))
    		.setMessage(getString(R.string.text_clearall)+"?")
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				doClearAll();
    			}})
    		.setNegativeButton(android.R.string.no, null).show();			
		}

		private void doClearAll() {
			for (int w=0; w<N_TRACKS; ++w) {
				clear_row(w);
			}
			// With "clearpauses_check", default true, playback also pauses after everything is
			// cleared.
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("clearpauses_check", true))
				setPause(true);
			setConfigRowVisibility();
		}
		
		private void mute_row(int row) {
			boolean b;
			// The new mute state is the inverse of the player's own state, and the image follows
			// it.
			if (player.isMute(row)) b=false;
			else b=true;
			player.setMute(row, b);
			if (b) {
				b_mute_track[row].setBackgroundResource(R.drawable.mute_track_on);
			} 
			else {
				b_mute_track[row].setBackgroundResource(R.drawable.mute_track_off);
			}

		}
		
		private void switch_prog_on_row(int row) {
			// Inverts the row's flag; remember the flag means RyZm is disabled for the row.
			set_prog_on_row(row, ! data.disable_prog[row]);
		}
		
		private void set_prog_on_row(int row, boolean prog) {
			// Here a true prog value disables RyZm for the row, as set_eye_background relies on.
			data.disable_prog[row] = prog;
			set_prog_track_background(row);
		}
		
		private boolean all_prog_disabled() {
			for (int k=0; k<N_TRACKS; ++k) {
				if (! data.disable_prog[k]) return false;
			}
			return true;
		}
		
		private void set_prog_track_background(int row) {
			// When every row is disabled RyZm is switched off, since it would have nothing to act
			// on; this check runs on every background refresh.
			if (all_prog_disabled()) {
				is_ryzm_on = false;
				setProgressiveRndBackground();
			}
			// Three images: off when the row is disabled, on when it is enabled and RyZm runs,
			// ready when enabled but RyZm is off.
			if (data.disable_prog[row])
				b_prog_track[row].setBackgroundResource(R.drawable.progressive_track_off);
			else {
				if (is_ryzm_on)
					b_prog_track[row].setBackgroundResource(R.drawable.progressive_track_on);
				else
					b_prog_track[row].setBackgroundResource(R.drawable.progressive_track_ready);
			}
		}
		
		private void set_all_prog_track_backgrounds() {
			for (int k=0; k<N_TRACKS; ++k) {
				set_prog_track_background(k);
			}
		}
		
		private void setClearAllVisibility() {
			// Acts only while hiding is enabled; otherwise the clear-all button keeps whatever
			// visibility it last had.
			if (hidebuttons_on) {
				if (isCompleteSilence())
					b_clearall.setVisibility(View.INVISIBLE);
				else
					b_clearall.setVisibility(View.VISIBLE);
			}
		}
		
		private void setPauseVisibility() {
			// Unlike the other two checks, this one also restores visibility when hiding is turned
			// off.
			if (hidebuttons_on && isCompleteSilence())
				{b_pause.setVisibility(View.INVISIBLE);b_pause2.setVisibility(View.INVISIBLE);}
			else
				{b_pause.setVisibility(View.VISIBLE);b_pause2.setVisibility(View.VISIBLE);}
		}
		
		private void setTempoSeekBarVisibility() {
			// Changes the tempo bar only while paused; while playing it keeps its last visibility.
			if (hidebuttons_on && b_pause.isChecked()) {
				if (isCompleteSilence()) {
					sb_tempo.setVisibility(View.INVISIBLE);
					tv_tempo.setVisibility(View.INVISIBLE);
				}
				else {
					sb_tempo.setVisibility(View.VISIBLE);
					tv_tempo.setVisibility(View.VISIBLE);					
				}
			}
		}
		
		/**
		 * Run after every grid edit, because all three buttons depend on whether the grid is
		 * empty.
		 */
		private void setConfigRowVisibility() {
			setClearAllVisibility();
			setPauseVisibility();
			setTempoSeekBarVisibility();
		}
		

		/*
		 * funzioni che introducono variazioni random
		 */
		// riempie la riga con uno degli schemi, scelto a caso
		private void rnd_click(boolean clicked, int row, int[][] schema) {
			// cancella riga
			clear_row(row);
			// sceglie indici random
			int choice = rnd.nextInt(schema.length);
			// in caso di battuta allungata, ripete n_beat_multiplier volte
			for (int k=0; k<n_beat_multiplier; ++k) {
				// Each block of C.BPR[row] cells gets one pattern; with multiplier 2 and BPR 16
				// the second block starts at cell 16. Every pattern must therefore hold at least
				// C.BPR[row] entries.
				int delta = k*C.BPR[row];
				// ogni 25% volte cerca di rinnovare la scelta
				if (rndPerc(C.PERC_CHANGE_PATTERN_ON_BEAT)) choice = rnd.nextInt(schema.length);
				for (int w=0; w<C.BPR[row]; ++w) {
					db[row][w+delta].assign_variation(schema[choice][w],beat);
				}
			}
		}

		private void rnd_click(int row) {
			// Dispatches by C.ROW_* constant to the builder for that track; a row matching no case
			// changes nothing but still refreshes the config row.
			switch (row) {
				case C.ROW_BS_SN: rnd_click_bs_snare(false);break;
				case C.ROW_CYMB: rnd_click_cymbals(false);break;			
				case C.ROW_TOM: rnd_click_tom(false);break;			
				case C.ROW_PERC: rnd_click_perc(false);break;
				case C.ROW_SYNTH: rnd_click_synth(false);break;
				case C.ROW_GTR: rnd_click_gtr(false);break;
				case C.ROW_CHORDS: rnd_click_chords(false);break;			
				case C.ROW_SFX: rnd_click_sfx(false);break;
			}
			setConfigRowVisibility();
		}
		

		private void rnd_click_bs_snare(boolean clicked) {
			// Forty-three sixteen-step patterns; each value is a variation number for this track
			// and 0 is a rest.
			int[][] schema = new int[43][16];
			// normale
			schema[0]=new int[]{1,0,2,0,1,0,2,0,1,0,2,0,1,0,2,0};
			// acefhik
			schema[1]=new int[]{1,0,0,0,2,0,0,0,1,0,0,0,2,0,2,0};
			schema[2]=new int[]{1,0,0,2,0,0,1,0,1,0,0,0,2,0,0,0};
			schema[3]=new int[]{1,0,0,0,2,0,0,1,0,0,1,0,2,0,0,0};
			schema[4]=new int[]{1,0,2,0,0,0,0,0,1,0,2,0,2,0,0,0};
			// lj
			schema[5]=new int[]{1,0,1,0,0,1,0,0,1,0,1,0,0,2,0,0};
			schema[6]=new int[]{1,0,1,0,2,0,0,1,1,0,1,0,2,0,0,0};
			// nqr
			schema[7]=new int[]{1,0,0,0,2,0,0,1,1,0,2,0,0,1,0,1};
			schema[8]=new int[]{1,0,2,0,0,0,1,0,1,0,0,0,2,0,0,0};
			schema[9]=new int[]{1,1,2,0,0,0,1,0,1,1,2,0,0,0,0,0};
			// stuw
			schema[10]=new int[]{1,0,0,0,2,0,0,1,1,0,0,0,2,0,0,1};
			schema[11]=new int[]{1,0,0,0,2,0,1,0,1,0,1,0,2,0,0,0};
			schema[12]=new int[]{1,0,0,2,0,0,1,0,0,2,0,0,1,0,0,0};
			schema[13]=new int[]{2,0,2,0,0,0,0,1,1,0,2,0,0,0,0,0};
			schema[14]=new int[]{1,0,0,2,0,0,1,0,0,0,0,0,2,0,0,1};
			//	variazioni sotto:
			schema[15]=new int[]{1,0,0,0,2,0,0,1,0,2,1,1,2,0,0,0};
			schema[16]=new int[]{1,0,1,1,2,1,0,1,1,0,1,1,2,1,0,1};
			schema[17]=new int[]{1,0,2,0,1,2,0,2,0,1,1,0,2,0,2,2};
			schema[18]=new int[]{2,2,0,2,1,0,2,0,0,2,0,0,2,0,0,0};
			schema[19]=new int[]{1,0,1,0,2,0,0,2,1,2,1,0,2,0,0,0};
			schema[20]=new int[]{1,0,1,0,2,0,0,1,1,0,2,0,0,0,0,1};
			schema[21]=new int[]{1,0,2,0,0,2,0,2,1,0,2,0,0,2,0,0};
			schema[22]=new int[]{2,0,0,1,1,0,0,0,2,0,0,1,1,0,1,0};
			schema[23]=new int[]{1,2,0,2,0,2,0,1,1,2,0,2,0,2,0,0};
			schema[24]=new int[]{1,2,0,2,1,0,2,0,1,2,0,2,1,0,2,0};
			schema[25]=new int[]{2,0,2,0,2,0,0,2,2,0,2,0,2,0,2,2};
			schema[26]=new int[]{1,0,0,0,1,0,2,0,1,0,0,1,1,0,2,0};
			schema[27]=new int[]{1,0,1,0,1,0,0,2,1,0,1,0,1,0,2,0};
			schema[28]=new int[]{1,1,0,1,2,0,1,1,0,1,1,0,2,0,2,0};
			schema[29]=new int[]{2,0,2,1,1,2,0,2,0,2,0,1,1,0,2,0};
			schema[30]=new int[]{1,0,0,0,2,0,0,1,1,0,1,0,2,0,0,0};
			schema[31]=new int[]{1,0,0,0,2,0,0,1,0,2,1,0,2,0,2,0};
			schema[32]=new int[]{1,0,2,0,1,0,2,1,1,0,2,0,1,2,0,2};
			schema[33]=new int[]{1,0,0,0,2,0,0,2,1,0,0,0,2,0,0,0};
			schema[34]=new int[]{1,0,1,0,2,0,1,1,1,0,1,0,2,0,0,0};
			schema[35]=new int[]{1,2,1,1,2,2,0,2,1,2,1,1,1,2,0,2};
			schema[36]=new int[]{1,0,0,0,2,0,0,0,1,0,0,0,2,0,2,1};
			schema[37]=new int[]{2,0,1,0,2,0,1,0,2,0,1,0,2,0,1,0};
			schema[38]=new int[]{2,0,0,2,1,0,2,0,1,0,2,0,2,0,0,0};
			schema[39]=new int[]{2,0,2,0,1,2,0,2,0,2,0,1,2,0,2,0};
			schema[40]=new int[]{1,0,0,0,2,0,2,0,1,0,0,0,2,0,0,0};
			schema[41]=new int[]{1,0,2,2,1,0,2,0,1,0,2,2,1,0,2,0};
			schema[42]=new int[]{1,0,0,1,2,0,0,1,0,1,0,0,2,0,1,0};

			// ogni 10% volte trasforma le variazioni 2 in 3
			if (rndPerc(C.PERC_BORDO_FOR_SNARE)) {
				// On some calls every 2 in every pattern becomes 3 before mutation, swapping that
				// sound across the whole pool at once.
				for (int w=0; w<16; ++w)
					for (int k=0; k<schema.length; ++k) {
						if (schema[k][w]==2) schema[k][w]=3;
					}
			}
			
			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
			for (int k=0; k<schema.length; ++k) {
				// Each cell of every pattern, with chance C.PERC_ADD_RANDOM_SOUND, is replaced by
				// a value from 0 to C.N_VARIATIONS[0], so it may also turn into a rest.
				for (int w=0; w<16; ++w) {
					if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
						schema[k][w] = rnd.nextInt(C.N_VARIATIONS[0]+1);
				}
			}

			rnd_click(clicked, 0, schema);
		}
		
		private void rnd_click_cymbals(boolean clicked) {
			// Twelve patterns, mutated the same way as the bass and snare pool, with values up to
			// C.N_VARIATIONS[1].
			int[][] schema = new int[12][16];

			schema[0]=new int[]{3,0,1,0,1,0,1,0,1,0,1,0,1,0,2,0};
			schema[1]=new int[]{3,0,4,1,4,0,4,2,3,0,4,1,4,0,4,2};
			schema[2]=new int[]{3,0,2,0,4,0,1,0,4,0,1,0,4,0,2,0};
			schema[3]=new int[]{1,0,1,0,1,0,0,3,1,0,1,0,1,0,0,3};
			schema[4]=new int[]{1,0,2,0,1,0,2,0,1,0,2,0,1,0,2,0};
			schema[5]=new int[]{3,0,0,2,1,0,0,2,1,0,0,2,1,0,0,2};
			schema[6]=new int[]{0,0,0,2,1,0,0,2,1,0,0,2,1,0,0,2};
			schema[7]=new int[]{1,1,0,2,0,1,0,2,0,1,0,2,0,1,0,2};
			schema[8]=new int[]{1,0,1,0,1,0,2,1,1,0,1,0,1,0,2,1};
			schema[9]=new int[]{1,2,1,0,1,0,1,0,1,2,1,0,1,0,1,0};
			schema[10]=new int[]{1,0,0,2,1,0,1,0,1,0,0,2,1,0,1,0};
			schema[11]=new int[]{1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2};
			
			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
			for (int k=0; k<schema.length; ++k) {
				for (int w=0; w<16; ++w) {
					if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
						schema[k][w] = rnd.nextInt(C.N_VARIATIONS[1]+1);
				}
			}

			rnd_click(clicked, 1, schema);
		}

		private void rnd_click_tom(boolean clicked) {
			// Fourteen patterns, most of them silent in the first half, mutated with values up to
			// C.N_VARIATIONS[2].
			int[][] schema = new int[14][16];
			
			// giro ritmico
			schema[0]=new int[]{0,0,0,0,0,0,0,0,0,0,1,0,2,0,3,0};
			schema[1]=new int[]{0,0,0,0,0,0,0,0,0,0,0,2,0,3,2,1};
			schema[2]=new int[]{0,0,0,0,0,0,0,0,0,1,0,2,3,0,0,0};
			// giro ritmico 2
			schema[3]=new int[]{0,1,0,2,0,3,0,1,0,2,0,3,0,1,2,3};
			// giro ritmico quarti
			schema[4]=new int[]{0,0,3,0,0,0,2,0,0,0,3,0,0,0,2,2};
			// giro melodico
			schema[5]=new int[]{0,0,4,0,0,0,0,0,0,2,3,0,1,0,2,3};
			schema[6]=new int[]{0,0,0,0,0,0,2,3,0,0,0,0,0,1,2,3};
			schema[7]=new int[]{0,0,0,0,1,2,0,3,0,0,0,0,3,1,2,3};
			schema[8]=new int[]{0,0,2,3,0,0,0,0,0,1,2,3,4,0,0,1};
			// altro
			schema[9]=new int[]{0,0,0,0,0,0,0,0,0,2,0,0,3,0,2,1};
			schema[10]=new int[]{0,0,0,0,0,0,0,0,0,3,2,1,2,3,2,1};
			schema[11]=new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,2};
			schema[12]=new int[]{0,0,0,0,0,0,0,0,0,0,0,1,0,2,0,3};
			// diverse
			schema[13]=new int[]{0,0,0,0,4,0,0,0,0,0,3,3,2,2,1,1};

			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
				for (int k=0; k<schema.length; ++k) {
					for (int w=0; w<16; ++w) {
						if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[2]+1);
					}
				}
			rnd_click(clicked, 2, schema);
		}

		
		private void rnd_click_synth(boolean clicked) {
			// Eight-step patterns. The mutation loop runs to C.BPR[4], which therefore must not
			// exceed 8.
			int[][] schema = new int[35][8];
			schema[0]=new int[]{3,0,3,0,2,0,1,4};
			schema[1]=new int[]{2,0,5,0,2,0,3,0};
			schema[2]=new int[]{3,0,3,0,0,0,3,2};
			schema[3]=new int[]{3,5,4,2,1,2,3,4};
			schema[4]=new int[]{3,0,5,0,4,0,1,2};
			schema[5]=new int[]{3,0,0,5,4,0,1,2};
			schema[6]=new int[]{1,2,3,0,0,4,3,0};
			schema[7]=new int[]{5,0,3,0,0,0,2,0};
			schema[8]=new int[]{2,3,0,0,2,3,0,0};
			schema[9]=new int[]{3,0,0,3,3,0,0,0};
			schema[10]=new int[]{1,0,0,0,3,0,0,0};
			schema[11]=new int[]{3,3,0,0,0,0,5,0};
			schema[12]=new int[]{1,1,0,0,0,0,2,0};
			schema[13]=new int[]{3,0,2,0,3,0,1,2};
			schema[14]=new int[]{1,1,0,0,1,0,0,0};
			schema[15]=new int[]{3,0,3,0,3,0,0,2};
			schema[16]=new int[]{3,0,3,0,0,0,0,2};
			schema[17]=new int[]{1,0,1,0,0,0,0,2};
			schema[18]=new int[]{1,1,0,1,2,0,1,3};
			schema[19]=new int[]{3,0,0,5,3,0,0,2};
			schema[20]=new int[]{1,0,0,2,1,0,0,2};
			schema[21]=new int[]{3,0,5,0,2,0,4,0};
			schema[22]=new int[]{0,1,0,0,0,1,0,0};
			schema[23]=new int[]{0,3,0,0,0,3,0,0};
			schema[24]=new int[]{4,0,4,0,0,0,4,0};
			schema[25]=new int[]{1,1,2,0,0,0,0,0};
			schema[26]=new int[]{3,3,5,0,0,0,0,0};
			schema[27]=new int[]{2,2,4,0,0,0,0,0};
			schema[28]=new int[]{3,0,0,2,1,0,0,2};
			schema[29]=new int[]{3,0,0,5,4,0,0,2};
			schema[30]=new int[]{6,1,0,0,2,3,0,0};
			schema[31]=new int[]{3,0,1,0,3,0,6,0};
			schema[32]=new int[]{3,0,0,6,1,0,0,2};
			schema[33]=new int[]{6,0,0,0,3,0,0,0};
			schema[34]=new int[]{3,0,0,2,0,0,6,0};

			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
				for (int k=0; k<schema.length; ++k) {
					for (int w=0; w<C.BPR[4]; ++w) {
						if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[4]+1);
					}
				}
			rnd_click(clicked, 4, schema);
		}

		private void rnd_click_perc(boolean clicked) {
			int[][] schema = new int[17][16];
			
			// giro ritmico
			schema[0]=new int[]{1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0};
			schema[1]=new int[]{0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1};
			schema[2]=new int[]{0,1,0,0,0,1,0,0,0,1,0,0,0,1,0,0};
			schema[3]=new int[]{0,0,1,0,0,0,1,0,0,0,1,0,0,0,1,0};
			schema[4]=new int[]{0,0,0,1,0,0,0,1,0,0,0,1,0,0,0,1};
			schema[5]=new int[]{1,1,0,1,1,0,1,1,0,1,1,0,1,1,0,0};
			schema[6]=new int[]{1,0,1,1,0,1,1,0,1,1,0,1,1,0,1,0};
			schema[7]=new int[]{1,1,0,0,1,1,0,0,1,1,0,0,1,1,0,0};
			schema[8]=new int[]{1,1,0,0,0,1,1,0,0,0,1,1,0,0,0,0};
			schema[9]=new int[]{0,1,1,0,0,1,1,0,0,1,1,0,0,1,1,0};
			schema[10]=new int[]{0,1,0,1,0,1,0,1,0,1,0,1,0,1,1,1};
			schema[11]=new int[]{0,1,0,1,0,1,1,1,0,1,0,1,0,1,0,1};
			schema[12]=new int[]{0,1,1,1,0,1,0,1,0,1,0,1,0,1,0,1};
			// fine giro
			schema[13]=new int[]{0,1,0,1,0,1,0,1,0,1,1,1,0,1,0,1};
			schema[14]=new int[]{0,1,1,0,0,1,0,1,0,1,1,0,0,1,0,1};
			schema[15]=new int[]{1,0,1,0,1,1,1,0,1,0,1,0,1,1,1,0};
			schema[16]=new int[]{1,0,0,1,0,0,1,0,0,1,0,0,1,0,0,1};
			
			// assegna variazioni random vicine a "lotto" (piu' qualche battuta a caso)
			int lotto = rnd.nextInt(C.N_VARIATIONS[3]-2)+1;
				// lotto lies in 1..N-2 for N = C.N_VARIATIONS[3], and each hit gets lotto plus
				// 0..2, so values stay within 1..N; with N 10 and lotto 8 they are 8, 9 or 10.
				// Every 1 and about 5% of rests are replaced, and N must be at least 3 for nextInt
				// to accept its bound.
				for (int k=0; k<schema.length; ++k) {
					for (int w=0; w<16; ++w) {
						if (schema[k][w]==1 || rndPerc(5))
							schema[k][w] = lotto+rnd.nextInt(3);
					}
				}
			rnd_click(clicked, 3, schema);
		}
		
		private void rnd_click_chords(boolean clicked) {
			int[][] schema = new int[19][8];
			
			// giro ritmico
			schema[0]=new int[]{1,0,1,0,1,0,1,0};
			// giro ritmico levare
			schema[1]=new int[]{1,0,0,0,1,0,0,0};
			// giro acceleratissimo
			schema[2]=new int[]{1,0,0,1,1,0,0,1};
			// giro 1
			schema[3]=new int[]{0,1,0,1,0,1,0,1};
			// giro 2
			schema[4]=new int[]{0,0,1,0,0,0,1,0};
			// giro 3
			schema[5]=new int[]{1,0,0,1,0,0,1,0};
			// giro 4
			schema[6]=new int[]{1,0,1,0,1,0,0,0};
			// giro 5
			schema[7]=new int[]{1,0,0,0,1,0,1,0};
			// giro 6
			schema[8]=new int[]{1,0,0,1,0,0,0,1};
			// giro 7
			schema[9]=new int[]{1,1,0,0,0,0,1,0};
			// giro 8
			schema[10]=new int[]{1,0,0,1,1,0,0,0};
			// giro 9
			schema[11]=new int[]{0,1,0,0,1,0,0,1};
			// giro 10
			schema[12]=new int[]{1,0,1,0,0,1,0,0};
			// giro 11
			schema[13]=new int[]{0,0,1,1,0,1,0,0};
			// giro 12
			schema[14]=new int[]{0,0,0,0,1,0,0,0};
			// giro 13
			schema[15]=new int[]{1,0,1,1,0,1,1,0};
			// giro pop1
			schema[16]=new int[]{1,0,0,1,0,0,0,0};
			// giro pop2
			schema[17]=new int[]{1,0,0,0,0,0,1,0};
			// giro rock1
			schema[18]=new int[]{1,0,1,0,0,0,0,0};

			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
				for (int k=0; k<schema.length; ++k) {
					// The first pass turns each 1, and about 5% of rests, into a variation from 1
					// to C.N_VARIATIONS[6]; the second pass applies the general mutation, which
					// may also silence a cell.
					for (int w=0; w<C.BPR[6]; ++w) {
						// fa passare la battuta da vuota a piena
						if ((schema[k][w]==1) || rndPerc(5))				
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[6])+1;
					}
				}
				for (int k=0; k<schema.length; ++k) {
					for (int w=0; w<C.BPR[6]; ++w) {
						if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[6]+1);
					}
				}
			rnd_click(clicked, 6, schema);
		}

		private void rnd_click_gtr(boolean clicked) {
			int[][] schema = new int[19][8];
			
			// giro ritmico
			schema[0]=new int[]{1,0,1,0,1,0,1,0};
			// giro ritmico levare
			schema[1]=new int[]{1,0,0,0,1,0,0,0};
			// giro acceleratissimo
			schema[2]=new int[]{1,0,0,1,1,0,0,1};
			// giro 1
			schema[3]=new int[]{0,1,0,1,0,1,0,1};
			// giro 2
			schema[4]=new int[]{0,0,1,0,0,0,1,0};
			// giro 3
			schema[5]=new int[]{1,0,0,1,0,0,1,0};
			// giro 4
			schema[6]=new int[]{1,0,1,0,1,0,0,0};
			// giro 5
			schema[7]=new int[]{1,0,0,0,1,0,1,0};
			// giro 6
			schema[8]=new int[]{1,0,0,1,0,0,0,1};
			// giro 7
			schema[9]=new int[]{1,1,0,0,0,0,1,0};
			// giro 8
			schema[10]=new int[]{1,0,0,1,1,0,0,0};
			// giro 9
			schema[11]=new int[]{0,1,0,0,1,0,0,1};
			// giro 10
			schema[12]=new int[]{1,0,1,0,0,1,0,0};
			// giro 11
			schema[13]=new int[]{0,0,1,1,0,1,0,0};
			// giro 12
			schema[14]=new int[]{0,0,0,0,1,0,0,0};
			// giro 13
			schema[15]=new int[]{1,0,1,1,0,1,1,0};
			// giro pop1
			schema[16]=new int[]{1,0,0,1,0,0,0,0};
			// giro pop2
			schema[17]=new int[]{1,0,0,0,0,0,1,0};
			// giro rock1
			schema[18]=new int[]{1,0,1,0,0,0,0,0};

			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
				for (int k=0; k<schema.length; ++k) {
					// Same two passes as the chords builder, bounded by C.BPR[5] steps and
					// C.N_VARIATIONS[5] variations.
					for (int w=0; w<C.BPR[5]; ++w) {
						// fa passare la battuta da vuota a piena
						if ((schema[k][w]==1) || rndPerc(5))				
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[5])+1;
					}
				}
				for (int k=0; k<schema.length; ++k) {
					for (int w=0; w<C.BPR[5]; ++w) {
						if (rndPerc(C.PERC_ADD_RANDOM_SOUND))
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[5]+1);
					}
				}
			rnd_click(clicked, 5, schema);
		}
		
		private void rnd_click_sfx(boolean clicked) {
			int[][] schema = new int[4][4];
			
			schema[0]=new int[]{1,0,0,0};
			schema[1]=new int[]{0,1,0,0};
			schema[2]=new int[]{0,0,1,0};
			schema[3]=new int[]{0,0,0,1};

			// aggiunge una variazione random ogni 100/n possibilita' (vuoto/pieno)
				for (int k=0; k<schema.length; ++k) {
					// Four one-hit patterns; the hit and about 5% of the other steps get a
					// variation from 1 to C.N_VARIATIONS[7], and C.BPR[7] must not exceed 4.
					for (int w=0; w<C.BPR[7]; ++w) {
						// fa passare la battuta da vuota a piena
						if ((schema[k][w]==1) || rndPerc(5))				
							schema[k][w] = rnd.nextInt(C.N_VARIATIONS[7])+1;
					}
				}
			rnd_click(clicked, 7, schema);
		}
		
		/*
		 * funzione chiamata dal tasto "random" di una riga
		 */
		private void rnd_preclick(int row) {
			// se c'e' silenzio completo, fa partire il beat
			if (isCompleteSilence()) {
				// Jumping to the last beat and unpausing makes the next tick wrap to 0, where
				// booked randoms and RyZm run, so a pattern started from silence begins on the
				// downbeat.
				setBeat(n_beat-1);	// passa all'ultima battuta
				setPause(false);	// fai partire
			}
			if (is_countdown_off) {
				// se e' spento il countdown, fa subito click
				rnd_click(row);
			}
			else {
				// prenota (o annulla) il random per l'inizio del prossimo giro
				rnd_clicked[row] = ! rnd_clicked[row];
				// A second press before the wrap cancels the booking, and the button image and
				// countdown reflect the change at once.
				setRndButtonBackground(row);
			}
			setConfigRowVisibility();
		}
		
		/*
		 * Progressive random (RyZm):
		 * 1) con un certo random crea, cambia o cancella le righe
		 * 2) ogni tanto cambia il tempo
		 * 3) ogni tanto cambia lo swing
		 */

		private boolean progressive_rnd_tempo() {
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("randomtempo_check", true)) {
				if (rndPerc(C.PERC_CHANGE_TEMPO)) {
					// sceglie nuovo tempo (da 150 a 246) e lo applica se diverso
					long current = timer.getInterval();
					// Nine evenly spaced intervals, 150 + 12*i for i from 0 to 8: 150, 162 and so
					// on up to 246. The method returns true only on an actual change, which raises
					// this loop's change odds in the caller.
					long newinterv = 150+(rnd.nextInt(9)*12);
					if (current != newinterv) {
						setAndShowTempo((int) newinterv);
						return true;
					}
				}
			}
			return false;
		}

		private void progressive_rnd_swing() {
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("randomswing_check", true)) {
				// Setting swing is rolled first and removal only when that roll fails, so both
				// never happen in the same loop.
				if (rndPerc(C.PERC_SET_SWING))
					setSwing(true,true);
				else if (rndPerc(C.PERC_TAKEOFF_SWING))
					setSwing(false,true);					
			}			
		}

		private void progressive_rnd_rows(boolean multiply) {
			// A row is skipped when RyZm is disabled for it, when its eye mode is on, or when it
			// already has a booked random.
			for (int k=0; k<N_TRACKS; ++k)
				if (!data.disable_prog[k] && !data.eye[k] && !rnd_clicked[k])
					progressive_rnd(k,multiply);
		}
		
		// versione su tutte le righe attive (multiply = true: aumenta prob generazione)
		private void progressive_rnd(boolean multiply) {
			// if ryzm is on
			if (is_ryzm_on) {
				// change tempo?
				if (progressive_rnd_tempo()) multiply = true;
				// progressive_rnd on some rows
				progressive_rnd_rows(multiply);
				progressive_rnd_swing();
				
				// If at most one row has content after the first pass, a second pass gives the
				// empty rows another chance to start.
				if (isAlmostCompleteSilence()) progressive_rnd_rows(multiply);				
			}
		}

		// overload senza multiply
		private void progressive_rnd() {
			progressive_rnd(false);
		}
		
		// versione per singola riga
		private boolean progressive_rnd(int row, boolean multiply) {
			float multiplier;
			// The odds are scaled by C.MULTIPLIER_WHEN_TEMPO_CHANGED or 1, times the aggressivity
			// factor, times the length factor. A base of 10% at level 12 on a two-block song gives
			// (int)(10 * 1.2 * 1.8) = 21%; the cast truncates, so a small product can drop to 0.
			if (multiply) multiplier = C.MULTIPLIER_WHEN_TEMPO_CHANGED;
			else multiplier = 1.0f;
			
			multiplier *= probAggressivity();
			multiplier *= n_beat_prob_fact();
			
			// A row with content may be replaced or, failing that roll, cleared; an empty row may
			// be filled. The result is false only after a clear, and the callers here ignore it.
			if (isThereOne(row)) {
				if (rndPerc((int)(C.PERC_RANDS_CHANGE[row]*multiplier)))
					rnd_click(row);
				// else in caso cancella
				else if (rndPerc((int)(C.PERC_RANDS_CLEAR[row]*multiplier))) {
					clear_row(row);
					setConfigRowVisibility();
					return false;
				}
			// else genera qualcosa a caso
			} else {
				if (rndPerc((int)(C.PERC_RANDS_CREATE[row]*multiplier)))
					rnd_click(row);
			}
			return true;
		}
				
		/*
		 * mette/toglie ryzm
		 * ========================	 
		 */
		private void clickProgressiveRnd() {
			// Toggles RyZm and redraws its button and every per-row progressive button. Turning it
			// on over an empty grid runs an immediate boosted round; turning it off restores swing
			// from preferences.
			is_ryzm_on = !is_ryzm_on;
			setProgressiveRndBackground();
			set_all_prog_track_backgrounds();
			if (is_ryzm_on) {
				if (isCompleteSilence())
					first_progressive_rnd();
				if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("ryzmunpauses_check", true))
						setPause(false);
			}
			else {
				resetSwing();
			}
		}
		
		private void first_progressive_rnd() {
			// setBeat(0) already runs a normal RyZm pass and any booked randoms; the following
			// call adds a boosted pass, so an empty grid is likely to be filled at once.
			setBeat(0);
			progressive_rnd(true);
		}
		
		private void check_rnd_clicked() {
			for (int w=0; w<N_TRACKS; ++w) {
				// The flag is cleared before the pattern is applied, so a later press books the
				// next loop afresh.
				if (rnd_clicked[w]) {
					rnd_clicked[w] = false;
					setRndButtonBackground(w);
					rnd_click(w);				
				}
			}
		}

		/*
		 * restituisce true con probabilita' perc%
		 */
		private boolean rndPerc(int perc) {
			// nextInt(100) yields 0..99, so perc 0 or less never passes, 100 or more always
			// passes, and 25 passes a quarter of the time.
			return (rnd.nextInt(100)<perc);
		}
		
		/*
		 * probabilita' aggressivita' ryzm
		 */
		private float probAggressivity() {
		float probability = 0.8f;
			// Level 10 and unknown levels give 0.8; levels 6, 8, 12 and 14 give one third, two
			// thirds, 1.5 times and 3 times that value.
			switch (aggressivity) {
				case 6: probability = 0.26666668f;break;
				case 8: probability = 0.53333336f;break;
				case 12: probability = 1.2f;break;
				case 14: probability = 2.4f;break;
			}
			return probability;
		}
		
		/*
		 * fattore di probabilita' in base al numero di battute
		 */
		private float n_beat_prob_fact() {
			float factor = 1.0f;
			// Longer songs get higher odds, though less than in proportion: 2 blocks 1.8, 3 blocks
			// 2.5, 4 blocks 3.0, anything else 1.0.
			switch (n_beat_multiplier) {
				case 2: factor = 1.8f; break;
				case 3: factor = 2.5f; break;
				case 4: factor = 3.0f; break;
			}
			return factor;
		}
		
		/*
		 * azione su random in base alla preferenza
		 */
			private boolean rnd_longclick(int row) {
				// When the option is off the method returns false, leaving the long press
				// unconsumed.
				if (is_rnd_longclick) {
					clear_this_row(row);
					return true;
				}
				return false;
			}
		// rndbuttons
		private void setProgressiveRndBackground() {
			if (is_ryzm_on) {
				b_progressive_rnd.setBackgroundResource(R.drawable.progressive_random_on);				
			}
			else {
				// While RyZm is off, the image alternates with the parity of the tremarella count.
				if( tremarellacount%2 == 0) {
					b_progressive_rnd.setBackgroundResource(R.drawable.progressive_random_off);						
				}
				else {
					b_progressive_rnd.setBackgroundResource(R.drawable.progressive_random_off_2);						
				}				
			}
		}
		
		private void setRndButtonBackground(int row) {
			if (rnd_clicked[row]) {
				b_rnd[row].setBackgroundResource(R.drawable.random_clicked);				
				setRndButtonCountdown(row);
			}
			else {
				b_rnd[row].setBackgroundResource(R.drawable.random);				
				t_rnd[row].setText("");
			}					
		}
		
		private void setRndButtonCountdown(int row) {
			if (rnd_clicked[row]) {
				// Shows the four-beat groups left before the wrap, plus one: with 16 beats at beat
				// 5, (16-5)/4+1 = 3.
				t_rnd[row].setText(Integer.toString((n_beat-beat)/4+1));				
			}
		}
		
		/*
		 * tremarella
		 */
		private void nextTremarella()
		{
			// Animates only while RyZm is off. The image changes on ticks 1 to 19 of each 60-tick
			// cycle, then holds until the count resets to 0.
			if (!is_ryzm_on) {
				tremarellacount++;
				if( tremarellacount<20 )
					setProgressiveRndBackground();
				if (tremarellacount >= 60)
					tremarellacount = 0;
			}
		}
		
		/*
		 * modalita' occhio
		 */
		private void set_eye_background(int n) {
			// Eye on enables the row's cells for tapping and redraws them at the current beat. It
			// also disables RyZm for the row, and turning the eye off again does not re-enable it.
			boolean b = data.eye[n];
			if (b)
				b_eye[n].setBackgroundResource(R.drawable.occhio_on);			
			else
				b_eye[n].setBackgroundResource(R.drawable.occhio_off);			
			for (int w=0; w<C.BPR[n]*n_beat_multiplier; ++w) {
				db[n][w].setEnabled(b);
				db[n][w].updateBackground(beat);
			}
			if (b)
				set_prog_on_row(n,true);
		}
		
		private void change_eye(int n) {
			// cambia eye
			data.eye[n] = !data.eye[n];
			set_eye_background(n);
		}
		
		
		private void change_eye_bs_snare() { change_eye(C.ROW_BS_SN); }
		private void change_eye_cymbals() { change_eye(C.ROW_CYMB); }
		private void change_eye_tom() { change_eye(C.ROW_TOM); }
		private void change_eye_synth() { change_eye(C.ROW_SYNTH); }
		private void change_eye_perc() { change_eye(C.ROW_PERC); }
		private void change_eye_chords() { change_eye(C.ROW_CHORDS); }
		private void change_eye_sfx() { change_eye(C.ROW_SFX); }
		private void change_eye_gtr() { change_eye(C.ROW_GTR); }
		
		/*
		 * mute
		 * silenzia lo stream musicale
		 */
		private void clickMute() {
			// Mutes the device-wide music stream, not just this app's sounds; onDestroy unmutes it
			// again.
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(b_mute.isChecked()) {
				b_mute.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
			else {
				b_mute.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}				
		}
		
		private void resetMute() {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);								
		}

		/*
		 * pause
		 */
		private void setPause(boolean b) {
			// Sets both toggles, then runs the shared handler with human false so no crash sound
			// plays.
			b_pause.setChecked(b);
			b_pause2.setChecked(b);
			clickPause(false);
			setConfigRowVisibility();			
		}

		private void clickPause(boolean human) {
			// Paused stops the beat timer and shows the on image on both toggles; running restarts
			// the timer. The second toggle is forced to match the first.
			if(b_pause.isChecked()) {
				b_pause.setBackgroundResource(R.drawable.pause_on);
				b_pause2.setBackgroundResource(R.drawable.pause_on);
				b_pause2.setChecked(true);
				timer.stop();
				if (human) playCrash();
			}
			else {
				b_pause.setBackgroundResource(R.drawable.pause_off1);
				b_pause2.setBackgroundResource(R.drawable.pause_off1);
				b_pause2.setChecked(false);
				timer.start();
			}

			updateStageImages();
		}
		
		private void clickPause2(boolean human) {
			// Mirror of clickPause driven by the second toggle, so either entry point leaves both
			// toggles and the timer in the same state.
			if(b_pause2.isChecked()) {
				b_pause.setBackgroundResource(R.drawable.pause_on);
				b_pause2.setBackgroundResource(R.drawable.pause_on);
				b_pause.setChecked(true);
				timer.stop();
				if (human) playCrash();
			}
			else {
				b_pause.setBackgroundResource(R.drawable.pause_off1);
				b_pause2.setBackgroundResource(R.drawable.pause_off1);
				b_pause.setChecked(false);
				timer.start();
			}

			updateStageImages();
		}
		
		private void playCrash() {
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("endwithcrash_check", true)) {
				// The closing crash plays variation 1 of the bass and snare row and variation 3 of
				// the cymbals together.
				player.play(C.ROW_BS_SN,1);
				player.play(C.ROW_CYMB,3);
			}
		}
		
		private void startPaused() {
			// By default playback starts paused; otherwise it plays only if the grid already has
			// content.
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("startpaused_check", true))
				setPause(true);
			else {
				setPause(isCompleteSilence());
			}
		}
		
		private void flashPause() {
			// se non in pausa, fa lampeggiare i pulsanti di pausa
	         if (! b_pause.isChecked()) {
	        	 // Called on multiples of 4, so beats 0, 8 and 16 show one image and beats 4, 12
	        	 // and 20 the other, flashing every four beats.
	        	 if (beat%8 == 0){
	        		 b_pause.setBackgroundResource(R.drawable.pause_off1);
	        		 b_pause2.setBackgroundResource(R.drawable.pause_off1);
	        	 }
	        	 else {
	        		 b_pause.setBackgroundResource(R.drawable.pause_off2);
	        		 b_pause2.setBackgroundResource(R.drawable.pause_off2);
	        	 }
	         }
		}		

		/*
		 * swing
		 */
		private void swingChangeTimer() {
			// battute pari piu' lunghe, dispari piu' corte
			if (beat%2 == 0) {
				// Uses the beat before nextBeat advances it: the gap after an even beat is 4/3 of
				// the base and after an odd beat 2/3, so each pair keeps the base total. At 180
				// that is 240 then 120; integer division rounds other values down.
				timer.setInterval(4*data.tempoInterval/3);
			}
			else {
				timer.setInterval(2*data.tempoInterval/3);
			}
		}
	 
		private void setSwing(boolean b, boolean ryzm) {
			// Turning swing off puts the timer back on the base interval; turning it on waits for
			// nextBeat to start varying it.
			data.is_swing_on = b;
			if (!data.is_swing_on)
				timer.setInterval(data.tempoInterval);
			// The toggle is set only for programmatic changes, since a user click has already
			// flipped it.
			if (ryzm)
				b_swing.setChecked(data.is_swing_on);
		}
	 
		private void clickSwing() {
			setSwing(! data.is_swing_on,false);
		}
		
		private void resetSwing() {
			// Swing starts from the saved preference, default off. loadMyData and turning RyZm off
			// both reset to it, and setSwing puts the timer back to the base interval.
			setSwing(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("swing_check", false), true);
		}

		/*
		 * imposta e visualizza parametri di timing
		 */
		private void setInterval(int interval) {
			// The toasted tempo is 30000 divided by the interval, so 150 shows 200 and 240 shows
			// 125.
			long tempo = 30000/interval;
			timer.setInterval(interval);
			data.tempoInterval = interval;
			Toast.makeText(this, "Tempo "+Long.toString(tempo), Toast.LENGTH_SHORT).show();
		}

		private void showTempo(int interval) {
			// Inverse of the seek bar mapping: interval 150 sets progress 170.
			sb_tempo.setProgress(320-interval);			
		}
		
		private void setAndShowTempo(int interval) {
			// Used by RyZm tempo changes: applies and toasts the interval, then moves the seek bar
			// to match.
			setInterval(interval);
			showTempo(interval);
		}
		
		private void showAbout() throws PackageManager.NameNotFoundException
		{
			// The version name comes from the installed package; a lookup failure propagates to
			// onMenuItemSelected.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String about_text = getString(R.string.app_complete_name)+" "+pInfo.versionName
								+"\n"+ getString(R.string.text_about)+"\n"
								+getString(R.string.text_rateme)+"\n"
								+getString(R.string.text_upcoming);			
			new AlertDialog.Builder(this)
	        	.setTitle(R.string.menu_about)
	        	.setMessage(about_text)
	        	.setCancelable(true)
	        	.setIcon(android.R.drawable.ic_dialog_info)
	        	.create().show();
		}
		
		/*
		 * aggiorna i pulsanti della schermata advanced
		 */
		private void updateAdvancedScreen() {
			
			// Runs only while the grid screen is shown. Factor-1 rows redraw n_beat cells; other
			// rows redraw n_beat/f cells, each given the first global beat it covers, f*w.
			if (C.advanced_active) {
				int k;
				for (k=0; k<N_TRACKS; ++k) 
				{
					if (C.BPR_FACT[k]==1) {
						for (int w=0; w<n_beat; ++w) {
							db[k][w].updateBackground();
						}
					}
					else {
						for (int w=0; w<n_beat/C.BPR_FACT[k]; ++w) {
							db[k][w].updateBackground(C.BPR_FACT[k]*w);
						}						
					}
				}
			}
		}

		/*
		 * switch schermate advanced/stage
		 */
		private void switchScreen() {
			// imposta variabile true/false a seconda della direzione
			if (viewSwitcher.getNextView()==layout_stage) C.advanced_active = false;
			else C.advanced_active = true;
			// effettua lo switch
			viewSwitcher.showNext();
			// aggiorna schermata con o senza pulsanti
			updateAdvancedScreen();
			// aggiorna img nei ImageButton
			updateStageImages();
		}

		/*
		 * switcha se la schermata richiesta non e' gia' quella mostrata
		 */
		private void showAdvancedScreen(boolean advanced) {
			// Switches only when the requested screen is not the one displayed: asking for
			// advanced while the next view is advanced, meaning stage is showing, flips, and the
			// stage request works the same way.
			if (	(!advanced || viewSwitcher.getNextView()!=layout_stage)	&&
					(advanced || viewSwitcher.getNextView()!=layout_advanced)	) 
			{
				switchScreen();
			}
		}

		/*
		 * aggiorna immagine sotto STAGE
		 */
		private void updateStageImage(int n, int status) {
			int res = 0;
			// A coin flip picks one of two frames per player on each call; since updateStageImages
			// runs every beat, the players appear to move. Status values other than OFF and
			// ON_FREE leave res at 0.
			boolean v = rndPerc(50);
			switch (n) {
			case C.STAGE_DIR:
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.direttore_off_1;
					else res=R.drawable.direttore_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.direttore_on_1;
					else res=R.drawable.direttore_on_2;
					break;
				}						
			break;
			case C.STAGE_DR:			
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.dr_off_1;
					else res=R.drawable.dr_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.dr_on_1_free;
					else res=R.drawable.dr_on_2_free;
					break;					
				}
				break;
			case C.STAGE_PERC:
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.perc_off_1;
					else res=R.drawable.perc_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.perc_on_1_free;
					else res=R.drawable.perc_on_2_free;
					break;					
				}		
				break;
			case C.STAGE_BS:
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.bs_off_1;
					else res=R.drawable.bs_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.bs_on_1_free;
					else res=R.drawable.bs_on_2_free;
					break;					
				}
				break;
			case C.STAGE_KB:
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.kb_off_1;
					else res=R.drawable.kb_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.kb_on_1_free;
					else res=R.drawable.kb_on_2_free;
					break;					
				}					
				break;
			case C.STAGE_GTR:
				switch(status) {
				case C.STAGE_OFF:
					if (v) res=R.drawable.gtr_off_1;
					else res=R.drawable.gtr_off_2;
					break;
				case C.STAGE_ON_FREE:
					if (v) res=R.drawable.gtr_on_1_free;
					else res=R.drawable.gtr_on_2_free;
					break;					
				}					
				break;
			}				
			ib_stage[n].setBackgroundResource(res);			
		}
		
		/*
		 * riduzione da 0/1 a boolean di stage, in base allo stato della riga
		 */
		private void updateStageImage(int n) {
			// imposta if else: 0/1 to bool
			if (isThereOneStage(n))
					updateStageImage(n,C.STAGE_ON_FREE);
			else	updateStageImage(n,C.STAGE_OFF);
		}
		
		/*
		 * verifica che ci sia qualcosa nelle righe legate
		 * al personaggio di stage numero "stagerow"
		 */
		private boolean isThereOneStage(int stagerow) {
			// The director follows RyZm; the drummer covers rows 0 to 2, the percussionist rows 3
			// and 7, and rows 4, 6 and 5 map to bass, keyboard and guitar.
			boolean result = false;
			switch (stagerow) {
				case C.STAGE_DIR: result = is_ryzm_on; break;
				case C.STAGE_DR: if (isThereOne(0) || isThereOne(1) || isThereOne(2))
							result = true;
						else
							result = false;
						break;
				case C.STAGE_PERC:	if (isThereOne(3) || isThereOne(7))
							result = true;
						else
							result = false;
						break;
				case C.STAGE_BS: result = isThereOne(4); break;
				case C.STAGE_KB: result = isThereOne(6); break;
				case C.STAGE_GTR: result = isThereOne(5); break;
			}
			return result;
		}
		
		private void toastStage(int res) {
			Toast.makeText(this, this.getString(res), Toast.LENGTH_SHORT).show();
		}
		
		private void toastStageRnd(int res) {
			String s = this.getString(res);
			// One of three stock prefixes is picked at random and put before the player's name.
			int n = rnd.nextInt(3);
			switch (n) {
				case 0:	s = this.getString(R.string.stage_gave_idea1)+" "+s+"."; break;
				case 1:	s = this.getString(R.string.stage_gave_idea2)+" "+s+"."; break;
				case 2:	s = this.getString(R.string.stage_gave_idea3)+" "+s+"."; break;
			}
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}
		
		private void toastStageDel(int res) {
			String s = this.getString(res);
			// Same random choice as toastStageRnd, but the stock phrase follows the name.
			int n = rnd.nextInt(3);
			switch (n) {
				case 0:	s = s+" "+this.getString(R.string.stage_delete1); break;
				case 1:	s = s+" "+this.getString(R.string.stage_delete2); break;
				case 2:	s = s+" "+this.getString(R.string.stage_delete3); break;
			}
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}


		/*
		 * aggiorna immagini sulla schermata Stage
		 */
		private void updateStageImages() {
			// Skipped on the grid screen. Over a silent grid every player shows off, including the
			// director even when RyZm is on.
			if (! C.advanced_active) {
				if (isCompleteSilence()) {
					for (int k=0; k<C.STAGE_PLAYERS; ++k) updateStageImage(k,C.STAGE_OFF);
				}
				else {
					for (int k=0; k<C.STAGE_PLAYERS; ++k) updateStageImage(k);
				}
			}
		}
		
		/*
		 * funzioni chiamate dai ImageButton di stage
		 */
		private void stage_rnd_click(int n) {
			// With chance C.PERC_RANDS_STAGE[n] the row gets a random press, otherwise it is
			// cleared, so tapping a player can either vary or silence its rows.
			if (rndPerc(C.PERC_RANDS_STAGE[n])) rnd_preclick(n);
			else clear_this_row(n);
		}

		private void clickStage(int n) {
			switch (n) {
				case C.STAGE_DIR: clickStageDir();break;
				case C.STAGE_DR: clickStageDr();break;
				case C.STAGE_PERC: clickStagePerc();break;
				case C.STAGE_BS: clickStageBs();break;
				case C.STAGE_KB: clickStageKb();break;
				case C.STAGE_GTR: clickStageGtr();break;
			}
			// Redraws the tapped player at once instead of waiting for the next beat, which
			// matters while paused.
			updateStageImage(n);
		}
		
		private void clickStageDir() {
			clickProgressiveRnd();
			if (is_ryzm_on) toastStage(R.string.stage_ryzm_on);
			else toastStage(R.string.stage_ryzm_off);
		}
		
		private void clickStageDr() {
			stage_rnd_click(0);
			stage_rnd_click(1);
			stage_rnd_click(2);				

			// The toast names the player whether its rows changed or were cleared.
			toastStageRnd(R.string.stage_dr);

		}
		
		private void clickStageBs() {
			stage_rnd_click(4);
			toastStageRnd(R.string.stage_bs);
		}
		
		private void clickStageKb() {
			stage_rnd_click(6);				
			toastStageRnd(R.string.stage_kb);
		}
		
		private void clickStagePerc() {
			stage_rnd_click(3);
			stage_rnd_click(7);				

			toastStageRnd(R.string.stage_perc);

		}
		
		private void clickStageGtr() {
			stage_rnd_click(5);					

			toastStageRnd(R.string.stage_gtr);

		}
		
		private void deleteStage(int n) {
			switch (n) {
				// A long press on the director toggles RyZm the same way a tap does, but without
				// the toast.
				case C.STAGE_DIR: clickProgressiveRnd();break;
				case C.STAGE_DR: deleteStageDr();break;
				case C.STAGE_PERC: deleteStagePerc();break;
				case C.STAGE_BS: deleteStageBs();break;
				case C.STAGE_KB: deleteStageKb();break;
				case C.STAGE_GTR: deleteStageGtr();break;
			}
			updateStageImage(n);
		}
		
		private void deleteStageDr() {
			// Only the last row uses clear_this_row, so the visibility refresh and the
			// pause-on-silence check run once, after all the player's rows are empty.
			clear_row(0);
			clear_row(1);
			clear_this_row(2);
			toastStageDel(R.string.stage_dr);
		}
		
		private void deleteStageBs() {
			clear_this_row(4);
			toastStageDel(R.string.stage_bs);
		}
		
		private void deleteStageKb() {
			clear_this_row(6);
			toastStageDel(R.string.stage_kb);
		}

		private void deleteStagePerc() {
			clear_row(3);
			clear_this_row(7);					
			toastStageDel(R.string.stage_perc);
		}
		
		private void deleteStageGtr() {
			clear_this_row(5);			
			toastStageDel(R.string.stage_gtr);
		}


		/*
		 * registrazione della sessione nel db
		 */
		private void recordStart() {
			// Opens the database before asking for a name. Both buttons start a session and
			// cancelling closes the database again, so it stays open only while recording.
			final EditText txt = new EditText(this);
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // creo il text field
		    txt.setText("",TextView.BufferType.EDITABLE);
		    // apro il db locale
		   	dba.open();
		    // imposto il titolo
		    builder.setTitle(getString(R.string.text_session_name));
		    // imposto il messaggio
		    builder.setMessage(getString(R.string.text_session_name_summary));
		    // nell'alert dialog inserisco il text field
		    builder.setView(txt);
		    // OK button (creo sessione)
		    builder.setPositiveButton(getString(android.R.string.ok),
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		  		    // The session stores the current time formatted with C.DATE_TIME_FORMAT, the
		  		    // typed name or the default one when left blank, and the timer's current
		  		    // interval.
		  		    SimpleDateFormat sdf = new SimpleDateFormat(C.DATE_TIME_FORMAT);
		  		    String s = txt.getText().toString();
		  		    if (s.length()==0) s = getString(R.string.text_session);		  	   	 
		  	   	 	recording_session = dba.createSession(	sdf.format(Calendar.getInstance().getTime()),
		  	   	 											s,
		  	   	 											(int)timer.getInterval());
		  	   	 	// Writing starts with the next beat played, numbering recorded beats from 0.
		  	   	 	recording = true;
		  	   	 	recording_beat = 0;
		          }});
		    // Cancel button (creo sessione con nome di default)
		    builder.setNegativeButton(getString(android.R.string.cancel), 
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		  		    SimpleDateFormat sdf = new SimpleDateFormat(C.DATE_TIME_FORMAT);
		  	   	 	// Cancel still starts recording, under the default session name.
		  	   	 	recording_session = dba.createSession(	sdf.format(Calendar.getInstance().getTime()),
		  	   	 											getString(R.string.text_session),
		  	   	 											(int)timer.getInterval());
		  	   	 	recording = true;
		  	   	 	recording_beat = 0;
		          }});
		    // se pigio back, disattivo rec...
		    builder.setCancelable(true);
		    // Cancelling the dialog, e.g. with Back, leaves recording off, closes the database and
		    // unchecks the toggle.
		    builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					recordStop();
					b_record.setChecked(false);
				}});
		    builder.show();
		    	   	
		}
		
		private void recordStop() {
			// Closes the database and stops writing; playBeat checks the recording flag before
			// each column.
			dba.close();
			recording = false;
		}
		
		private void addColumnToDb() {
			// Writes one value per track for the current beat, 0 on the off-beats of BPR_FACT
			// tracks, so each recorded beat has exactly N_TRACKS entries.
			for (int k=0; k<N_TRACKS; ++k) {
				int v;
				// controllo per tracce con BPR_FACT diverso da 1
				if (C.BPR_FACT[k]==1)
					v= db[k][beat].variation;
				else {
					if (beat%C.BPR_FACT[k]==0)
						v = db[k][beat/C.BPR_FACT[k]].variation;
					else
						v = 0;
				}
				dba.addVariation(recording_session, recording_beat, k,
					v);
			}
			++recording_beat;
		}
		
		private void clickRecord() {
			// The toggle has already flipped when this runs, so checked means start and unchecked
			// means stop.
			if(b_record.isChecked()) {
				recordStart();
			}
			else {
				recordStop();
			}
		}
		
		private void audioRecord() {
			MediaRecorder mRecorder = new MediaRecorder();
	        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
	        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		
		/*
		 * gestione pubblicita' market
		 */
		private void goToMarket() {
	      	// Opens the store page for this package; NO_HISTORY keeps that page off the back
	      	// stack.
	      	Intent marketIntent = new Intent(Intent.ACTION_VIEW,
	        		Uri.parse("market://details?id="+getPackageName()));
	        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        startActivity(marketIntent);
		}
		
		private void askToRate() {
			new AlertDialog.Builder(this)
	        	.setTitle(R.string.text_whatdoyouthink)
	        	.setCancelable(true)
	        	.setIcon(android.R.drawable.ic_dialog_info)
	        	.setItems(R.array.text_whatdoyouthink_array, new DialogInterface.OnClickListener() {							
					// Every choice shows the thanks toast; only the first two items open the store
					// page.
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(RhythmActivity.this, getString(R.string.text_thanks), Toast.LENGTH_SHORT).show();
						switch (which) {
							case 0:
							case 1:
								goToMarket();
							break;
						}
					}})
					.create().show();
	        // The countdown is reset to 21 as soon as the dialog is shown, whatever the answer, so
	        // the prompt returns after that many further launches.
	        write_askmarket(21);
		}
		
		private void OLDaskToRate() {
			new AlertDialog.Builder(this)
	        	.setTitle(R.string.app_complete_name)
	        	.setMessage(R.string.text_rateme)
	        	.setCancelable(true)
	        	.setIcon(android.R.drawable.ic_dialog_info)
	        	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				    	goToMarket();
				    	write_askmarket(35);
					}
				})
	        	.setNeutralButton(R.string.text_later, new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
						write_askmarket(C.ASKFORMARKETCOUNTDOWN);
					}
				})
	        	.setNegativeButton(R.string.text_alreadydid, new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
						write_askmarket(false);
					}
				})
	        	.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
						// ritarda il countdown se pigio indietro
					write_askmarket(14);
				}})
				.create().show();
		}

		private void write_askmarket(int n) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			Editor sped = sp.edit();
			// Stores the number of launches left before the rating prompt.
			sped.putInt("askformarketcountdown",n);
			sped.commit();				
		}

		private void write_askmarket(boolean b) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			Editor sped = sp.edit();
			// getMarketAsker reads this flag first, and false stops every future prompt.
			sped.putBoolean("askformarket",b);
			sped.commit();				
		}

		private void getMarketAsker() {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Each launch lowers the stored count by one, so 3 becomes 2; once it is 0 or below,
			// the rating dialog is shown instead.
			if (sp.getBoolean("askformarket", true)) {
				int askForMarketCountdown = sp.getInt("askformarketcountdown",C.ASKFORMARKETCOUNTDOWN);
				if (askForMarketCountdown <= 0) askToRate();
				else write_askmarket(--askForMarketCountdown);
			}
		}
		
		private void getOtherApps() {
	      	Intent marketIntent = new Intent(Intent.ACTION_VIEW,
	        		Uri.parse("http://www.apps-publisher.example/apps/"));
	        // Same flags as goToMarket, so the opened page stays off the back stack.
	        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        startActivity(marketIntent);		
		}
		
		private void getInterstitial() {
			// StartApp
			startAppAd.showAd(); 
			// Queues the next interstitial right after showing the current one.
			startAppAd.loadAd(); 
		}
		
		
		// debug functions
		private void logTest() {
			logText("pippo");
		}
		
		private void logText(String s) {
			Log.d(getString(R.string.app_name),s);
		}
		
		private void logThreeInts(int a, int b, int c) {
			logText(Integer.toString(a)+" "+Integer.toString(b)+" "+Integer.toString(c));
		}
		
		private void toastText(String s) {
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}
		
		private void toastTextWithNumber(String s, int tot) {
			toastText(s+": "+Integer.toString(tot));
		}
		
		private void toastNumber(int n) {
			toastText(Integer.toString(n));
		}
		
		private void toastTwoNumbers(int tot1, int tot2) {
			toastText(Integer.toString(tot1)+"\n"+Integer.toString(tot2));
		}
		
		private void toastTwoTexts(String n, String m) {
			toastText(n+"\n"+m);
		}

}
