/*
 * Drives the Disguise activity under Robolectric and checks four things: its volume bars and
 * vibrate boxes either change the audio settings or only show them, a held logo opens the next
 * screen after the configured delay, and preview, activate and remote-hide intents each end the
 * activity differently. Each test first writes preferences with prefs, then builds the activity
 * with start, which runs the lifecycle and idles the main looper for 500 ms. Touches are single
 * MotionEvents and time moves only through idle, so the delay checks are exact to the millisecond.
 * VibrateAudio replaces AudioManager's vibrate settings in every test through @Config.
 */
package com.dalsanex.hideitpro.disguise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.login.SplashScreen;
import com.dalsanex.hideitpro.setup.ChoosePasswordType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** SplashScreen and the newer volume-panel disguise (disguise.Disguise). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VolumeDisguiseTest.VibrateAudio.class)
public class VolumeDisguiseTest {

	/** Robolectric keeps no vibrate settings; this keeps them per type. */
	@Implements(AudioManager.class)
	public static class VibrateAudio extends ShadowAudioManager {
		/**
		 * Indexed by vibrate type, so slot 0 is the ringer type and slot 1 the notification type;
		 * both start at 0, which is VIBRATE_SETTING_OFF.
		 */
		private final int[] vibrate = new int[2];
		@Implementation
		protected int getVibrateSetting(int type) { return vibrate[type]; }
		@Implementation
		protected void setVibrateSetting(int type, int setting) { vibrate[type] = setting; }
	}

