// Stand-in for the cocos2d-x plugin-x PluginWrapper: no plugin is loaded, so none takes an
// activity result.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public class PluginWrapper
{
	private static Context sContext = null;
	private static GLSurfaceView sGLSurfaceView = null;
	
	public static void init(Context context)
	{
		sContext = context;
	}
	
	public static void setGLSurfaceView(GLSurfaceView view)
	{
		sGLSurfaceView = view;
	}
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
