// Stand-in for the Chartboost SDK's CBError: the impression error that a load without an ad gives.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
		/**
		 * Only one value here; the SDK's enum has many.
		 */
		NO_AD_FOUND
	}
}