	/**
	 * Writes the four settings the disguise screens read and commits synchronously, so the
	 * activity built next already sees them; a later call overwrites them, which lets one test
	 * restart the activity with new values.
	 */
	private static void prefs(boolean setupDone, String lockType, String longPress, boolean functional) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("setupCompleted", setupDone).putString("lockType", lockType)
				.putString("longPressTime", longPress).putBoolean("functionalDisguise", functional).commit();
	}

	/**
	 * setup runs create through resume, and the 500 ms idle runs anything posted for that window
	 * before the test looks at the views.
	 */
	private static Disguise start(Intent intent) {
		Disguise d = Robolectric.buildActivity(Disguise.class, intent).setup().get();
		idle(500);
		return d;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds the event at time 0 and position 0,0 with no meta state, so calls differ only in
	 * their action.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only activities
	 * started since the previous call, or null if there are none.
	 */
	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void splashOpensVolumePanelWithWorkingBarsHintAndLongPress() {
		// Setup is not done, the lock is a pin, the press time is 1000 ms and the functional
		// disguise is on; the splash must start Disguise and finish itself.
		prefs(false, "pin", "1000", true);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(Disguise.class.getName(), open.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Disguise d = start(open);
		ArrowViewNew hint = (ArrowViewNew) d.findViewById(R.id.arrowView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(d.getString(R.string.disguise_longPressLogo), hint.getTextView().getText().toString());

		AudioManager audio = (AudioManager) d.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		((SeekBar) d.findViewById(R.id.music_seek)).setProgress(2);
		// With the functional disguise on, moving the bar to 2 sets the music stream to 2, and the
		// label shows that level over the stream maximum, for example 2/15 if the maximum is 15.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Музыка (2/" + max + ")", ((TextView) d.findViewById(R.id.music)).getText().toString());
		CheckBox ringerVibrate = (CheckBox) d.findViewById(R.id.checkBox2);
		// Starts unchecked because the shadow's ringer slot starts at off; the click must write
		// VIBRATE_SETTING_ON through the shadow.
		assertFalse(ringerVibrate.isChecked());
		ringerVibrate.performClick();
		assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));

		// before setup the long press leads to choosing a lock
		touch(d.findViewById(R.id.toLock), MotionEvent.ACTION_DOWN);
		// 1000 ms matches the longPressTime set at the top of the test, so the hold is just long
		// enough.
		idle(1000);
		assertEquals(ChoosePasswordType.class.getName(), next(d));
	}

	@Test
	public void barsOnlyShowTheVolumeWithoutFunctionalDisguise() {
		// The functional disguise is off here, so the controls must leave the audio settings
		// alone.
		prefs(true, "pin", "1000", false);
		Disguise d = start(new Intent());
		AudioManager audio = (AudioManager) d.getSystemService(Context.AUDIO_SERVICE);
		// The new progress always differs from the current level (2 if the level is 1, otherwise
		// 1), so an unchanged volume proves the bar wrote nothing.
		int before = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		((SeekBar) d.findViewById(R.id.alarm_seek)).setProgress(before == 1 ? 2 : 1);
		assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		((CheckBox) d.findViewById(R.id.checkBox1)).performClick();
		// The notification vibrate box is clicked, yet the setting must stay at its starting value
		// of off.
		assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		// setup done, no preview: no hint (the stub is still there)
		assertFalse(d.findViewById(R.id.arrowView) instanceof ArrowViewNew);
	}

	@Test
	public void longPressTimeIsTheSettingOrLongClickOrOneSecond() {
		// A 300 ms press time with a password lock, so a completed press must open PasswordLogin.
		prefs(true, "password", "300", false);
		Disguise d = start(new Intent());
		View logo = d.findViewById(R.id.toLock);
		touch(logo, MotionEvent.ACTION_DOWN);
		idle(200);
		// Lifting at 200 ms, before 300 ms, must cancel the press; the 1000 ms wait that follows
		// proves nothing starts late.
		touch(logo, MotionEvent.ACTION_UP);
		idle(1000);
		assertNull("lifted too early", next(d));
		touch(logo, MotionEvent.ACTION_DOWN);
		// A fresh press held 299 ms starts nothing; one more millisecond reaches 300 and the login
		// opens.
		idle(299);
		assertNull(next(d));
		idle(1);
		assertEquals(PasswordLogin.class.getName(), next(d));

		// A press time of "0" is tested through performLongClick, and idle(0) runs only what is
		// already due.
		prefs(true, "pin", "0", false);
		d = start(new Intent());
		d.findViewById(R.id.toLock).performLongClick();
		idle(0);
		assertEquals(PinLogin.class.getName(), next(d));

		// A setting that is not a number falls back to 1000 ms: nothing opens at 999 ms and
		// PinLogin opens at 1000 ms.
		prefs(true, "pin", "одна секунда", false);
		d = start(new Intent());
		touch(d.findViewById(R.id.toLock), MotionEvent.ACTION_DOWN);
		idle(999);
		assertNull(next(d));
		idle(1);
		assertEquals(PinLogin.class.getName(), next(d));
	}

	@Test
	public void previewClosesAndActivateReturnsOk() {
		// In preview, a 100 ms press finishes the screen without starting anything and leaves the
		// result at RESULT_CANCELED.
		prefs(true, "pin", "100", false);
		Disguise d = start(new Intent().putExtra("preview", true));
		assertTrue("hint in preview", d.findViewById(R.id.arrowView) instanceof ArrowViewNew);
		touch(d.findViewById(R.id.toLock), MotionEvent.ACTION_DOWN);
		idle(100);
		assertTrue(d.isFinishing());
		assertNull(next(d));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());

		// With activate, the press finishes with RESULT_OK and hands the component extra back
		// unchanged.
		Intent activate = new Intent().putExtra("activate", true).putExtra("component", "{a/a.B}");
		d = start(activate);
		touch(d.findViewById(R.id.toLock), MotionEvent.ACTION_DOWN);
		idle(100);
		assertTrue(d.isFinishing());
		assertNull(next(d));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("{a/a.B}", shadowOf(d).getResultIntent().getStringExtra("component"));

		// disguise turned off: preview still just closes; from remote hide the login's result is forwarded
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("showDisguise", false).commit();
		// With showDisguise off, preview finishes during start itself, without any press.
		d = start(new Intent().putExtra("preview", true));
		assertTrue(d.isFinishing());
		assertNull(next(d));
		// From remote hide, the screen stays open and starts a login marked shouldFinish; a
		// RESULT_OK from that login finishes Disguise with RESULT_OK.
		d = start(new Intent().putExtra("fromRemoteHide", true));
		assertFalse(d.isFinishing());
		Intent login = shadowOf(d).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("shouldFinish", false));
		shadowOf(d).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}
}
