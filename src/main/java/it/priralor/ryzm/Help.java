/*
 * An Activity that builds its help page at runtime. onCreate inflates help_rhythm, looks up the
 * LinearLayout, then calls createText. createText appends one styled TextView per string resource,
 * and screen order follows call order. The addT overloads all lead to the three-argument form, so
 * layout must be set before any of them run.
 */
package it.priralor.ryzm;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Help extends Activity {
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.help_rhythm);
	    layout = (LinearLayout) findViewById(R.id.linearLayoutHelp);
	    
	    createText();
	}

	/**
	 * A text-only entry with no left icon. Passing true makes it a heading.
	 */
	private void addT(int text_res, boolean isTitle) {
		addT(text_res, isTitle, 0);
	}
	
	/**
	 * A body entry with an icon on the left.
	 */
	private void addT(int text_res, int img_res) {
		addT(text_res, false, img_res);
	}
	
	/**
	 * Loads the string, sets img_res as the left drawable (0 means none), and adds a separator
	 * drawable below body entries only. Headings use size 25 and the Verdechiarissimo color; body
	 * text uses size 20 and gray.
	 */
	private void addT(int text_res, boolean isTitle, int img_res) {
		String text = getString(text_res);
		
		TextView t = new TextView(this);

		// The arguments are left, top, right and bottom drawables in that order, and 0 leaves that
		// side empty.
		t.setCompoundDrawablesWithIntrinsicBounds(img_res, 0, 0, (isTitle) ? 0 : R.drawable.separatore);
		t.setText(text);

		if (isTitle) {
			t.setTextSize(25);
			t.setTextColor(getResources().getColor(R.color.Verdechiarissimo));
		}else {
			t.setTextSize(20);
			t.setTextColor(Color.GRAY);
		}
		t.setVisibility(View.VISIBLE);
		
		// Each entry wraps its content and is centered horizontally in the vertical layout.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		
		layout.addView(t, p);
	}
	
	/**
	 * Each heading call is followed by its body entries, and the page ends with help_finish
	 * without a heading.
	 */
	private void createText() {
		addT(R.string.help_welcome_title, true);
		addT(R.string.help_intro, R.drawable.ic_launcher);
		
		addT(R.string.help_stage_title, true);
		addT(R.string.help_stage, R.drawable.direttore_on_1);
		
		addT(R.string.help_thescreen_title, true);
		addT(R.string.help_ryzm_button, R.drawable.progressive_random_off);
		addT(R.string.help_thescreen, R.drawable.sfondo_on_2);
		addT(R.string.help_thenotes, R.drawable.off_17);
		addT(R.string.help_thenotes2, R.drawable.a2x_off_ep06);
		
		addT(R.string.help_the_instruments_title, true);
		addT(R.string.help_the_instruments, false);
		
		addT(R.string.help_the_buttons_title, true);
		addT(R.string.help_the_buttons, false);
		addT(R.string.help_button_rnd, R.drawable.random);
		addT(R.string.help_button_ryzm, R.drawable.progressive_track_off);
		addT(R.string.help_button_eye, R.drawable.occhio_off);
		addT(R.string.help_button_clear, R.drawable.clear);
		addT(R.string.help_button_mute, R.drawable.mute_track_off);
		addT(R.string.help_volume_sliders, false);
		
		addT(R.string.help_editmode_title, true);
		addT(R.string.help_editmode, false);
		
		addT(R.string.help_isnot_title, true);
		addT(R.string.help_isnot, false);
		
		addT(R.string.help_thefuture_title, true);
		addT(R.string.help_thefuture, false);
		addT(R.string.help_thefuture2, false);
		
		addT(R.string.help_helpus_title, true);
		addT(R.string.help_helpus, false);
		
		addT(R.string.help_finish, false);
	}
}
