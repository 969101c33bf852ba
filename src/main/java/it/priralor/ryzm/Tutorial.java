package it.priralor.ryzm;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class Tutorial extends Activity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	//called on initialization of app
				
    	setContentView(R.layout.intro_rhythm);						// Read XML file and display graphics
        // The screen stays on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
