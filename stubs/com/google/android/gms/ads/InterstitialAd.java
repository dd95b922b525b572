/*
 * Stand-in of Google's mobile ads SDK (an ad service, not rebuilt here): a full-screen ad. loadAd
 * reports on the main looper that the ad loaded, or that it failed without an ad unit id. show
 * opens it; it stays open while the user looks at it, so an activity paused meanwhile means the
 * user left the app from the ad, and the ad closes when the activity resumes.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
implements Application.ActivityLifecycleCallbacks
{
	private final Activity activity;
	private final Handler handler = new Handler( Looper.getMainLooper() );
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd( Context context )
	{
		activity = (Activity) context;
	}

	public void setAdUnitId( String adUnitId )
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener( AdListener adListener )
	{
		this.adListener = adListener;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void loadAd( AdRequest adRequest )
	{
		Log.i( "Ads", "InterstitialAd.loadAd " + adUnitId );
		handler.post( new Runnable()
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
					loaded = true;
					adListener.onAdLoaded();
				}
			}
		} );
	}

	public void show()
	{
		loaded = false;
		activity.getApplication().registerActivityLifecycleCallbacks( this );
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				adListener.onAdOpened();
			}
		} );
	}

	@Override
	public void onActivityPaused( Activity paused )
	{
		if ( paused == activity )
		{
			adListener.onAdLeftApplication();
		}
	}

	@Override
	public void onActivityResumed( Activity resumed )
	{
		if ( resumed == activity )
		{
			activity.getApplication().unregisterActivityLifecycleCallbacks( this );
			adListener.onAdClosed();
		}
	}

	@Override
	public void onActivityCreated( Activity created, Bundle savedInstanceState )
	{
	}

	@Override
	public void onActivityStarted( Activity started )
	{
	}

	@Override
	public void onActivityStopped( Activity stopped )
	{
	}

	@Override
	public void onActivitySaveInstanceState( Activity saved, Bundle outState )
	{
	}

	@Override
	public void onActivityDestroyed( Activity destroyed )
	{
	}
}
