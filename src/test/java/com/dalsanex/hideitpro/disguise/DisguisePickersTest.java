/*
 * Robolectric tests for the two disguise pickers. PickDisguise demos a disguise or activates it by
 * enabling its component and disabling the one before. PickIconForDisguise works through activity
 * aliases in the package: preview aliases start a disguise in preview or activate mode, and there
 * is one entry alias per screen and icon, of which the chosen one is enabled. The tests read
 * component states from the package manager and read the pickers' list rows, whose views exist
 * only after the main looper has run. A 2000dp-tall screen lets every row be laid out.
 */
package com.dalsanex.hideitpro.disguise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The disguise picker and the icon/disguise-screen picker with the manifest's aliases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DisguisePickersTest {
	/**
	 * This is the package name. Every alias used here is this name, then ".", then the alias name.
	 */
	private static final String P = "com.dalsanex.hideitpro";
	private PackageManager pm;

	@Before
	public void setUp() {
		pm = RuntimeEnvironment.getApplication().getPackageManager();
		// the previews' own network fetches are not wanted here
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) { }
		});
	}

	private static ComponentName alias(String name) {
		return new ComponentName(P, P + "." + name);
	}

	private int state(String alias) {
		// An alias that the pickers have never changed reads COMPONENT_ENABLED_STATE_DEFAULT.
		return pm.getComponentEnabledSetting(alias(alias));
	}

	private static View row(Activity a, int position) {
		// Pending main-looper work runs first, so the rows are laid out and show the latest state
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(R.id.listView1)).getChildAt(position);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	private static int iconRes(View row) {
		// Returns the resource id that the row's drawable was loaded from.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	private PickIconForDisguise pickIcon(boolean telephony) {
		// The No Icon row appears only when the device reports telephony, so the feature is set
		// before the picker starts.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lockType", "password").commit();
		return Robolectric.buildActivity(PickIconForDisguise.class).setup().get();
	}

	@Test
	public void pickDisguiseDemosAndActivatesOne() {
		ComponentName volume = new ComponentName(P, Disguise.class.getName());
		ComponentName light = new ComponentName(P, ColorsDisguise.class.getName());
		// light is enabled first, so ColorsDisguise is the active disguise when the picker opens.
		pm.setComponentEnabledSetting(light, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		PickDisguise p = Robolectric.buildActivity(PickDisguise.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The list is reached by position under the content view.
		ListView lv = (ListView) ((ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, lv.getChildCount());
		assertEquals("Audio Manager", title(lv.getChildAt(0)));
		assertEquals("White Light", title(lv.getChildAt(1)));
		// imageView2 marks the enabled disguise: it is shown on White Light and hidden on Audio
		// Manager.
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.imageView2).getVisibility());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The positive button demos the disguise by starting the Disguise activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(volume, shadowOf(p).getNextStartedActivity().getComponent());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The negative button activates the disguise. Disguise is enabled, ColorsDisguise is
		// disabled, and the mark moves to row 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(volume));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(light));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.imageView2).getVisibility());

		// a second activate in the same session turns the first one off
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(volume));
	}

	@Test
	public void pickIconListsScreensPreviewsAndActivatesThroughTheAliases() throws Exception {
		PickIconForDisguise p = pickIcon(true);
		// With telephony there are four rows: three disguise screens and No Icon.
		assertEquals(4, ((ListView) p.findViewById(R.id.listView1)).getChildCount());
		View audio = row(p, 0);
		assertEquals("Audio Manager", title(audio));
		// Audio Manager is the active screen at the start, so it shows the launcher icon and its
		// activate button, button2, is hidden.
		assertEquals(R.drawable.icon, iconRes(audio));
		assertEquals(View.GONE, audio.findViewById(R.id.button2).getVisibility());
		assertEquals("Currency Converter", title(row(p, 1)));
		assertEquals(R.drawable.ic_disguise_currency_converter_one, iconRes(row(p, 1)));
		assertEquals("Jokes", title(row(p, 2)));
		assertEquals(R.drawable.ic_disguise_joke_main, iconRes(row(p, 2)));

		// preview: the alias opens the volume disguise in preview mode
		audio.findViewById(R.id.button1).performClick();
		Intent preview = shadowOf(p).getNextStartedActivity();
		assertEquals(alias("AudioDisguisePreview"), preview.getComponent());
		assertTrue(preview.getBooleanExtra("preview", false));
		// The targetActivity read from the package manager ties the preview alias to Disguise.
		assertEquals(Disguise.class.getName(), pm.getActivityInfo(preview.getComponent(), 0).targetActivity);

		// activate the currency converter: it runs in activate mode and sends its entry back
		row(p, 1).findViewById(R.id.button2).performClick();
		// Activation goes through the disguise itself. It is started for a result in activate mode
		// via its preview alias, and the entry aliases change only when the result comes back.
		ShadowActivity.IntentForResult sent = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(alias("CurrencyDisguisePreview"), sent.intent.getComponent());
		assertEquals(YahooFinance.class.getName(), pm.getActivityInfo(sent.intent.getComponent(), 0).targetActivity);
		assertTrue(sent.intent.getBooleanExtra("activate", false));
		// The sent intent starts a real converter activity. Its long-press exit then finishes with
		// RESULT_OK.
		YahooFinance y = Robolectric.buildActivity(YahooFinance.class, sent.intent).setup().get();
		y.findViewById(R.id.button1).performLongClick();
		assertTrue(y.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(y).getResultCode());
		// Given the result, the picker enables the converter's default entry and disables Audio's.
		// The Jokes entry is untouched and stays DEFAULT.
		shadowOf(p).receiveResult(sent.intent, shadowOf(y).getResultCode(), shadowOf(y).getResultIntent());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("CurrencyDisguiseEntryDefault"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("AudioDisguiseEntryDefault"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("JokesDisguiseEntryDefault"));
		assertEquals("Screen changed, your phone may require a restart for changes to take effect", ShadowToast.getTextOfLatestToast());
		// The activate buttons swap: hidden on the converter, which is now active, and shown again
		// on Audio Manager.
		assertEquals(View.GONE, row(p, 1).findViewById(R.id.button2).getVisibility());
		assertEquals(View.VISIBLE, row(p, 0).findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void iconPopupConfirmSwitchesToTheChosenAlias() {
		PickIconForDisguise p = pickIcon(true);
		row(p, 0).findViewById(R.id.imageView1).performClick();
		// Tapping a row's icon opens a popup with seven icon choices, and findViewById(3) picks
		// the choice whose view id is 3.
		ViewGroup icons = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(7, icons.getChildCount());
		icons.findViewById(3).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming enables AudioDisguiseEntryThree and disables the default entry. The other
		// icons and screens stay not enabled.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("AudioDisguiseEntryThree"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("AudioDisguiseEntryDefault"));
		for (String other : new String[] { "AudioDisguiseEntryOne", "AudioDisguiseEntryTwo", "CurrencyDisguiseEntryDefault" })
			assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(other));
		assertEquals("Icon changed, your phone may require a restart for changes to take effect", ShadowToast.getTextOfLatestToast());
		// The row's icon switches to the chosen drawable.
		assertEquals(R.drawable.ic_disguise_audio_three, iconRes(row(p, 0)));

		// cancel leaves the aliases as they are
		row(p, 0).findViewById(R.id.imageView1).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).findViewById(5).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("AudioDisguiseEntryThree"));
		assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("AudioDisguiseEntryFive"));
	}

	@Test
	public void noIconRowOnlyWithTelephonyAndItsMissingPluginOpensTheMarket() {
		// Without telephony only the three disguise rows are listed.
		assertEquals(3, ((ListView) pickIcon(false).findViewById(R.id.listView1)).getChildCount());

		PickIconForDisguise p = pickIcon(true);
		View noIcon = row(p, 3);
		assertEquals("No Icon", title(noIcon));
		assertEquals(R.drawable.ic_launcher_blank, iconRes(noIcon));
		ComponentName market = new ComponentName("com.android.vending", "com.android.vending.Market");
		// A market activity with a VIEW filter on the market scheme is registered.
		// checkActivities(true) makes startActivity throw when no activity resolves an intent, so
		// the open below must match this filter.
		shadowOf(pm).addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(pm).addIntentFilterForActivity(market, filter);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// No plugin is installed, so preview on No Icon only shows the promo toast.
		noIcon.findViewById(R.id.button1).performClick();
		assertEquals(p.getString(R.string.no_icon_plugin_promo), ShadowToast.getTextOfLatestToast());
		// Activate opens a market-scheme Uri whose host is details.
		noIcon.findViewById(R.id.button2).performClick();
		Intent opened = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market", opened.getData().getScheme());
		assertEquals("details", opened.getData().getHost());
	}
}
