/*
 * Shows a single-button screen that switches this window to full brightness and back on each tap,
 * and on long press opens PastDisguise and closes itself. lightOn records the current state, and
 * startLight and stopLight set it together with the window brightness and the button label, so the
 * three stay in step.
 */
package com.dalsanex.hideitpro.disguise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PastDisguise;

public class ColorsDisguise extends Activity {

	private Button btn;
	private TextView help;
	boolean lightOn = false;

	@Override
	public void onCreate(Bundle icicle) {
		// The no-title request has to come before setContentView, since Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.activity_disguise_colors_disguise);
		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLight();
			}
		});
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				goPastDisguise();
				return false;
			}
		});
		help = (TextView)findViewById(R.id.textView1);
		help.setVisibility(View.VISIBLE);
	}
	
	public void toggleLight(){
		if(lightOn){
			stopLight();
		}
		else startLight();
	}
	
	/**
	 * BRIGHTNESS_OVERRIDE_FULL forces full brightness for this window only, not the system setting.
	 */
	public void startLight(){
		lightOn = true;
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);
		btn.setText("Turn off brightness");
	}
	
	public void stopLight(){
		lightOn = false;
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE hands brightness control back to the system setting.
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(layout);
		btn.setText("Turn on brightness");
	}
	
	public void goPastDisguise(){
		startActivity(new Intent(this, PastDisguise.class));
		// Finishing removes this screen from the back stack, so Back from PastDisguise does not
		// return here.
		finish();
	}

}
