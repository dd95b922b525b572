/*
 * Stand-in of the Supersonic ad SDK (an ad service, not rebuilt here). It answers its listeners on
 * the main looper: an init with an app key succeeds, and rewarded video is then available; a
 * loaded interstitial is ready until it is shown; a shown interstitial opens and closes; a shown
 * rewarded video opens, starts, ends, rewards and closes.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic
{
	private static final String TAG = "Supersonic";

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private InterstitialListener interstitialListener;
	private RewardedVideoListener rewardedVideoListener;
	private boolean interstitialInitialized = false;
	private boolean interstitialReady = false;
	private boolean rewardedVideoAvailable = false;

	Supersonic()
	{
	}

	private static SupersonicError initError( String appKey )
	{
		// Any non-empty key succeeds here with no server call, unlike the real SDK, which
		// validates the key online.
		return appKey.isEmpty() ? new SupersonicError( 501, "Init failed: empty app key" ) : null;
	}

	public void setInterstitialListener( InterstitialListener listener )
	{
		interstitialListener = listener;
	}

	public void setRewardedVideoListener( RewardedVideoListener listener )
	{
		rewardedVideoListener = listener;
	}

	public void initInterstitial( Activity activity, String appKey, String userId )
	{
		final SupersonicError error = initError( appKey );
		interstitialInitialized = error == null;
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( error == null )
				{
					interstitialListener.onInterstitialInitSuccess();
				}
				else
				{
					interstitialListener.onInterstitialInitFailed( error );
				}
			}
		} );
	}

	public void initRewardedVideo( Activity activity, String appKey, String userId )
	{
		final SupersonicError error = initError( appKey );
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( error == null )
				{
					rewardedVideoListener.onRewardedVideoInitSuccess();
					rewardedVideoAvailable = true;
					rewardedVideoListener.onVideoAvailabilityChanged( true );
				}
				else
				{
					rewardedVideoListener.onRewardedVideoInitFail( error );
				}
			}
		} );
	}

	public boolean isInterstitialReady()
	{
		return interstitialReady;
	}

	public boolean isRewardedVideoAvailable()
	{
		return rewardedVideoAvailable;
	}

	public void loadInterstitial()
	{
		final boolean initialized = interstitialInitialized;
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( initialized )
				{
					interstitialReady = true;
					interstitialListener.onInterstitialReady();
				}
				else
				{
					interstitialListener.onInterstitialLoadFailed( new SupersonicError( 510, "Load failed: interstitial not initialized" ) );
				}
			}
		} );
	}

	public void showInterstitial()
	{
		interstitialReady = false;
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				// No ad is displayed; open, success and close fire together, unlike the real SDK,
				// where close waits for the user.
				interstitialListener.onInterstitialOpen();
				interstitialListener.onInterstitialShowSuccess();
				interstitialListener.onInterstitialClose();
			}
		} );
	}

	public void showRewardedVideo()
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				rewardedVideoListener.onRewardedVideoAdOpened();
				rewardedVideoListener.onVideoStart();
				rewardedVideoListener.onVideoEnd();
				// A fixed reward of 10 coins is always reported, whereas the real SDK reports the
				// reward set for the placement.
				rewardedVideoListener.onRewardedVideoAdRewarded( new Placement( "coins", 10 ) );
				rewardedVideoListener.onRewardedVideoAdClosed();
			}
		} );
	}

	public void onPause( Activity activity )
	{
		Log.i( TAG, "onPause" );
	}

	public void onResume( Activity activity )
	{
		Log.i( TAG, "onResume" );
	}
}
