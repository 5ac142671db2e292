/*
 * Tests the vault home screen, built with or without the isCaught extra. open() builds the
 * activity and clears any dialogs shown at start, so later lookups only see dialogs raised by the
 * test's own taps. tap() finds a tile by its drawable's index in Vault.images, clicks that grid
 * position, idles the looper and returns the intent that was started, or null if none was.
 * Preferences written through mySnippets stay in place for the whole test, which lets the rating
 * test count repeated opens.
 */
package com.dalsanex.hideitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsanex.hideitpro.apps.HiddenAppsParent;
import com.dalsanex.hideitpro.audio.GenericFolderActivity;
import com.dalsanex.hideitpro.filemanager.EncFileManager;
import com.dalsanex.hideitpro.filemanager.FileManager;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.HideAds;
import com.dalsanex.hideitpro.misc.NoMediaActivity;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.hideitpro.picture.PicsBrowserNew;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.util.mySnippets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The vault home: tiles, caught mode, menu, popups, rating prompt, scanner toasts. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
	mySnippets prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wraps the same application preferences the activity uses, so the test can change them
		// between builds.
		prefs = new mySnippets(RuntimeEnvironment.getApplication());
	}

	Vault open(boolean caught) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Vault.class).putExtra("isCaught", caught);
		Vault v = Robolectric.buildActivity(Vault.class, i).setup().get();
		// Clears the what's-new dialog and any other dialog shown during setup, so it cannot be
		// mistaken for a dialog raised by a tap.
		ShadowAlertDialog.reset();
		return v;
	}

	static Intent tap(Vault v, int drawable) {
		// The position is the drawable's index in Vault.images, which the test treats as the
		// grid's tile order.
		int pos = java.util.Arrays.asList(Vault.images).indexOf(drawable);
		GridView grid = (GridView) v.findViewById(R.id.GridView01);
		// No view is passed; the position is used both as position and as row id.
		grid.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Reading the next started intent removes it, so each tap reports only what it started
		// itself.
		return shadowOf(v).getNextStartedActivity();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreens() {
		Vault v = open(false);
		GridView grid = (GridView) v.findViewById(R.id.GridView01);
		// All 12 tiles are listed, and the first one is the pictures tile.
		assertEquals(12, grid.getAdapter().getCount());
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.TextView01);
		assertEquals("Картинки", first.getText().toString());

		assertEquals(PicsBrowserNew.class.getName(), target(tap(v, R.drawable.vault_pic)));
		Intent video = tap(v, R.drawable.vault_video);
		assertEquals(GenericFolderActivity.class.getName(), target(video));
		// Video and music share GenericFolderActivity and differ only in folderType, 0 for video
		// and 1 for music; -1 here means the extra is missing.
		assertEquals(0, video.getIntExtra("folderType", -1));
		assertEquals(1, tap(v, R.drawable.vault_music).getIntExtra("folderType", -1));
		assertEquals(FileManager.class.getName(), target(tap(v, R.drawable.vault_filemanager)));
		assertEquals(Settings.class.getName(), target(tap(v, R.drawable.vault_settings)));
		assertEquals(Help.class.getName(), target(tap(v, R.drawable.vault_help)));
		assertEquals(OtherApps.class.getName(), target(tap(v, R.drawable.vault_other)));
		// This tile starts a view intent, so it is checked by its data URI rather than by a
		// component.
		assertEquals(Uri.parse("http://vault.example/fb_redirect.php"), tap(v, R.drawable.vault_facebook).getData());
	}

	@Test
	public void caughtModeShowsEmptyVault() {
		Vault v = open(true);
		// In caught mode, the pictures and apps tiles open NoMediaActivity instead of their real
		// screens.
		assertEquals(NoMediaActivity.class.getName(), target(tap(v, R.drawable.vault_pic)));
		assertEquals(NoMediaActivity.class.getName(), target(tap(v, R.drawable.vault_apps)));
		assertNull(tap(v, R.drawable.vault_settings));
		// The encryption tile starts nothing and shows the toast checked next.
		assertNull(tap(v, R.drawable.vault_enc));
		assertEquals("Эта функция доступна только в приложении для разработчиков", ShadowToast.getTextOfLatestToast());
		// A RoboMenu lets onCreateOptionsMenu be called directly, without an action bar.
		Menu menu = new RoboMenu(v);
		v.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.settings).isVisible());
	}

	@Test
	public void rootAndEncryptionWarningsRememberDontShowAgain() {
		Vault v = open(false);
		// The first tap on apps shows the root warning instead of starting anything.
		assertNull(tap(v, R.drawable.vault_apps));
		AlertDialog root = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) shadowOf(root).getView()).setChecked(true);
		press(root, DialogInterface.BUTTON_POSITIVE);
		// OK on the root warning leads to a second dialog, and OK there starts HiddenAppsParent.
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(HiddenAppsParent.class.getName(), target(shadowOf(v).getNextStartedActivity()));
		// Because the box was ticked, a second tap starts the screen directly, with no dialog.
		assertEquals(HiddenAppsParent.class.getName(), target(tap(v, R.drawable.vault_apps)));

		assertNull(tap(v, R.drawable.vault_enc));
		AlertDialog enc = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		press(enc, DialogInterface.BUTTON_POSITIVE);
		assertEquals(EncFileManager.class.getName(), target(shadowOf(v).getNextStartedActivity()));
		assertNull(tap(v, R.drawable.vault_enc)); // not ticked: asked again
	}

	@Test
	public void menuWhatsNewAndRatingPrompt() {
		// Without the isCaught extra and with fresh preferences, the first open shows the
		// what's-new dialog.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Vault.class);
		Vault first = Robolectric.buildActivity(Vault.class, i).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Что нового в v1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Menu menu = new RoboMenu(first);
		first.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.hide_ads).isVisible());
		first.onOptionsItemSelected(menu.findItem(R.id.hide_ads));
		assertEquals(HideAds.class.getName(), target(shadowOf(first).getNextStartedActivity()));
		// Takes effect on the next menu build, which is why a fresh RoboMenu is created.
		prefs.showAds(false);
		menu = new RoboMenu(first);
		first.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.hide_ads).isVisible());

		// Open number 1 was above. Opens 2 to 4 show no dialog and open 5 shows the rating prompt;
		// the reset on each pass makes null mean that nothing was shown on that open.
		for (int n = 2; n <= 5; n++) {
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(Vault.class, i).setup();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			if (n < 5) assertNull(shown);
			else assertNotNull(shown); // the rating prompt on the 5th open
		}
	}

	@Test
	public void scannerToasts() {
		// setup() leaves the activity resumed, so it is active when the broadcasts are sent.
		ActivityController<Vault> c = Robolectric.buildActivity(Vault.class).setup();
		Intent started = new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard"));
		RuntimeEnvironment.getApplication().sendBroadcast(started);
		// The receiver runs on the main looper, so the toast only exists after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Обновляем медиатеку…", ShadowToast.getTextOfLatestToast());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Медиатека обновлена", ShadowToast.getTextOfLatestToast());
		c.pause();
	}
}
