/*
 * Setup entry point: with storage mounted, a saved vault folder plus the setupCompleted flag send
 * the user straight to Disguise. Otherwise it saves the pinch-zoom support flag and waits for the
 * button that opens ChoosePasswordType.
 */
package com.dalsanex.hideitpro.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.Disguise;
import com.dalsanex.hideitpro.zzz.Compatibility;
import com.dalsanex.util.mySnippets;

import java.io.File;

public class StartSetup extends Activity 
{
	String vaultPath;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.start_setup);
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When storage is not mounted only a toast appears, vaultPath stays null, and the button
        // is still wired.
        if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
        	Toast.makeText(StartSetup.this, 
        	getResources().getString(R.string.error_nosd), Toast.LENGTH_LONG).show();
		} else { 
			vaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + mySnippets.vaultLoc;
			// Both the vault folder and the setupCompleted flag are needed to skip setup. The path
			// must match the one MakeChanges creates.
			if(new File(vaultPath).exists() && myPrefs.getBoolean("setupCompleted", false)) {
				startActivity(new Intent(getApplicationContext(), Disguise.class));
				finish();
				return;
			} else {
	        	SharedPreferences.Editor editor = myPrefs.edit();
	        	// A Compatibility instance is created before its static supportsPinchZoom is read.
	        	// commit writes the preference synchronously.
	        	new Compatibility();
				editor.putBoolean("supportsPinchZoom", Compatibility.supportsPinchZoom);
				editor.commit();
			}
		}
        
        // This activity is not finished here, so Back from ChoosePasswordType returns to it.
        Button button = (Button) findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ChoosePasswordType.class));
			}
		});
	}

}
