/*
 * Shows the app's settings screen, building its preference entries from the preferences XML
 * resource when the activity is created.
 */
package it.priralor.ryzm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Schermata delle impostazioni, letta da R.xml.preferences.
 */
public class Pref extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
