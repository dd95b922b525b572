/*
 * Stand-in of Google's mobile ads SDK (an ad service, not rebuilt here): a banner view, a plain
 * coloured placeholder. loadAd reports on the main looper that the ad loaded, or that it failed
 * without an ad unit id; a tap on the view opens the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView
extends View
{
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView( Context context )
	{
		super( context );
		setBackgroundColor( Color.rgb( 255, 193, 7 ) );
		setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				adListener.onAdOpened();
			}
		} );
	}

	public void setAdUnitId( String adUnitId )
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize( AdSize adSize )
	{
		this.adSize = adSize;
	}

	public void setAdListener( AdListener adListener )
	{
		this.adListener = adListener;
	}

	public void loadAd( AdRequest adRequest )
	{
		Log.i( "Ads", "AdView.loadAd " + adUnitId + " " + adSize );
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( adUnitId == null )
				{
					adListener.onAdFailedToLoad( AdRequest.ERROR_CODE_INVALID_REQUEST );
				}
				else
				{
					adListener.onAdLoaded();
				}
			}
		} );
	}
}
