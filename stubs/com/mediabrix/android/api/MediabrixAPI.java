/*
 * Stand-in of the MediaBrix ad SDK (an ad service, not rebuilt here). initialize keeps the
 * listener; once initialized with an app id, a load answers that the ad is ready, else that it is
 * unavailable; show plays the ad to its end and loads it again when asked. Answers come on the
 * main looper.
 */
package com.mediabrix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class MediabrixAPI
{
	private static final String TAG = "MediaBrix";
	private static MediabrixAPI instance;

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private IAdEventsListener listener;
	private boolean initialized = false;

	public static synchronized MediabrixAPI getInstance()
	{
		if ( instance == null )
		{
			instance = new MediabrixAPI();
		}
		return instance;
	}

	public void initialize( Context context, String baseUrl, String appId, IAdEventsListener listener )
	{
		Log.i( TAG, "initialize " + baseUrl + " appId=" + appId );
		this.listener = listener;
		initialized = !appId.isEmpty();
	}

	public void load( Context context, final String placementId, Map<String, String> vars )
	{
		Log.i( TAG, "load " + placementId );
		final IAdEventsListener target = listener;
		final boolean ready = initialized;
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( ready )
				{
					target.onAdReady( placementId );
				}
				else
				{
					target.onAdUnavailable( placementId );
				}
			}
		} );
	}

	public void show( final Context context, final String placementId, final boolean reloadWhenFinished )
	{
		Log.i( TAG, "show " + placementId );
		final IAdEventsListener target = listener;
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				target.onAdShown( placementId );
				target.onAdRewardConfirmation( placementId );
				target.onAdClosed( placementId );
				if ( reloadWhenFinished )
				{
					load( context, placementId, null );
				}
			}
		} );
	}

	public void onResume( Context context )
	{
		Log.i( TAG, "onResume" );
	}
}
