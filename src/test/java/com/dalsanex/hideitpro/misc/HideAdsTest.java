/*
 * Checks what the HideAds screen's buttons do: the payment button opens a payment page, the market
 * button shows a dialog when no market app exists, a wrong key keeps the ads, and contact opens an
 * email chooser. Each test builds a fresh activity with start.
 */
package com.dalsanex.hideitpro.misc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.util.mySnippets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HideAdsTest {

	private HideAds start() {
		return Robolectric.buildActivity(HideAds.class).setup().get();
	}

	/**
	 * The key dialog's view is the EditText itself; idle after the positive button lets the key
	 * check and its toast run.
	 */
	private void enterKey(HideAds a, String key) {
		a.findViewById(R.id.enter_key).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(key);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void paypalOpensThePaymentPage() {
		HideAds a = start();
		a.findViewById(R.id.paypal).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		// The page is on the payment host and carries an amount of 3.99 in its query.
		assertEquals("www.paypal.com", pay.getData().getHost());
		assertTrue(pay.getDataString().contains("amount=3.99"));
	}

	@Test
	public void marketKeyAppSaysWhenThereIsNoMarket() {
		// checkActivities(true) makes starting an activity fail when nothing can handle the
		// intent, so the market intent finds no app and the dialog must appear.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		HideAds a = start();
		a.findViewById(R.id.market).performClick();
		assertEquals("Market не найден", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aWrongKeyLeavesTheAds() {
		HideAds a = start();
		enterKey(a, "12345");
		assertEquals("Неверный ключ!!!", ShadowToast.getTextOfLatestToast());
		// After a wrong key, showAds still returns true and no activity is started.
		assertTrue(new mySnippets(a).showAds());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void contactUsWritesAnEmail() {
		HideAds a = start();
		a.findViewById(R.id.contact_us).performClick();
		// The started activity is a chooser; the ACTION_SEND it wraps must name the support
		// address as the first recipient.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
