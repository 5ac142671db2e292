/*
 * Drives the first-run flow under Robolectric against mounted external storage. Each activity is
 * built directly, and the intent it would start is checked instead of being followed, so every
 * later screen is built by hand with Robolectric.buildActivity. The dialog helpers always act on
 * the most recently shown AlertDialog, so type and press only make sense right after the click
 * that opened the dialog. The long test puts an old vault on the card, runs setup through PIN
 * choice and migration, checks the moved files and the stored preferences, then logs in with the
 * chosen PIN.
 */
package com.dalsanex.hideitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalsanex.hideitpro.login.Disguise;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.ChoosePasswordType;
import com.dalsanex.hideitpro.setup.MakeChanges;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First setup: StartSetup -> ChoosePasswordType -> MakeChanges -> login.Disguise, then login. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * External storage root, read again before every test once the state is set to mounted.
	 */
	File sd;

	@Before
	public void mount() {
		// Runs before every test; withoutStorageOnlyToast later overrides the state to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * Returns null when no dialog has been shown yet, and the callers then fail on their first
	 * method call.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The latest dialog must contain an editText1 view, or findViewById returns null and setText
	 * throws.
	 */
	static void type(String text) {
		((EditText) dialog().findViewById(R.id.editText1)).setText(text);
	}

	/**
	 * Idling the main looper after the click runs the work it posted, such as the next dialog or a
	 * toast, before the test looks for it.
	 */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSetupIsTheOneLauncherEntry() {
		// This is the query a home screen makes: ACTION_MAIN with CATEGORY_LAUNCHER, limited to
		// this package.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// A second activity with a launcher filter would make the count 2 and fail here.
		assertEquals(1, found.size());
		assertEquals(StartSetup.class.getName(), found.get(0).activityInfo.name);
	}

	@Test
	public void withoutStorageOnlyToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// setup() runs create, start and resume, so a toast raised in any of them is already
		// recorded.
		Robolectric.buildActivity(StartSetup.class).setup();
		assertEquals("Карта памяти не подключена", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setupThenLoginWithChosenPin() throws Exception {
		// an old vault with a picture and a text file, moved in with swapped extensions
		File old = new File(sd, ".myVault/Картинки/Старое");
		// Empty files are enough, because only names and locations are checked after the
		// migration.
		old.mkdirs();
		new FileOutputStream(new File(old, "a.jpg")).close();
		new FileOutputStream(new File(old, "notes.txt")).close();

		StartSetup start = Robolectric.buildActivity(StartSetup.class).setup().get();
		start.findViewById(R.id.Button01).performClick();
		// getNextStartedActivity only reports the intent; ChoosePasswordType is built separately
		// on the next line.
		assertEquals(ChoosePasswordType.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		ChoosePasswordType choose = Robolectric.buildActivity(ChoosePasswordType.class).setup().get();
		choose.findViewById(R.id.Button01).performClick();
		type("12a4");
		press(DialogInterface.BUTTON_POSITIVE);
		// The non-digit PIN is refused with a toast, so the dialog has to be reopened with the
		// button before the valid PIN is typed.
		assertEquals("PIN-код должен состоять только из цифр", ShadowToast.getTextOfLatestToast());
		choose.findViewById(R.id.Button01).performClick();
		type("1234");
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE); // success -> recovery e-mail
		type("me@example.org");
		press(DialogInterface.BUTTON_POSITIVE);
		// A second press after the e-mail is needed before MakeChanges is started.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MakeChanges.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		// mySnippets reads the same preferences ChoosePasswordType wrote, so the e-mail entered
		// above is visible here.
		mySnippets prefs = new mySnippets(choose);
		assertEquals("me@example.org", prefs.getRecoveryEmail());

		MakeChanges make = Robolectric.buildActivity(MakeChanges.class).setup().get();
		// MakeChanges finishes on its own once its work is done; the loop polls up to 200 times 50
		// ms, about 10 s, and then the looper is idled to run the callbacks it posted.
		for (int i = 0; i < 200 && !make.isFinishing(); i++) Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		File vault = new File(sd, "ProgramData/Android/Language/.fr");
		assertTrue(new File(vault, "Картинки/Общее").isDirectory());
		assertTrue(new File(vault, "Видео/Общее").isDirectory());
		assertTrue(new File(vault, "Музыка/Общее").isDirectory());
		// The picture arrives as a.bin, while notes.txt keeps its name, so only the picture's
		// extension is changed by the move.
		assertTrue(new File(vault, "Картинки/Старое/a.bin").exists());
		assertTrue(new File(vault, "Картинки/Старое/notes.txt").exists());
		// The old root is gone once its content has moved.
		assertFalse(new File(sd, ".myVault").exists());
		assertEquals(Disguise.class.getName(), shadowOf(make).getNextStartedActivity().getComponent().getClassName());

		// the disguise's first run after the update must not undo the setup
		Robolectric.buildActivity(Disguise.class).setup();
		assertTrue(prefs.isSetupCompleted());
		// With the setup flag set, a new StartSetup forwards straight to Disguise.
		Activity again = Robolectric.buildActivity(StartSetup.class).setup().get();
		assertEquals(Disguise.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		PinLogin pin = Robolectric.buildActivity(PinLogin.class).setup().get();
		// Clicks four keypad buttons in order, which must enter the PIN chosen above for Vault to
		// be started.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 }) pin.findViewById(id).performClick();
		Intent next = shadowOf(pin).getNextStartedActivity();
		// Stays null if the entered PIN is not accepted.
		assertNotNull(next);
		assertEquals(Vault.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void setupIsSkippedOnlyWithVaultAndFlag() {
		// The vault folder alone does not skip setup, as the first build shows; the preference
		// flag is also needed.
		new File(sd, "ProgramData/Android/Language/.fr").mkdirs();
		StartSetup first = Robolectric.buildActivity(StartSetup.class).setup().get();
		assertFalse(first.isFinishing());
		// commit() writes synchronously, so the second build already reads the flag.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("setupCompleted", true).commit();
		StartSetup second = Robolectric.buildActivity(StartSetup.class).setup().get();
		assertTrue(second.isFinishing());
	}
}
