// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not here): a plain activity
// that shows the engine view from onCreateView() in its FrameLayout.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity
{
	private static Context sContext = null;
	
	protected FrameLayout mFrameLayout = null;
	
	public static Context getContext()
	{
		return sContext;
	}
	
	/**
	 * Unlike cocos2d-x, this loads no native library.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sContext = this;
		
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(onCreateView());
		setContentView(mFrameLayout);
	}
	
	public Cocos2dxGLSurfaceView onCreateView()
	{
		return new Cocos2dxGLSurfaceView(this);
	}
}
