// Stand-in for the Facebook Android SDK 3 internal Utility: reads the app id from the manifest.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility
{
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
	
	public static String getMetadataApplicationId(Context context)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object id = ai.metaData == null ? null : ai.metaData.get(APPLICATION_ID_PROPERTY);
			return id instanceof Integer ? context.getString((Integer) id) : (String) id;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
