/*
 * Robolectric tests for VirtualGoods, which adds the offer balance to the points stored under
 * virtualCurrencyPointsEarned and measures them against a goal of 150. The test balance is reset
 * to 0 before each test, so only a test that sets it sees points arrive. Once the total is close
 * enough to the goal, the screen sets showAds to false and says so in its text and in a toast.
 */
package com.dalsanex.hideitpro.misc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VirtualGoodsTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void unpaid() {
		// A zero balance before each test keeps a balance set by an earlier test from leaking in.
		TapjoyConnect.setBalanceForTest(0);
	}

	private VirtualGoods start() {
		VirtualGoods a = Robolectric.buildActivity(VirtualGoods.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	private String counter(VirtualGoods a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void unpaidShowsAllPointsLeftAndKeepsTheAds() {
		VirtualGoods a = start();
		// With nothing earned, all 150 points are still left to earn.
		assertEquals("Gold left to earn : 150", counter(a));
		assertTrue(prefs.getBoolean("showAds", true));
	}

	@Test
	public void earnedPointsAreSpentAndWithinFourOfTheGoalTheAdsGo() {
		// 100 stored points plus a balance of 46 make 146; 150 − 146 = 4, which is within four of
		// the goal, so the ads are turned off.
		prefs.edit().putInt("virtualCurrencyPointsEarned", 100).commit();
		TapjoyConnect.setBalanceForTest(46);
		VirtualGoods a = start();
		// The balance is added to the stored total, giving 146.
		assertEquals(146, prefs.getInt("virtualCurrencyPointsEarned", 0));
		assertEquals("Hurray !! No more ads. Kindly restart the app", counter(a));
		assertFalse(prefs.getBoolean("showAds", true));
		assertEquals("Hurray !! no more ads.", ShadowToast.getTextOfLatestToast());
	}
}
