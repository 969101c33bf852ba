/*
 * Main menu screen: every button first stops the blinking timer, then opens another screen of the
 * app, the browser or the store, or leaves through the back path. While the activity is in the
 * foreground, tremarella drives nextTremarella, which swaps the play, exit and load backgrounds
 * between two drawables. onResume starts the timer and onPause stops it. onCreate also builds a
 * banner ad and requests an interstitial; when that interstitial arrives it sets
 * interstitialLoaded, which onResume reads.
 */
package it.priralor.ryzm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

public class MainMenu extends Activity {

	AdView ad_view;
	InterstitialAd interstitialAd;
	
	private Button b_tutorial, b_help, b_play, b_otherapps, b_rateme, b_exit, b_load;
	/**
	 * Created with the activity itself as context. onResume, onPause and onBackPressed below
	 * forward their lifecycle calls to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * Timer whose callback runs nextTremarella. n_tremarella is the phase it flips, and true means
	 * the second set of drawables.
	 */
	hTimer tremarella;
	boolean n_tremarella = false;
	
	/**
	 * Set by the interstitial listener when an ad arrives and never cleared here, so once it is
	 * true every later onResume calls show again.
	 */
	boolean interstitialLoaded = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // The layout must be set before findAll and createAd, since both look up views by id.
        setContentView(R.layout.main_menu_rhythm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        findAll();
        createAd();
        
        // Started in onResume, which follows onCreate. By then findAll has already filled the
        // buttons that nextTremarella touches.
        tremarella = new hTimer(200, new Runnable() {
			public void run() {
				nextTremarella();
			}
		});
    }
	
	@Override
	public void onResume() {
		super.onResume();
	    tremarella.start(); //riparte ogni volta che si torna a MainMenu anche dalla Mediaplayer!!
	    startAppAd.onResume();
	    if (interstitialLoaded) {
	    	interstitialAd.show();
	    }
	}
	@Override 
	protected void onDestroy(){
		ad_view.destroy();
		super.onDestroy(); 
	} 
	
	/**
	 * Each call flips the phase. One call sets the off2 drawables on play, exit and load, and the
	 * next restores the off ones, so the three buttons alternate at the timer's pace.
	 */
	private void nextTremarella() {
		n_tremarella = !n_tremarella;
		if(n_tremarella) {
			b_play.setBackgroundResource(R.drawable.menu_button_6_off2);
            b_exit.setBackgroundResource(R.drawable.menu_button_1_off2);
            b_load.setBackgroundResource(R.drawable.menu_button_7_off2);
		}
		else {
			b_play.setBackgroundResource(R.drawable.menu_button_6_off);
            b_exit.setBackgroundResource(R.drawable.menu_button_1_off);
            b_load.setBackgroundResource(R.drawable.menu_button_7_off);
		}
	}
	
	@Override 
	public void onBackPressed() {
		// The ad SDK sees the back press first, and the default behaviour then finishes the menu.
		startAppAd.onBackPressed();
        super.onBackPressed();
    }

	@Override
	public void onPause() {
	    super.onPause();
	    tremarella.stop();
	    startAppAd.onPause();
	}
	
	
	private void findAll () {
		b_tutorial = (Button) findViewById(R.id.menubutton_tutorial);
		b_help = (Button) findViewById(R.id.menubutton_help);
		b_play = (Button) findViewById(R.id.menubutton_play);
		b_otherapps =(Button) findViewById(R.id.menubutton_otherapps);
		b_rateme = (Button) findViewById(R.id.menubutton_rateme);
		b_exit = (Button) findViewById(R.id.menubutton_exit);
		b_load = (Button) findViewById(R.id.menubutton_load);
		
		b_tutorial.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Every listener stops the blinking first, so a pending tick cannot overwrite an
	        	// on background that is set right after it. onResume restarts the blinking on
	        	// return.
	        	tremarella.stop();
	        	Intent i = new Intent(MainMenu.this, Tutorial.class);
	        	startActivity(i);
	        }
	    });
		
		b_help.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	Intent i = new Intent(MainMenu.this, Help.class);
	        	startActivity(i);
	        }
	    });
		
		b_play.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	b_play.setBackgroundResource(R.drawable.menu_button_6_on);
	        	Intent i = new Intent(MainMenu.this, SecondSplash.class);
	        	startActivity(i);
	        }
	    });
		
		b_exit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	b_exit.setBackgroundResource(R.drawable.menu_button_1_on);
	        	// Exit goes through onBackPressed so that the ad SDK's back handling runs just as
	        	// it does for the hardware key.
	        	onBackPressed();
	        }
	    });
		
		b_otherapps.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	getOtherApps();
	        }
	    });
		
		b_rateme.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	goToMarket();
	        }
	    });
		
		b_load.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	tremarella.stop();
	        	b_load.setBackgroundResource(R.drawable.menu_button_7_on);
	        	loadSession ();
	        }
	    });

	}
	
	private void getOtherApps() {
			Intent apps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/apps/"));
	        // NO_HISTORY keeps the launched page out of the back stack, and CLEAR_WHEN_TASK_RESET
	        // drops it when the task is reset from the launcher.
	        apps.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
	        startActivity(apps);
	}
	
	private void goToMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        startActivity(i);
	}
	
	private void loadSession () {
		Intent i = new Intent(this, RyZmPlayer.class);
		startActivity(i);
	}

	private void createAd() {
	    // create the adView
	    StartAppSearch.init(this);
	    StartAppSearch.showSearchBox(this);
	    
	    // A smart banner sized to the screen width, added to the layoutAdMenu container and filled
	    // by a plain request.
	    ad_view = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_BANNER_ID");

	    // Add the adView to the layout
	    LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layoutAdMenu);
	    mainLayout.addView(ad_view);

	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest();
	    ad_view.loadAd(adRequest);
	    
	    // create interstitialAd
	    interstitialAd = new InterstitialAd(this, "YOUR_ADMOB_INTERSTITIAL_ID");
	    // Only onReceiveAd acts. A failed request leaves interstitialLoaded false, so onResume
	    // never shows that interstitial.
	    interstitialAd.setAdListener(new AdListener(){
	            @Override public void onDismissScreen(Ad ad) {}
	            @Override public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {}
	            @Override public void onLeaveApplication(Ad ad) {}
	            @Override public void onPresentScreen(Ad ad) {}
	            @Override
	            public void onReceiveAd(Ad ad) {
	                        interstitialLoaded = true;
	            }
	    }); 
	    AdRequest interstitialRequest = new AdRequest();
	    interstitialAd.loadAd(interstitialRequest);
	}
}
