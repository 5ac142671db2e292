// Stand-in for the Tapjoy offer/points SDK (com.tapjoy.TapjoyConnect), a billing service that
// can't be had here. It answers unpaid: the points balance is 0 and nothing the app does earns
// any; only a test's own call to setBalanceForTest sets it. Spending more than the balance fails
// through the notifier, a spend within it lowers it. The offer wall loads nothing and says so.
// There is no video ad, so the video notifier is never called. Answers come at once, on the
// caller's thread.
package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

public class TapjoyConnect {
	private static final String CURRENCY = "Gold";
	private static TapjoyConnect instance;
	private static int balance = 0;

	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Tests only: the points the (absent) server would hold for this user. */
	public static void setBalanceForTest(int points) {
		balance = points;
	}

	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void initVideoAd(TapjoyVideoNotifier notifier) {
	}

	public void showOffers() {
		Toast.makeText(context, "Предложения Tapjoy недоступны", Toast.LENGTH_SHORT).show();
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendTapPoints(int points, TapjoySpendPointsNotifier notifier) {
		if (points <= 0 || points > balance) {
			notifier.getSpendPointsResponseFailed("Недостаточно очков");
			return;
		}
		balance -= points;
		notifier.getSpendPointsResponse(CURRENCY, balance);
	}
}
