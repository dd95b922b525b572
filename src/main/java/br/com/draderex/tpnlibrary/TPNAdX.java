/*
 * Drives Google Mobile Ads banners and interstitials for Lua through a banner wrapper and an
 * interstitial wrapper. init reads the ad unit ids from Lua and builds the interstitial on the UI
 * thread; cacheInterstitial waits for that via runAfterInit, while showInterstitial and the banner
 * calls post straight to the UI thread. Banner show and hide add or remove an AdView inside a
 * RelativeLayout on the Corona overlay view. Ad listeners turn SDK events into wrapper
 * notifications, which reach Lua callbacks.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class TPNAdX
extends TPNAdNetwork
implements TPNBannerNetwork, TPNInterstitialNetwork
{
	private InterstitialAd         interstitialView;
	private String                 interstitialId;
	private ArrayList<Runnable>    queuedRunnables;
	private BannerWrapper          bannerWrapper;
	private InterstitialWrapper    interstitialWrapper;		
	private String                 moduleName;
	
	private AdView                 bannerView;
	private String                 bannerId;
	private RelativeLayout         bannerLayout;
	private boolean                delayHideBanner = false;
	
	private AdRequest createAdRequest() {
		// Every request built here, for banners and interstitials alike, is tagged for
		// child-directed treatment.
		return new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	}

	/**
	 * interstitialView is set only inside the UI runnable in init. Until then, calls are queued
	 * and replayed there. If no interstitial id was given, they stay queued. Both run under this
	 * object's lock, so no call is queued while the queue is replayed.
	 */
	private synchronized void runAfterInit( Runnable runnable )
	{
		if ( interstitialView != null )
		{
			TPNTaskDispatcher.runOnUiThread( runnable );
		}
		else
		{
			queuedRunnables.add( runnable );
		}		
	}
	
	public TPNAdX( String moduleName )
	{
		this.moduleName = moduleName;
		queuedRunnables = new ArrayList<Runnable>();
	}

	// TPNAdNetwork
	protected void addWrappers()
	{
		// Each wrapper is also kept in a field, because listeners and runnables notify through
		// these fields; they stay null until this method has run.
		wrappers.add( bannerWrapper = new BannerWrapper( this ) );
		wrappers.add( interstitialWrapper = new InterstitialWrapper( this ) );
	}
	
	public void cacheInterstitial( LuaState luaState )
	{
		runAfterInit( new Runnable()
		{
			public void run()
			{		
				// Runs on the UI thread once interstitialView exists; an ad already loaded reports
				// success at once instead of loading again, and otherwise the result comes through
				// InterstitialListener.
				if ( interstitialView.isLoaded() )
				{
					interstitialWrapper.notifyInterstitialLoaded( true );
				}
				else
				{
					interstitialView.loadAd( createAdRequest() );
				}
			}
		} );
	}

	public String getModuleName()
	{
		return moduleName;
	}

	public boolean hasInterstitialReady( LuaState luaState )
	{
		return false;
	}

	protected void init( LuaState luaState )
	{
		// Argument 1 is the banner ad unit id and argument 2 the interstitial id; a non-string
		// argument leaves the matching id unset.
		if ( luaState.isString( 1 ) )
		{
			bannerId = luaState.checkString( 1 );
		}
		
		if ( luaState.isString( 2 ) )
		{
			interstitialId = luaState.checkString( 2 );
		
			TPNTaskDispatcher.runOnUiThread( new Runnable()
			{
				public void run()
				{
					synchronized ( TPNAdX.this )
					{
						interstitialView = new InterstitialAd( CoronaEnvironment.getCoronaActivity() );
						interstitialView.setAdListener( new InterstitialListener() );
						interstitialView.setAdUnitId( interstitialId );
						// Queued runnables run inline here, already on the UI thread, in the order
						// they were queued, before the list is cleared.
						for( Runnable runnable : queuedRunnables )
						{
							runnable.run();
						}
						queuedRunnables.clear();						
					}
				}
			} );
		}
	}

	public void showInterstitial( LuaState luaState )
	{
		TPNTaskDispatcher.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// This path does not wait for init, so interstitialView may still be null; when no
				// ad is ready the closed callback fires instead of a show.
				if ( interstitialView != null && interstitialView.isLoaded() )
				{
					interstitialView.show();
				}
				else
				{
					interstitialWrapper.notifyInterstitialClosed();
				}
			}
		} );
	}
    
    private class InterstitialListener extends AdListener
    {
    	@Override
    	public void onAdClosed()
    	{
    		super.onAdClosed();
    		interstitialWrapper.notifyInterstitialClosed();
    	}
    	
		@Override
		public void onAdFailedToLoad( int errorCode )
		{
			super.onAdFailedToLoad( errorCode );
			// A failed load reports false with no screen.
			interstitialWrapper.notifyInterstitialLoaded( false, null );
		}
	
		@Override
		public void onAdLeftApplication()
		{
			// Leaving the application is reported as a click.
			interstitialWrapper.notifyClicked();
		}

		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			interstitialWrapper.notifyInterstitialLoaded( true, null );
		}
    }
    
    // TPNBannerNetwork
	public void hideBanner()
	{
		// Nothing is hidden while delayHideBanner is set.
		if( ! delayHideBanner ){
			TPNTaskDispatcher.runOnUiThread( new HideBannerPoster() );
		}
	}

	public void setAutorefresh( boolean autorefresh )
	{
	}

	public void showBanner( LuaState luaState )
	{
		// Defaults are position 0,0 and size "phone". x and y become layout margins, which Android
		// reads as pixels, not dp.
		int x = 0;
		int y = 0;
		String size = "phone";
		if ( luaState.isNumber( 1 ) ){
			x = luaState.checkInteger( 1 );
		}
		if ( luaState.isNumber( 2 ) ){
			y = luaState.checkInteger( 2 );
		}
		if ( luaState.isString( 3 ) ){
			size = luaState.checkString( 3 );
		}
		
		TPNTaskDispatcher.runOnUiThread( new ShowBannerPoster( x, y, size ) );
	}
	
	private class HideBannerPoster
			implements Runnable
	{

		@Override
		public void run() {
			// Setting bannerLayout to null makes a repeated hide do nothing; bannerView itself is
			// kept.
			if ( bannerLayout != null )
			{
				CoronaEnvironment.getCoronaActivity().getOverlayView().removeView( bannerLayout );
				bannerLayout.removeView( bannerView );			
				bannerLayout = null;
			}
		}
	}

	private class ShowBannerPoster implements Runnable
	{
		private int x;
		private int y;
		private String size;
		
		public ShowBannerPoster( int x, int y, String size ) {
			this.x = x;
			this.y = y;
			this.size = size;
		}
		
		@Override
		public void run()
		{
				Context context = CoronaEnvironment.getApplicationContext();

				// A banner still shown is taken off first. Each show builds a new AdView and a new
				// layout.
				new HideBannerPoster().run();
				bannerView = new AdView( context );
				bannerView.setAdUnitId( bannerId );
				bannerView.setAdListener( new BannerListener() );
				
				// Sizes are in dp and match the chosen AdSize: 320x50 BANNER, 728x90 LEADERBOARD,
				// 468x60 FULL_BANNER. Any other size string, including "phone", gets the default.
				int width = 320;
				int height = 50;

				if ( size.equals( "largeBanner" ) )
				{
					width = 728;
					height = 90;
					bannerView.setAdSize( AdSize.LEADERBOARD );
				}							
				else if ( size.equals( "smallBanner" ) )
				{
					width = 468;
					height = 60;
					bannerView.setAdSize( AdSize.FULL_BANNER );
				}
				else
				{
					bannerView.setAdSize( AdSize.BANNER );
				}

				// Converts dp to pixels for the current density and truncates: largeBanner at
				// density 2.0 gives 1456 by 180 pixels.
				width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics() );
				height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics() );

				bannerLayout = new RelativeLayout( context );
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( width, height );
				params.leftMargin = x;
				params.topMargin = y;
				bannerLayout.addView( bannerView, params );
				CoronaEnvironment.getCoronaActivity().getOverlayView().addView( bannerLayout );

				// Loading starts only after the view is attached; the result reaches Lua through
				// BannerListener.
				bannerView.loadAd( createAdRequest() );

		}
	}

	private class BannerListener extends AdListener
	{
    	
		@Override
		public void onAdFailedToLoad( int errorCode )
		{
			super.onAdFailedToLoad( errorCode );
			bannerWrapper.notifyBannerLoaded( false );
		}
	
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			bannerWrapper.notifyBannerLoaded( true );
			TPNTaskDispatcher.runOnUiThread( 
					new Runnable() {
		    			public void run() {
		    				// The banner may have been hidden between load and this runnable, so
		    				// the layout is checked again.
		    				if( bannerLayout != null ){
		    					bannerLayout.requestLayout();
		    				}
		    			}
		    		} );
		}
		
		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			bannerWrapper.notifyClicked();
			// Opening a banner ad is reported as a click before notifyBlockInterface runs.
			notifyBlockInterface();
		}

    }
}
