// Stand-in for the Tapjoy SDK's TJEarnedCurrencyListener.
package com.tapjoy;

public interface TJEarnedCurrencyListener
{
	void onEarnedCurrency(String currencyName, int amount);
}
