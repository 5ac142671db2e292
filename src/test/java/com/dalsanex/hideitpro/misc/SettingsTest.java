/*
 * Robolectric tests that drive the Settings preference screen the way a user would. Each test
 * starts the activity, clicks a preference by its key, then works the dialog or intent that
 * follows and checks what the screen wrote to the default shared preferences. The helpers build on
 * one another: enter uses click to open an entry dialog and then reads the answer dialog, and
 * chosen unwraps the intent inside a chooser. Tests that need a lock type or stored passwords
 * commit them before start, so the screen finds them when it is built.
 */
package com.dalsanex.hideitpro.misc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.util.mySnippets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same default preference store the screen writes to, so a test can seed values before
	 * start and read results after.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * setup() runs the activity through create, start and resume; idling the main looper then runs
	 * whatever the screen posted, so preferences are in their final state before any assertion.
	 */
	private Settings start() {
		Settings a = Robolectric.buildActivity(Settings.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/**
	 * Walks the adapter positions and clicks the first Preference whose key matches; items that
	 * are not Preferences are skipped. If no key matches, fail() stops the test instead of letting
	 * it pass without a click.
	 */
	private void click(Settings a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// The view is null because only the position and id reach the screen's click
				// handling; the idle afterwards lets the dialog or started activity appear.
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	/** Types text into the entry dialog of key, presses "Изменить" and returns the answer shown. */
	private String enter(Settings a, String key, String text) {
		click(a, key);
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) entry.findViewById(R.id.editText1)).setText(text);
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		// The answer must be a new dialog: if saving showed nothing, the latest dialog would still
		// be the entry and its text would be read as the answer.
		assertTrue(answer != entry);
		return shadowOf(answer).getMessage().toString();
	}

	/**
	 * The screen wraps its outgoing intent in a chooser, so this checks the chooser action and
	 * returns the inner intent from EXTRA_INTENT.
	 */
	private Intent chosen(Settings a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void switchingTheLockTypeEnablesItsEntries() {
		Settings a = start();
		// With the default lock type, the two PIN entries start enabled and the two password
		// entries start disabled.
		assertTrue(a.findPreference("pin").isEnabled() && a.findPreference("escapePin").isEnabled());
		assertFalse(a.findPreference("password").isEnabled() || a.findPreference("escapePassword").isEnabled());
		click(a, "lockType");
		// Item 1 of the lock-type list is the one stored as "password", and choosing it swaps
		// which pair of entries is enabled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(getMainLooper()).idle();
		assertEquals("password", prefs.getString("lockType", null));
		assertTrue(a.findPreference("password").isEnabled() && a.findPreference("escapePassword").isEnabled());
		assertFalse(a.findPreference("pin").isEnabled() || a.findPreference("escapePin").isEnabled());
	}

	@Test
	public void changesThePinAndTheEscapePin() {
		Settings a = start();
		// The success answer ends with the new PIN after a blank line.
		assertEquals("Ваш пин-код успешно изменен на \n\n1234", enter(a, "pin", "1234"));
		assertEquals("Ваш спасательный пин-код успешно изменен на \n\n99", enter(a, "escapePin", "99"));
		assertEquals("1234", prefs.getString("pin", null));
		assertEquals("99", prefs.getString("escapePin", null));
	}

	@Test
	public void pinsThatClashOrAreNotNumbersAreRefused() {
		Settings a = start();
		// the real PIN may not begin with the escape PIN (2222), nor the escape PIN begin the PIN (8888)
		assertTrue(enter(a, "pin", "22225").startsWith("Ваш пин-код совпадает со спасательным пин-кодом"));
		assertTrue(enter(a, "escapePin", "88").startsWith("Ваш спасательный пин-код совпадает с нынешним пин-кодом"));
		// A PIN containing letters is refused, and the answer quotes the current PIN 8888, which
		// shows it was kept.
		assertTrue(enter(a, "pin", "12ab").contains("8888"));
		// An empty escape PIN gets the digits-only refusal rather than a save.
		assertTrue(enter(a, "escapePin", "").startsWith("Пин-код может состоять только из цифр"));
		// After all four refusals, both stored values are still the defaults, read back through
		// mySnippets.
		assertEquals("8888", new mySnippets(a).getPin());
		assertEquals("2222", new mySnippets(a).getEscapePin());
	}

	@Test
	public void passwordSavesSayWhichPasswordChanged() {
		prefs.edit().putString("lockType", "password").commit();
		Settings a = start();
		// The entered " secret " is saved as "secret", so the surrounding spaces are trimmed
		// before storing and before the answer is built.
		assertEquals("Ваш пароль успешно изменен на \n\nsecret", enter(a, "password", " secret "));
		assertEquals("Ваш спасательный пароль успешно изменен на \n\nxyz", enter(a, "escapePassword", "xyz"));
		assertEquals("secret", prefs.getString("password", null));
		assertEquals("xyz", prefs.getString("escapePassword", null));
	}

	@Test
	public void passwordsThatClashAreRefused() {
		// Seeded so that "xyz1" begins with the escape password and "sec" begins the password;
		// both entries clash, and neither stored value changes.
		prefs.edit().putString("lockType", "password").putString("password", "secret").putString("escapePassword", "xyz").commit();
		Settings a = start();
		assertTrue(enter(a, "password", "xyz1").startsWith("Ваш пароль совпадает со спасательным паролем"));
		assertTrue(enter(a, "escapePassword", "sec").startsWith("Ваш нынешний пароль совпадает со спасательным паролем"));
		assertEquals("secret", prefs.getString("password", null));
		assertEquals("xyz", prefs.getString("escapePassword", null));
	}

	@Test
	public void contactUsWritesAnEmail() {
		Settings a = start();
		click(a, "contactUs");
		Intent mail = chosen(a);
		// contactUs offers a send intent through a chooser; only the first address in EXTRA_EMAIL
		// is checked.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vault-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void giveFeedbackOpensTheMarketPage() {
		Settings a = start();
		click(a, "giveFeedback");
		assertEquals("market://details?id=com.example.vault", chosen(a).getDataString());
	}

	@Test
	public void otherAppsOpensTheList() {
		Settings a = start();
		click(a, "otherApps");
		// otherApps starts the OtherApps screen directly, without a chooser.
		assertEquals(OtherApps.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearVideoDefaultsForgetsThePlayer() {
		// A stored player package and activity must both be removed by the click, and a toast
		// confirms the reset.
		prefs.edit().putString("videoPlayerPackageName", "com.player").putString("videoPlayerActivityName", "com.player.Play").commit();
		Settings a = start();
		click(a, "clearVideoDefaults");
		assertEquals("Умолчания видео сброшены", ShadowToast.getTextOfLatestToast());
		assertEquals(null, prefs.getString("videoPlayerPackageName", null));
		assertEquals(null, prefs.getString("videoPlayerActivityName", null));
	}
}
