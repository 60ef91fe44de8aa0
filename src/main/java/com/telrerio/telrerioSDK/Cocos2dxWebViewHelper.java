/*
 * Keeps the FrameLayout handed to its constructor and does nothing more with it.
 */
package com.telrerio.telrerioSDK;

import android.widget.FrameLayout;

public class Cocos2dxWebViewHelper
{
	private FrameLayout mLayout = null;
	
	public Cocos2dxWebViewHelper(FrameLayout layout)
	{
		mLayout = layout;
	}
}
