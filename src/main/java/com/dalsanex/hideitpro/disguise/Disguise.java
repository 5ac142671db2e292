/*
 * A volume-control screen that also gates the login: a long press on the toLock button leads to
 * the PIN or password login, or to ChoosePasswordType before setup is done. onCreate either skips
 * the screen when the disguise is turned off, or wires the long press and, 500 ms later, inflates
 * six volume bars filled from AudioManager. The bars change real stream volumes and vibrate
 * settings only when the functional-disguise preference is on. The preview and activate extras
 * make leaving just close the screen. The fromRemoteHide extra makes it wait for the login's
 * result and hand it to its own caller.
 */
package com.dalsanex.hideitpro.disguise;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.ChoosePasswordType;
import com.dalsanex.hideitpro.objects.SingleTon;
import com.dalsanex.util.LongPressListener;
import com.dalsanex.util.NoTitleLogoutActivity;

public class Disguise extends NoTitleLogoutActivity implements SeekBar.OnSeekBarChangeListener{

	private AudioManager audio;
	private SeekBar ringer_seek,notification_seek, voice_seek, system_seek,alarm_seek,music_seek;
	private TextView ringer,notification,voice,system,alarm,music;
	private int max_alarm,max_music,max_voice,max_system,max_ringer,max_notification;
	private View dummy;
	boolean isPreview;//here to indicate whether the disguise is in preview mode from the settings
	boolean isActivate;//for when the disguise is being activated from settings
	private CheckBox notif_vibrate,ringer_vibrate;
	/**
	 * Request code for the login started on remote hide; JokeOfTheDay uses the same value, and
	 * onActivityResult here matches on it.
	 */
	public static final int REMOTE_HIDE = 11;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.disguise_new);
		// Stores the sms extra, false when absent, in the shared SingleTon flag on every launch,
		// whether or not the disguise is shown.
		SingleTon.isSMS = getIntent().getBooleanExtra("sms", false);
		// With the disguise turned off, the user is sent straight on and this activity closes
		// without showing; from remote hide it stays until onActivityResult forwards the login.
		if(!prefs.showDisguise()){
			isPreview = getIntent().getBooleanExtra("preview", false);
			isActivate = getIntent().getBooleanExtra("activate", false);
			// Both flags must be read before this call, since goPastDisguise decides between
			// finishing and launching a login from them.
			goPastDisguise();
			if(!getIntent().getBooleanExtra("fromRemoteHide", false)) finish();
		}
		else{
			ImageButton toLock = (ImageButton)findViewById(R.id.toLock);
			final Handler handler = new Handler();
			try{
				// A non-numeric value makes parseInt throw, which lands in the catch below and
				// falls back to a hold of 1000.
				final Integer longPressTime = Integer.parseInt(prefs.getLongPressTime());
				if(longPressTime>0){//require holding for the configured time before going to lock
					toLock.setOnTouchListener(new LongPressListener(longPressTime, goPastDisguise));
				}
				else toLock.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						handler.post(goPastDisguise);
						return false;
					}
				});
			}
			catch(Exception e){
				toLock.setOnTouchListener(new LongPressListener(1000, goPastDisguise));
			}
			Bundle b = getIntent().getExtras();
			if(b != null){
				isPreview = b.getBoolean("preview", false);
				isActivate = b.getBoolean("activate", false);
			}
			// The long-press hint is shown until setup is complete, and whenever the screen is
			// being previewed or activated from settings.
			if(!prefs.isSetupCompleted()||isPreview||isActivate){//show the long press hint
				View v = ((ViewStub)findViewById(R.id.arrowView)).inflate();
				ArrowViewNew ar = (ArrowViewNew)v.findViewById(R.id.arrowView);
				ar.getTextView().setText(getString(R.string.disguise_longPressLogo));
				ar.setCornerRadius(0);
				ar.setArrowPosition(ArrowViewNew.ARROW_CENTER);
				ar.setVisibility(View.VISIBLE);
			}
			// The bars are built half a second later on the main thread, so onCreate returns and
			// the layout appears before the audio queries and stub inflation run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setUpViews();
				}
			}, 500);
		}
	}


	/**
	 * With only preview set, the screen closes without setting a result here. When leaving for a
	 * login, lock type "pin" picks PinLogin and any other value picks PasswordLogin.
	 */
	private void goPastDisguise(){
		//tell whoever opened the disguise activity that it was forcefully activated
		if(isActivate) setResult(RESULT_OK,getIntent());
		if(isPreview||isActivate) finish();//for when user is previewing this disguise from settings
		else{
			//else, force go to login		
			Class<?> goTo;
			if(prefs.getLockType().equals("pin")) goTo = PinLogin.class;
			else goTo = PasswordLogin.class;
			// On remote hide the login is started for a result with shouldFinish set, and
			// onActivityResult then passes its result code on and closes this screen. Otherwise
			// the login is started plainly and this method does not finish the screen.
			if(getIntent().getBooleanExtra("fromRemoteHide", false)){
				//called by remote hide: the login should finish itself and report back
				Intent i = new Intent(this,goTo);
				i.putExtra("shouldFinish", true);
				startActivityForResult(i, REMOTE_HIDE);
			}
			else{
				Intent i = new Intent(this,goTo);
				startActivity(i);
			}
		}
	}
	/**
	 * Runnable used by both lock-button listeners: once setup is complete it follows the
	 * goPastDisguise method above, else it opens ChoosePasswordType and leaves this screen open.
	 */
	private Runnable goPastDisguise = new Runnable(){
		@Override
		public void run() {
			if(prefs.isSetupCompleted())goPastDisguise();
			else startActivity(new Intent(Disguise.this, ChoosePasswordType.class));
		}
	};

	private void setupVibration(){
		notif_vibrate = (CheckBox)dummy.findViewById(R.id.checkBox1);
		ringer_vibrate = (CheckBox)dummy.findViewById(R.id.checkBox2);
		// getVibrateSetting can also report VIBRATE_SETTING_ONLY_SILENT, which matches neither
		// case and leaves the box in its layout default.
		switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)){
		case AudioManager.VIBRATE_SETTING_OFF: notif_vibrate.setChecked(false);break;
		case AudioManager.VIBRATE_SETTING_ON: notif_vibrate.setChecked(true);break;
		}
		switch(audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)){
		case AudioManager.VIBRATE_SETTING_OFF: ringer_vibrate.setChecked(false);break;
		case AudioManager.VIBRATE_SETTING_ON: ringer_vibrate.setChecked(true);break;
		}
		// Listeners are attached after the boxes are set, so the initial setChecked calls do not
		// write the setting back.
		notif_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				else audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}
		});
		ringer_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				else audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			}
		});
	}

	private void setUpViews(){
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// dummy holds the inflated stub, and every bar, label and checkbox is looked up under it,
		// so this must run before setListeners and setupVibration.
		dummy = ((ViewStub)findViewById(R.id.viewStub1)).inflate();				
		int current_alarm = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		max_alarm =  audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarm_seek = (SeekBar)dummy.findViewById(R.id.alarm_seek);
		alarm_seek.setMax(max_alarm);
		alarm_seek.setProgress(current_alarm);		
		alarm = (TextView)dummy.findViewById(R.id.alarm);				
		// The label is the stream name followed by current/max, e.g. "(5/7)" for volume 5 of 7;
		// onProgressChanged rewrites it the same way.
		alarm.setText( r.getString(R.string.disguise_alarm_volume)+" ("+current_alarm+"/"+max_alarm+")");
		alarm_seek.setClickable(false);

		int current_music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		max_music =  audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		music_seek = (SeekBar)dummy.findViewById(R.id.music_seek);
		music_seek.setMax(max_music);
		music_seek.setProgress(current_music);		
		music = (TextView)dummy.findViewById(R.id.music);
		music.setText( r.getString(R.string.disguise_music_volume)+" ("+current_music+"/"+max_music+")");

		int current_notification = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		max_notification =  audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		notification_seek = (SeekBar)dummy.findViewById(R.id.notification_seek);
		notification_seek.setMax(max_notification);
		notification_seek.setProgress(current_notification);		
		notification = (TextView)dummy.findViewById(R.id.notification);
		notification.setText( r.getString(R.string.disguise_notification_volume)+" ("+current_notification+"/"+max_notification+")");

		int current_ringer = audio.getStreamVolume(AudioManager.STREAM_RING);
		max_ringer =  audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		ringer_seek = (SeekBar)dummy.findViewById(R.id.ringer_seek);
		ringer_seek.setMax(max_ringer);
		ringer_seek.setProgress(current_ringer);		
		ringer = (TextView)dummy.findViewById(R.id.ringer);
		ringer.setText( r.getString(R.string.disguise_ringer_volume)+" ("+current_ringer+"/"+max_ringer+")");

		int current_system = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		max_system =  audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		system_seek = (SeekBar)dummy.findViewById(R.id.system_seek);
		system_seek.setMax(max_system);
		system_seek.setProgress(current_system);		
		system = (TextView)dummy.findViewById(R.id.system);
		system.setText( r.getString(R.string.disguise_system_volume)+" ("+current_system+"/"+max_system+")");

		int current_voice = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		max_voice =  audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		voice_seek = (SeekBar)dummy.findViewById(R.id.voice_seek);
		voice_seek.setMax(max_voice);
		voice_seek.setProgress(current_voice);		
		voice = (TextView)dummy.findViewById(R.id.voice);
		voice.setText( r.getString(R.string.disguise_voice_volume)+" ("+current_voice+"/"+max_voice+")");

		// Listeners are attached only after every bar has its max and progress, so setting the
		// initial values does not call setStreamVolume. Without the preference, a dragged bar
		// moves but changes neither the volume nor its label.
		if(prefs.functionalDisguise()) setListeners();//if the option to enable functional disguise is on
	}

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

		// Dispatches on the bar's view id. Each case writes the new level to the matching stream
		// with flags 0, so no volume panel is shown and no sound is played, then redraws the label
		// with the stored max. fromUser is ignored.
		switch(seekBar.getId()){
		case R.id.alarm_seek:
			audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
			alarm.setText( r.getString(R.string.disguise_alarm_volume)+" ("+progress+"/"+max_alarm+")");
			break;
		case R.id.music_seek:
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			music.setText( r.getString(R.string.disguise_music_volume)+" ("+progress+"/"+max_music+")");
			break;
		case R.id.notification_seek:
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
			notification.setText( r.getString(R.string.disguise_notification_volume)+" ("+progress+"/"+max_notification+")");
			break;
		case R.id.ringer_seek:
			audio.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			ringer.setText( r.getString(R.string.disguise_ringer_volume)+" ("+progress+"/"+max_ringer+")");
			break;
		case R.id.system_seek:
			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
			system.setText( r.getString(R.string.disguise_system_volume)+" ("+progress+"/"+max_system+")");
			break;
		case R.id.voice_seek:
			audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
			voice.setText( r.getString(R.string.disguise_voice_volume)+" ("+progress+"/"+max_voice+")");
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only the remote-hide login result is handled: its result code is passed to this
		// activity's caller, without the data intent, and this screen closes.
		if(requestCode == REMOTE_HIDE){
			setResult(resultCode);
			finish();
		}
	}
}
