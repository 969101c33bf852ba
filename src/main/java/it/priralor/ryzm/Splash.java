package it.priralor.ryzm;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class Splash extends Activity {

    private static int SLEEP_TIME = 2000;
    private AsyncTask<?,?,?> goingToNextScreen;
    private AtomicBoolean alreadyShown = new AtomicBoolean(false);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	//called on initialization of app
        
        setContentView(R.layout.splash_rhythm);						// Read XML file and display graphics
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Waits SLEEP_TIME ms, 2000 here, then moves on to MainMenu.
        goingToNextScreen = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Pause thread
	    		try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				goNext();
			}
		}.execute();
    }
    

    @Override
    public void onBackPressed() {
		// Back skips the wait instead of leaving, since super is never called.
		if (goingToNextScreen != null) {
			// Interrupts the sleep; a cancelled task skips onPostExecute, so only the goNext below
			// switches screens.
			goingToNextScreen.cancel(true);
			goNext();
		}
    }
    
    
	private void goNext() {
		// Ensure we only display the next screen once and avoid the race condition
		// between the automatic switch after the sleep time and the manual 
		// switch by the back button. AtomicBoolean is used to avoid the need 
		// to synchronize in different threads.
		if(alreadyShown.compareAndSet(false, true)) {
    		startActivity(new Intent(this, MainMenu.class));
			// Suppress the opening animation here and the closing one after finish.
			overridePendingTransition(0, 0);
    	    finish();
			overridePendingTransition(0, 0);
		}
	}
}
