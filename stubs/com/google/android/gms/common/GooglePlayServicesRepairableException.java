/*
 * Stand-in of Google Play services: thrown when they need the user's repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException
extends Exception
{
	public GooglePlayServicesRepairableException( String message )
	{
		super( message );
	}
}
