/*
 * Exercises the login screens on Robolectric: the Disguise volume panel that leads to the lock,
 * PasswordLogin and PinLogin. Each test sets preferences through mySnippets, builds an activity
 * and clicks its views. It then reads the next started activity, toasts, dialogs and results from
 * the shadows. completeSetup must run before a login is expected to open the Vault rather than
 * StartSetup. The last test sends the app's HTTP through a local stub recovery server to see the
 * PIN arrive by mail.
 */
package com.dalsanex.hideitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.hideitpro.login.Disguise;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.stubs.RecoveryServer;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The volume-panel disguise, PasswordLogin and PinLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Uses the application's preferences, so values set here are the ones the screens under test
	 * read.
	 */
	mySnippets prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = new mySnippets(RuntimeEnvironment.getApplication());
	}

	/**
	 * Creates the vault folder first, then records setup as done with its path; without this the
	 * screens send the user to StartSetup.
	 */
	void completeSetup() {
		File vault = new File(Environment.getExternalStorageDirectory(), mySnippets.vaultLoc);
		vault.mkdirs();
		prefs.completeSetup(vault.getAbsolutePath());
	}

	/**
	 * Gives the class name of the next started activity, or null; Robolectric removes the intent
	 * it returns, so each call sees the one after it.
	 */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void disguiseBarsTogglesHelpAndBack() {
		Disguise d = Robolectric.buildActivity(Disguise.class).setup().get();
		assertNotNull(d.findViewById(R.id.ad));
		// With fresh prefs the ad view exists and the help overlay is shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.idiot_help).getVisibility());
		AudioManager audio = (AudioManager) d.getSystemService(Activity.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		TextView music = (TextView) d.findViewById(R.id.music);
		assertEquals("Музыка (" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + max + ")", music.getText().toString());
		((SeekBar) d.findViewById(R.id.music_seek)).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Музыка (3/" + max + ")", music.getText().toString());

		ImageView vibrate = (ImageView) d.findViewById(R.id.ImageView02);
		// getCreatedFromResId tells which drawable resource is shown, so the click must swap
		// vib_on and vib_off, whichever one it started on.
		int before = shadowOf(vibrate.getDrawable()).getCreatedFromResId();
		vibrate.performClick();
		assertEquals(before == R.drawable.vib_on ? R.drawable.vib_off : R.drawable.vib_on, shadowOf(vibrate.getDrawable()).getCreatedFromResId());

		// A long press on the logo opens StartSetup until setup is complete, and PasswordLogin
		// after that.
		d.findViewById(R.id.toLock).performLongClick();
		assertEquals(StartSetup.class.getName(), next(d));
		completeSetup();
		d.findViewById(R.id.toLock).performLongClick();
		assertEquals(PasswordLogin.class.getName(), next(d));

		// The first back only warns with a toast; a second back finishes the activity.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(d.isFinishing());
		assertEquals("Нажмите «Назад» ещё раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(d.isFinishing());

		// the help overlay shows once; without ads the ad-free layout is used
		prefs.showAds(false);
		Disguise again = Robolectric.buildActivity(Disguise.class).setup().get();
		assertNull(again.findViewById(R.id.ad));
		assertEquals(View.GONE, again.findViewById(R.id.idiot_help).getVisibility());
	}

	@Test
	public void passwordLoginCodes() {
		completeSetup();
		// With lock type pin, PasswordLogin hands over to PinLogin as soon as it starts.
		prefs.setLockType("pin");
		PasswordLogin handOver = Robolectric.buildActivity(PasswordLogin.class).setup().get();
		assertEquals(PinLogin.class.getName(), next(handOver));

		prefs.setLockType("password");
		prefs.setPassword("secret");
		PasswordLogin login = Robolectric.buildActivity(PasswordLogin.class).setup().get();
		EditText input = (EditText) login.findViewById(R.id.login_input);
		input.setText("wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong code only shows a toast; nothing is started.
		assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
		assertNull(next(login));
		// 2222, which is not the password, still opens the Vault, but with isCaught set.
		input.setText("2222");
		login.findViewById(R.id.login).performClick();
		Intent caught = shadowOf(login).getNextStartedActivity();
		assertEquals(Vault.class.getName(), caught.getComponent().getClassName());
		assertTrue(caught.getBooleanExtra("isCaught", false));

		// The correct password opens the Vault with isCaught false.
		PasswordLogin ok = Robolectric.buildActivity(PasswordLogin.class).setup().get();
		((EditText) ok.findViewById(R.id.login_input)).setText("secret");
		ok.findViewById(R.id.login).performClick();
		Intent vault = shadowOf(ok).getNextStartedActivity();
		assertFalse(vault.getBooleanExtra("isCaught", false));
	}

	@Test
	public void passwordLoginWithoutSetupOpensSetup() {
		// create() alone is enough: without setup, the screen forwards to StartSetup while it is
		// being created.
		PasswordLogin login = Robolectric.buildActivity(PasswordLogin.class).create().get();
		assertEquals(StartSetup.class.getName(), next(login));
	}

	@Test
	public void pinLoginKeypadEscapeAndShouldFinish() {
		completeSetup();
		prefs.setPin("42");
		PinLogin pin = Robolectric.buildActivity(PinLogin.class).setup().get();
		// Worked entry: 2 then delete leaves nothing, and four more 2s give 2222, which is not the
		// PIN 42 and opens the Vault as caught.
		pin.findViewById(R.id.button2).performClick();
		pin.findViewById(R.id.button10).performClick(); // delete
		for (int i = 0; i < 4; i++) pin.findViewById(R.id.button2).performClick();
		Intent caught = shadowOf(pin).getNextStartedActivity();
		assertTrue(caught.getBooleanExtra("isCaught", false));

		// shouldFinish makes a correct PIN, 4 then 2, end the screen with RESULT_OK instead of
		// starting the Vault.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinLogin.class).putExtra("shouldFinish", true);
		PinLogin finishing = Robolectric.buildActivity(PinLogin.class, intent).setup().get();
		finishing.findViewById(R.id.button4).performClick();
		finishing.findViewById(R.id.button2).performClick();
		assertTrue(finishing.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(finishing).getResultCode());
		assertNull(shadowOf(finishing).getNextStartedActivity());
	}

	@Test
	public void forgotPinSendsItThroughRecoveryServer() throws Exception {
		completeSetup();
		prefs.setPin("5555");
		PinLogin noMail = Robolectric.buildActivity(PinLogin.class).setup().get();
		// With no recovery email saved, the forgot button only offers to write to the developer.
		noMail.findViewById(R.id.button11).performClick();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Написать разработчику", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		File outbox = File.createTempFile("outbox", ".txt");
		RecoveryServer server = new RecoveryServer(outbox);
		// The stub records what it receives in outbox. The http.proxyHost and http.proxyPort
		// properties make HttpURLConnection send plain HTTP requests through it, so the app's
		// request reaches it without a network.
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			prefs.setRecoveryEmail("me@example.org");
			PinLogin pin = Robolectric.buildActivity(PinLogin.class).setup().get();
			pin.findViewById(R.id.button11).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Polls every 50 ms while the outbox is still empty, running the main looper between
			// checks so posted results are applied.
			for (int i = 0; i < 100 && !outbox.exists() || outbox.length() == 0; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
			assertTrue(mail.contains("me@example.org"));
			assertTrue(mail.contains("5555"));
		} finally {
			// Clearing the proxy properties keeps later tests from sending HTTP to a stopped
			// server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}
}
