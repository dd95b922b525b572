/*
 * Stand-in of Google Play services (a sign-in service, not here): the status of a call.
 */
package com.google.android.gms.common.api;

public final class Status
{
	private final int statusCode;

	public Status( int statusCode )
	{
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
