// Stand-in for the Tapjoy SDK's TJPlacement: requests content that a test put there (Tapjoy.addContent)
// and shows it once.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	private final String mName;
	private final TJPlacementListener mListener;
	private Integer mReward = null;
	
	public TJPlacement(Context context, String name, TJPlacementListener listener)
	{
		mName = name;
		mListener = listener;
	}
	
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Answers at once from content a test added, where the SDK asks its server asynchronously.
	 */
	public void requestContent()
	{
		mReward = Tapjoy.getContent(mName);
		mListener.onRequestSuccess(this);
		if (mReward != null)
			mListener.onContentReady(this);
	}
	
	public boolean isContentAvailable()
	{
		return mReward != null;
	}
	
	public boolean isContentReady()
	{
		return mReward != null;
	}
	
	public void showContent()
	{
		if (mReward == null)
			return;
		int reward = mReward;
		mReward = null;
		mListener.onContentShow(this);
		Tapjoy.playVideo(reward);
		mListener.onContentDismiss(this);
	}
}
