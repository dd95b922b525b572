/*
 * Drives the "TPNAdX" module, which the application registers in each runtime, from Lua and checks
 * what the recorded callbacks and the overlay's view tree show. Each test starts in a fresh
 * activity with every callback wired to record; banner tests read the banner's layout, and
 * interstitial tests pause and resume the activity to play leaving and returning.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaTestCase;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.Test;

public class TPNAdXTest
extends CoronaTestCase
{
	@Before
	public void registerHandlers()
	{
		lua( "TPNAdX.registerBannerLoadedCallback( function( success ) record( 'bannerLoaded', success ) end )\n"
			+ "TPNAdX.registerBannerClickedCallback( function() record( 'bannerClicked' ) end )\n"
			+ "TPNAdX.registerBlockInterfaceCallback( function() record( 'block' ) end )\n"
			+ "TPNAdX.registerInterstitialLoadedCallback( function( success, screen ) record( 'loaded', success, screen ) end )\n"
			+ "TPNAdX.registerInterstitialClosedCallback( function() record( 'closed' ) end )\n"
			+ "TPNAdX.registerInterstitialClickedCallback( function() record( 'clicked' ) end )" );
	}

	private ViewGroup overlay()
	{
		return controller.get().getOverlayView();
	}

	private View banner()
	{
		return ( (ViewGroup) overlay().getChildAt( 0 ) ).getChildAt( 0 );
	}

	/** Checks the banner's margins in px and its size in dp. */
	private void assertBanner( int x, int y, int width, int height )
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
		// Margins are compared as given, in pixels, while sizes are scaled by density and
		// truncated, so at density 1.5 a 728x90 banner must measure 1092x135.
		float density = controller.get().getResources().getDisplayMetrics().density;
		assertEquals( x + "," + y + " " + (int) ( width * density ) + "x" + (int) ( height * density ),
			params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height );
	}

	@Test
	public void bannerIsShownLoadedOpenedAndHidden()
	{
		lua( "TPNAdX.init( 'banner', 'interstitial' ) TPNAdX.showBanner( 10, 20, 'largeBanner' )" );
		assertEquals( "bannerLoaded true", events() );
		assertBanner( 10, 20, 728, 90 );
		banner().performClick();
		// A banner click reports bannerClicked and then blocks the interface.
		assertEquals( "bannerClicked|block", events() );
		lua( "TPNAdX.hideBanner()" );
		assertEquals( 0, overlay().getChildCount() );
	}

	@Test
	public void bannerSizesHideWithNothingShownAndShowTwice()
	{
		// Hiding before init with nothing shown must not fail; 'smallBanner' is 468x60.
		lua( "TPNAdX.hideBanner() TPNAdX.init( 'banner' ) TPNAdX.showBanner( 5, 6, 'smallBanner' )" );
		assertBanner( 5, 6, 468, 60 );
		// With no arguments showBanner falls back to margins 0,0 and a 320x50 banner, and two
		// hides still leave exactly one container after the show.
		lua( "TPNAdX.hideBanner() TPNAdX.hideBanner() TPNAdX.showBanner()" );
		assertBanner( 0, 0, 320, 50 );
		assertEquals( 1, overlay().getChildCount() );
		// A second show followed by one hide still leaves the overlay empty.
		lua( "TPNAdX.showBanner() TPNAdX.hideBanner()" );
		assertEquals( 0, overlay().getChildCount() );
	}

	@Test
	public void interstitialCachedBeforeInitIsLoadedAndLeavingTheAppFromItIsAClick()
	{
		// Caching before init records nothing; init then loads it, reporting success and no
		// screen.
		lua( "TPNAdX.cacheInterstitial()" );
		assertEquals( "", events() );
		lua( "TPNAdX.init( nil, 'interstitial' )" );
		assertEquals( "loaded true nil", events() );
		lua( "TPNAdX.showInterstitial()" );
		// Pausing while it is shown is taken as a click and stored in TPNPersistence; resuming
		// then reports the close.
		controller.pause();
		assertEquals( "clicked", events() );
		assertTrue( controller.get().getSharedPreferences( "TPNPersistence", Context.MODE_PRIVATE ).getBoolean( "impressionClicked", false ) );
		controller.resume();
		assertEquals( "closed", events() );
	}

	@Test
	public void showWithNothingLoadedCloses()
	{
		// Showing with nothing loaded reports a close at once.
		lua( "TPNAdX.init( nil, 'interstitial' ) TPNAdX.showInterstitial()" );
		assertEquals( "closed", events() );
	}

	@Test
	public void handlerRegisteredTwiceReplacesTheFirst()
	{
		// Registering again replaces the handler from registerHandlers, so only 'second' is
		// recorded.
		lua( "TPNAdX.registerInterstitialClosedCallback( function() record( 'second' ) end ) TPNAdX.showInterstitial()" );
		assertEquals( "second", events() );
	}

	/** A more-games network of a library caller's: it shows its screen once its cache is on. */
	private static class MoreGames
	implements TPNMoreGamesNetwork
	{
		private final MoreGamesWrapper wrapper = new MoreGamesWrapper( this );
		private boolean cached = false;

		public void enableMoreGamesCache( LuaState luaState )
		{
			cached = true;
		}

		public void showMoreGames( LuaState luaState )
		{
			if ( cached )
			{
				wrapper.notifyMoreGamesClosed();
			}
			else
			{
				wrapper.notifyMoreGamesFailed();
			}
		}
	}

	@Test
	public void moreGamesReachTheNetworkAndReportBack()
	{
		// Registers the wrapper's functions under "MoreGames" directly in the test's Lua state.
		new MoreGames().wrapper.registerModule( "MoreGames", L );
		lua( "MoreGames.registerMoreGamesClosedCallback( function() record( 'closed' ) end )\n"
			+ "MoreGames.registerMoreGamesFailCallback( function() record( 'failed' ) end )\n"
			+ "MoreGames.showMoreGames() MoreGames.enableMoreGamesCache() MoreGames.showMoreGames()" );
		// The first show comes before the cache is on, so it fails; the second closes.
		assertEquals( "failed|closed", events() );
	}
}
