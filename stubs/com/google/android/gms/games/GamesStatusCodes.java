/*
 * Stand-in of Google Play Games (a sign-in service, not here): its status codes.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;
}
