/*
 * Robolectric tests for three disguises: the light screen, the jokes screen and the currency
 * converter. A long press on button1 leaves each of them for a login screen. Network screens reach
 * local servers through the JVM's HTTP proxy properties. AsyncTasks run inline, so a single
 * main-looper idle delivers each result. Servers are stopped and the proxy is cleared after every
 * test, so a later test reaches no server left over from an earlier one.
 */
package com.dalsanex.hideitpro.disguise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PastDisguise;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.stubs.JokesServer;
import com.dalsanex.stubs.RateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The bright-light, jokes and currency-converter disguises, with their servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OtherDisguisesTest {
	/**
	 * Null unless the test started that server, and tearDown checks for null before stopping it.
	 */
	private JokesServer jokes;
	private RateServer rates;

	@Before
	public void setUp() {
		// AsyncTasks run at once; their results come on the main looper
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) { r.run(); }
		});
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (jokes != null) jokes.stop();
		if (rates != null) rates.stop();
	}

	private static void proxy(int port) {
		// Sends HTTP requests that follow the JVM proxy settings to the local server on the given
		// port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next(Activity a) {
		// Returns the class name of the next started activity, or null when none was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lightTogglesBrightnessAndLongPressGoesToTheStoredLogin() {
		// The stored lockType of password decides which login PastDisguise forwards to.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lockType", "password").commit();
		ColorsDisguise c = Robolectric.buildActivity(ColorsDisguise.class).setup().get();
		Button btn = (Button) c.findViewById(R.id.button1);
		btn.performClick();
		// screenBrightness 1 forces full brightness and -1 hands brightness back to the system
		// setting. The button label follows each state.
		assertEquals(1f, c.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals("Turn off brightness", btn.getText().toString());
		btn.performClick();
		assertEquals(-1f, c.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals("Turn on brightness", btn.getText().toString());

		// The long press leaves for PastDisguise and finishes the disguise. PastDisguise forwards
		// to PasswordLogin and finishes too.
		btn.performLongClick();
		Intent past = shadowOf(c).getNextStartedActivity();
		assertEquals(PastDisguise.class.getName(), past.getComponent().getClassName());
		assertTrue(c.isFinishing());
		PastDisguise p = Robolectric.buildActivity(PastDisguise.class, past).setup().get();
		assertEquals(PasswordLogin.class.getName(), next(p));
		assertTrue(p.isFinishing());
	}

	@Test
	public void jokeComesFromTheServerTapFetchesAnotherAndFailureSaysNoConnection() throws Exception {
		jokes = new JokesServer();
		proxy(jokes.start());
		JokeOfTheDay j = Robolectric.buildActivity(JokeOfTheDay.class).setup().get();
		// The fetch ran inline, and idling delivers its result to the views.
		idle();
		String first = text(j, R.id.textView1);
		assertTrue(first.startsWith("Про "));
		assertEquals(View.GONE, j.findViewById(R.id.progressBar1).getVisibility());
		String joke = text(j, R.id.textView2);
		assertTrue(joke.contains("—"));
		// The joke is HTML rendered as text, so tags such as <br> must not appear in it.
		assertFalse("html shown as text", joke.contains("<br"));

		// Tapping the layout fetches a new joke, and both the title and the text change.
		j.findViewById(R.id.linearLayout1).performClick();
		idle();
		assertNotEquals(first, text(j, R.id.textView1));
		assertNotEquals(joke, text(j, R.id.textView2));

		// With the server stopped the fetch fails. The title is hidden and the text asks for a
		// retry.
		jokes.stop();
		j.findViewById(R.id.linearLayout1).performClick();
		idle();
		assertEquals(View.GONE, j.findViewById(R.id.textView1).getVisibility());
		assertEquals("No Internet connection. Tap to refresh", text(j, R.id.textView2));

		// No lockType is stored in this test, and the long press leads to PinLogin.
		j.findViewById(R.id.button1).performLongClick();
		assertEquals(PinLogin.class.getName(), next(j));
	}

	@Test
	public void converterUsesTheFetchedRateOfTheChosenPair() throws Exception {
		rates = new RateServer();
		proxy(rates.start());
		YahooFinance y = Robolectric.buildActivity(YahooFinance.class).setup().get();
		idle();
		// The default pair is USD to INR, and the result field shows the fetched rate of 83.0.
		assertEquals("USD", text(y, R.id.button2));
		assertEquals("INR", text(y, R.id.button3));
		assertEquals(83.0, Double.parseDouble(text(y, R.id.editText2)), 1e-3);

		// choose EUR as the currency to convert from: EURINR = 83 / 0.92
		y.findViewById(R.id.button2).performClick();
		// Item 2 of the currency list is EUR.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("EUR", text(y, R.id.button2));
		assertEquals(90.2174, Double.parseDouble(text(y, R.id.editText2)), 1e-3);

		((EditText) y.findViewById(R.id.editText1)).setText("2.5");
		// The convert button multiplies the amount by the pair's rate: 2.5 × 90.2174 ≈ 225.54. The
		// button stays visible afterwards.
		y.findViewById(R.id.imageButton1).performClick();
		idle();
		assertEquals(2.5 * 90.2174, Double.parseDouble(text(y, R.id.editText2)), 1e-3);
		assertEquals(View.VISIBLE, y.findViewById(R.id.imageButton1).getVisibility());

		// an emptied amount: the result stays
		((EditText) y.findViewById(R.id.editText1)).setText("");
		y.findViewById(R.id.imageButton1).performClick();
		idle();
		assertEquals(2.5 * 90.2174, Double.parseDouble(text(y, R.id.editText2)), 1e-3);

		// no rate: the result stays
		rates.stop();
		y.findViewById(R.id.imageButton1).performClick();
		idle();
		assertEquals(2.5 * 90.2174, Double.parseDouble(text(y, R.id.editText2)), 1e-3);

		// The long press exits to PinLogin because no lockType is stored.
		y.findViewById(R.id.button1).performLongClick();
		assertEquals(PinLogin.class.getName(), next(y));
	}
}
