/*
 * Stand-in of Google Play services (not here): the device's advertising id, a random id made on
 * first use and kept on the device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	public static Info getAdvertisingIdInfo( Context context )
	throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		SharedPreferences preferences = context.getSharedPreferences( "AdvertisingIdClient", Context.MODE_PRIVATE );
		String id = preferences.getString( "id", null );
		if ( id == null )
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString( "id", id ).commit();
		}
		return new Info( id );
	}

	public static final class Info
	{
		private final String id;

		public Info( String id )
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}
}
