/*
 * Shows a screen of volume sliders and vibrate toggles for six audio streams, and this screen is
 * also the way into the password login. onCreate picks an ad or ad-free layout. If
 * mySnippets.showDisguise() is false, it forwards to PasswordLogin and finishes. Otherwise
 * setUpViews loads each stream's current and maximum volume into a SeekBar and label, then
 * setListeners attaches this activity as the change listener and setupVibration wires the two
 * vibrate icons. A long press on toLock opens PasswordLogin once setup is completed and StartSetup
 * before that, while slider moves write straight to AudioManager.
 */
package com.dalsanex.hideitpro.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.util.mySnippets;

public class Disguise extends Activity implements SeekBar.OnSeekBarChangeListener{
	mySnippets mSnippets;
	Toast t;
	AudioManager audio;
	TextView voice, system, ringer, notification, music, alarm;
	ImageView notif_vibrate, ringer_vibrate;
	/**
	 * Stream maxima are read once in setUpViews and reused by onProgressChanged to build the
	 * "progress/max" labels.
	 */
	int max_voice, max_system, max_ringer, max_notification, max_music, max_alarm;
	SeekBar voice_seek, system_seek, ringer_seek, notification_seek, music_seek, alarm_seek;
	Resources r;
	/**
	 * Set by the first back press; nothing in this class clears it, so any later back press
	 * finishes the activity.
	 */
	boolean back = false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mSnippets = new mySnippets(this);
		r = getResources();
		if(mSnippets.showAds()){
			setContentView(R.layout.disguise);
			// Any Error or Exception from the ad view, including a failed cast, is ignored so the
			// screen still opens.
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Error | Exception e){}
		}
		else setContentView(R.layout.disguise_adfree);
		// finish does not stop the rest of onCreate; the else branch is what keeps the audio views
		// from being set up when forwarding to PasswordLogin.
		if(!mSnippets.showDisguise()){
			startActivity(new Intent(this, PasswordLogin.class));
			finish();
		}else{
			audio = (AudioManager) getSystemService(AUDIO_SERVICE);
			setUpViews();
			// The help image shows only while the DISGUISE_FIRST_RUN switch reads true, and the
			// switch is set to false right away, so it appears on one launch.
			if(mSnippets.switchers(mySnippets.DISGUISE_FIRST_RUN)){
				ImageView idiot_help = (ImageView) findViewById(R.id.idiot_help);
				idiot_help.setImageResource(R.drawable.idiot_help);
				idiot_help.setVisibility(View.VISIBLE);
				mSnippets.switchers(mySnippets.DISGUISE_FIRST_RUN, false);
			}
			// Runs only in the disguise branch: when isFirstRunAfterUpdate reports true, moveData
			// is called first and setUpdateCode after it.
			if(mSnippets.isFirstRunAfterUpdate()){ 
				mSnippets.moveData();
				mSnippets.setUpdateCode();
			}
		}
	}
	// All keys are consumed; back has to be pressed twice to leave
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:
			if(back){
				finish();
			} else {
				back = true;
				showToast(r.getString(R.string.disguise_back));	
			}
			break;
		}
		return true;
	}
	/**
	 * Same single reused Toast as in other screens: cancelling before setText and show replaces
	 * the current message rather than stacking toasts.
	 */
	private void showToast(String text){
		if(t==null){t = Toast.makeText(this, text, Toast.LENGTH_SHORT);}
		t.cancel();
		t.setText(text);
		t.show();
	}
	@Override
	public void onResume(){
		super.onResume();	
	}
	/**
	 * Only VIBRATE_SETTING_OFF and VIBRATE_SETTING_ON are handled; for any other setting the icon
	 * keeps its layout image and a tap changes nothing. Each tap reads the current setting again
	 * rather than relying on the icon, then flips the setting and swaps the image.
	 */
	private void setupVibration(){
		notif_vibrate = (ImageView) findViewById(R.id.ImageView01);
		ringer_vibrate = (ImageView) findViewById(R.id.ImageView02);
		switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)){
		case AudioManager.VIBRATE_SETTING_OFF:notif_vibrate.setImageResource(R.drawable. vib_off); break;
		case AudioManager.VIBRATE_SETTING_ON : notif_vibrate.setImageResource(R.drawable. vib_on); break;
		}
		switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)){
		case AudioManager.VIBRATE_SETTING_OFF:ringer_vibrate.setImageResource(R.drawable. vib_off); break;
		case AudioManager.VIBRATE_SETTING_ON:ringer_vibrate.setImageResource(R.drawable. vib_on); break;
		}
		notif_vibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)){
				case AudioManager.VIBRATE_SETTING_OFF:
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ON);
					notif_vibrate.setImageResource(R.drawable.vib_on);
					break;
				case AudioManager.VIBRATE_SETTING_ON: 
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_OFF);
					notif_vibrate.setImageResource(R.drawable.vib_off);
					break;
				}
			}
		});
		ringer_vibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)){
				case AudioManager.VIBRATE_SETTING_OFF: 
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_ON);
					ringer_vibrate.setImageResource(R.drawable.vib_on);
					break;
				case AudioManager.VIBRATE_SETTING_ON: 
					audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_OFF);
					ringer_vibrate.setImageResource(R.drawable.vib_off);
					break;
				}
			}
		});
	} 
	private void setUpViews(){
		Button toLock = (Button) findViewById(R.id.toLock);
		// Returning false leaves the long press unconsumed, so normal click handling can still
		// follow it.
		toLock.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mSnippets.isSetupCompleted())startActivity(new Intent(getApplicationContext(), PasswordLogin.class));
				else startActivity(new Intent(getApplicationContext(), StartSetup.class));
				return false;
			}
		});
		// Each of the six blocks reads one stream's current and maximum volume; for example, a
		// current of 3 and a maximum of 7 give the label text followed by " (3/7)". Progress is
		// set before setListeners runs, so these initial values fire no onProgressChanged and
		// write no volume at startup.
		int current_alarm = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		max_alarm = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarm_seek = (SeekBar) findViewById(R.id.alarm_seek);
		alarm_seek.setMax(max_alarm);
		alarm_seek.setProgress(current_alarm);
		alarm = (TextView) findViewById(R.id.alarm);
		alarm.setText(r.getString(R.string.alarm_volume)+" ("+current_alarm+"/"+max_alarm+")");
		// Only the alarm bar is marked not clickable; it still gets the same change listener as
		// the other five.
		alarm_seek.setClickable(false);

		int current_music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		max_music = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		music_seek = (SeekBar) findViewById(R.id.music_seek);
		music_seek.setMax(max_music);
		music_seek.setProgress(current_music);
		music = (TextView) findViewById(R.id.music);
		music.setText(r.getString(R.string.music_volume)+" ("+current_music+"/"+max_music+")");

		int current_notification = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		max_notification = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		notification_seek = (SeekBar) findViewById(R.id.notification_seek);
		notification_seek.setMax(max_notification);
		notification_seek.setProgress(current_notification);
		notification = (TextView) findViewById(R.id.notification);
		notification.setText(r.getString(R.string.notification_volume)+" ("+current_notification+"/"+max_notification+")");

		int current_ringer = audio.getStreamVolume(AudioManager.STREAM_RING);
		max_ringer = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		ringer_seek = (SeekBar) findViewById(R.id.ringer_seek);
		ringer_seek.setMax(max_ringer);
		ringer_seek.setProgress(current_ringer);
		ringer = (TextView) findViewById(R.id.ringer);
		ringer.setText(r.getString(R.string.ringer_volume)+" ("+current_ringer+"/"+max_ringer+")");

		int current_system = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		max_system = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		system_seek = (SeekBar) findViewById(R.id.system_seek);
		system_seek.setMax(max_system);
		system_seek.setProgress(current_system);
		system = (TextView) findViewById(R.id.system);
		system.setText(r.getString(R.string.system_volume)+" ("+current_system+"/"+max_system+")");

		int current_voice = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		max_voice = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		voice_seek = (SeekBar) findViewById(R.id.voice_seek);
		voice_seek.setMax(max_voice);
		voice_seek.setProgress(current_voice);
		voice = (TextView) findViewById(R.id.voice);
		voice.setText(r.getString(R.string.voice_volume)+" ("+current_voice+"/"+max_voice+")");
		// Must come after all six bars are looked up, since setListeners uses each of them.
		setListeners();
	}
	/**
	 * This activity is the one listener for all six bars; onProgressChanged tells them apart by
	 * view id.
	 */
	private void setListeners(){
		voice_seek.setOnSeekBarChangeListener(this);
		system_seek.setOnSeekBarChangeListener(this);
		ringer_seek.setOnSeekBarChangeListener(this);
		notification_seek.setOnSeekBarChangeListener(this);
		music_seek.setOnSeekBarChangeListener(this);
		alarm_seek.setOnSeekBarChangeListener(this);
		setupVibration();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch(seekBar.getId()){
		case R.id.alarm_seek:
			audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
			alarm.setText(r.getString(R.string.alarm_volume)+" ("+progress+"/"+max_alarm+")");
			break;
		case R.id.music_seek:
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			music.setText(r.getString(R.string.music_volume)+" ("+progress+"/"+max_music+")");
			break;
		case R.id.notification_seek:
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
			notification.setText(r.getString(R.string.notification_volume)+" ("+progress+"/"+max_notification+")");
			break;
		case R.id.ringer_seek:
			audio.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			ringer.setText(r.getString(R.string.ringer_volume)+" ("+progress+"/"+max_ringer+")");
			break;
		case R.id.system_seek:
			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
			system.setText(r.getString(R.string.system_volume)+" ("+progress+"/"+max_system+")");
			break;
		case R.id.voice_seek:
			audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
			voice.setText(r.getString(R.string.voice_volume)+" ("+progress+"/"+max_voice+")");
			break;
		}
	}
	/**
	 * Nothing is needed at drag start or end, because every step is applied in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onPause(){
		super.onPause();
		// t stays null until a toast has been shown; the catch covers that case.
		try{ t.cancel(); }catch(Exception e){}
	}
}
