// Stand-in for Google Analytics (play-services-analytics is not served here): it makes trackers,
// which keep the hits they are sent instead of dispatching them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics sInstance = null;
	
	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}
	
	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
