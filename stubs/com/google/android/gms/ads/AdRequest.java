/*
 * Stand-in of Google's mobile ads SDK: a request for an ad.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public Builder tagForChildDirectedTreatment( boolean childDirected )
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
