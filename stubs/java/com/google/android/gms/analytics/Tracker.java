// Stand-in for Google Analytics' Tracker: each hit it is sent is kept, with the tracker's tracking
// id (&tid), client id (&cid) and screen name (&cd), for tests to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final Map<String, String> mFields = new HashMap<String, String>();
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
	
	Tracker(String trackingId)
	{
		mFields.put("&tid", trackingId);
	}
	
	public void enableAdvertisingIdCollection(boolean enabled)
	{
		mFields.put("&ate", enabled ? "1" : "0");
	}
	
	public void setClientId(String clientId)
	{
		mFields.put("&cid", clientId);
	}
	
	public void setScreenName(String screenName)
	{
		mFields.put("&cd", screenName);
	}
	
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		mHits.add(hit);
	}
	
	public List<Map<String, String>> getHits()
	{
		return mHits;
	}
}
