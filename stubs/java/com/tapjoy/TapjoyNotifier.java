// Stand-in for the Tapjoy offer/points SDK's balance callback (com.tapjoy.TapjoyNotifier).
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
