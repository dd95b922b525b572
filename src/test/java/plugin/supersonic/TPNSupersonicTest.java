/*
 * Loads plugin.supersonic, whose loader registers a TPNSupersonic network, wires recording
 * callbacks for interstitials, rewarded video and video start and end, and checks the order of
 * callbacks and the lifecycle calls logged under "Supersonic".
 */
package plugin.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaTestCase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class TPNSupersonicTest
extends CoronaTestCase
{
	@Before
	public void requirePlugin()
	{
		lua( "supersonic = require 'plugin.supersonic'\n"
			+ "supersonic.registerInterstitialLoadedCallback( function( success ) record( 'loaded', success ) end )\n"
			+ "supersonic.registerInterstitialClosedCallback( function() record( 'closed' ) end )\n"
			+ "supersonic.registerIncentivizedInterstitialAvailabilityChangedCallback( function( available ) record( 'available', available ) end )\n"
			+ "supersonic.registerIncentivizedInterstitialClosedCallback( function( rewarded ) record( 'videoClosed', rewarded ) end )\n"
			+ "supersonic.registerVideoStartedCallback( function() record( 'started' ) end )\n"
			+ "supersonic.registerVideoEndedCallback( function() record( 'ended' ) end )" );
	}

	@Test
	public void cachedInterstitialIsReadyThenShownAndClosed()
	{
		lua( "supersonic.init( 'player', 'key' ) supersonic.cacheInterstitial()" );
		// Init alone reports the rewarded video available; caching then reports the interstitial
		// loaded.
		assertEquals( "available true|loaded true", events() );
		lua( "record( supersonic.hasInterstitialReady() ) supersonic.showInterstitial()" );
		assertEquals( "true|closed", events() );
		// A shown interstitial is used up: it is not ready, and showing again does nothing.
		lua( "record( supersonic.hasInterstitialReady() ) supersonic.showInterstitial()" );
		assertEquals( "false", events() );
	}

	@Test
	public void failedLoadReportsFalse()
	{
		// With an empty second argument the load reports false.
		lua( "supersonic.init( 'player', '' ) supersonic.cacheInterstitial()" );
		assertEquals( "loaded false", events() );
	}

	@Test
	public void rewardedVideoReportsItsRewardOnceOnCloseAndFollowsTheRuntime()
	{
		lua( "supersonic.init( 'player', 'key' )" );
		assertEquals( "available true", events() );
		lua( "record( supersonic.hasIncentivizedInterstitialReady() ) supersonic.showIncentivizedInterstitial()" );
		// Video start and end come before the close, which reports the reward as true.
		assertEquals( "true|started|ended|videoClosed true", events() );
		// Pausing and resuming the activity reaches the SDK, which logs onPause and onResume.
		controller.pause().resume();
		assertTrue( logs( "Supersonic" ).containsAll( Arrays.asList( "onPause", "onResume" ) ) );
	}
}
