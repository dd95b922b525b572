/*
 * Stand-in of Google Play services: thrown when they are not on the device.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException
extends Exception
{
	public GooglePlayServicesNotAvailableException( int errorCode )
	{
		super( "Google Play services not available: " + errorCode );
	}
}
