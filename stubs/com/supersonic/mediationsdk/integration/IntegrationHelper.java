/*
 * Stand-in of the Supersonic ad SDK: checks that the app's manifest asks for the network.
 */
package com.supersonic.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;

public class IntegrationHelper
{
	public static void validateIntegration( Activity activity )
	{
		boolean requested = false;
		try
		{
			String[] permissions = activity.getPackageManager().getPackageInfo( activity.getPackageName(), PackageManager.GET_PERMISSIONS ).requestedPermissions;
			// Only INTERNET is checked; the real helper also checks adapters and activities.
			requested = permissions != null && Arrays.asList( permissions ).contains( Manifest.permission.INTERNET );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
		}
		Log.i( "Supersonic", "INTERNET permission - " + ( requested ? "VERIFIED" : "MISSING" ) );
	}
}
