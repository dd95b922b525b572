/*
 * Exercises plugin.mediaBrix from Lua with network.request replaced by a recorder, so each beacon
 * shows as its method and URL and the Device-Info header is kept in a global. The listener records
 * each event's phase and placement, and the tests check their order across init, load and show,
 * the refusal of bad calls, and what pausing, restarting and late answers do.
 */
package plugin.mediaBrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.ansca.corona.CoronaTestCase;

import org.junit.Before;
import org.junit.Test;

public class MediaBrixTest
extends CoronaTestCase
{
	private static final String BEACON = "POST https://monetize-api.coronalabs.com/v1/plugin-beacon.json?event=";

	@Before
	public void requirePlugin()
	{
		lua( "mediaBrix = require 'plugin.mediaBrix'\n"
			+ "function network.request( url, method, listener, params ) record( method, url ) deviceInfo = params.headers['Device-Info'] end\n"
			+ "function listener( event ) record( event.phase, event.placementId ) end" );
	}

	@Test
	public void adIsLoadedShownClosedAndLoadableAgain()
	{
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' ) record( mediaBrix.isLoaded( 'level' ) )" );
		// isLoaded is recorded at once, before the init event, request beacon and loaded event
		// that the looper delivers.
		assertEquals( "false|init nil|" + BEACON + "request&placement=level|loaded level", events() );
		lua( "record( mediaBrix.isLoaded( 'level' ) ) mediaBrix.show( 'level' )" );
		// A show sends the impression beacon, then reports displayed, reward and closed.
		assertEquals( "true|" + BEACON + "impression&placement=level|displayed level|reward level|closed level", events() );
		lua( "record( mediaBrix.isLoaded( 'level' ) ) mediaBrix.load( 'level' )" );
		assertEquals( "false|" + BEACON + "request&placement=level|loaded level", events() );
	}

	@Test
	public void beaconCarriesTheAppDeviceAndDisplay()
	{
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' )" );
		events();
		DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
		// Wrapping the header in ';' lets each check match a whole pair, not a piece of a longer
		// one.
		String deviceInfo = ";" + eval( "deviceInfo" ) + ";";
		for ( String pair : new String[] { "app_name=Honey Battle", "app_version=1.0", "app_bundle_id=br.com.draderex.honeybattle",
			"device_resolution=" + metrics.widthPixels + "x" + metrics.heightPixels, "os_name=Android", "name=plugin.mediaBrix", "version=1" } )
		{
			assertTrue( pair, deviceInfo.contains( ";" + pair + ";" ) );
		}
	}

	@Test
	public void callsBeforeInitOrWithWrongTypesAreRefused()
	{
		// Before init, load and show do nothing and isLoaded returns no values; init with a string
		// instead of a function is refused without an event.
		lua( "mediaBrix.load( 'level' ) record( select( '#', mediaBrix.isLoaded( 'level' ) ) ) mediaBrix.show( 'level' )" );
		lua( "mediaBrix.init( 'listener', { appId = 'app' } )" );
		assertEquals( "0", events() );
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 42 ) record( select( '#', mediaBrix.isLoaded( 42 ) ) )" );
		assertEquals( "0|init nil", events() );
	}

	@Test
	public void repeatedLoadSendsOneRequestAndShowWaitsForTheAd()
	{
		// The second load sends no request, and show before the ad is loaded does nothing.
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' ) mediaBrix.load( 'level' ) mediaBrix.show( 'level' )" );
		assertEquals( "init nil|" + BEACON + "request&placement=level|loaded level", events() );
	}

	@Test
	public void showTakesAnOptionalBooleanToReload()
	{
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' )" );
		events();
		// A non-boolean second argument refuses the show; true reloads after the close, adding a
		// loaded event.
		lua( "mediaBrix.show( 'level', 'yes' )" );
		assertEquals( "", events() );
		lua( "mediaBrix.show( 'level', true )" );
		assertEquals( BEACON + "impression&placement=level|displayed level|reward level|closed level|loaded level", events() );
	}

	@Test
	public void unavailablePlacementCanBeLoadedAgain()
	{
		lua( "mediaBrix.init( listener, { appId = '' } ) mediaBrix.load( 'level' )" );
		assertEquals( "init nil|" + BEACON + "request&placement=level|failed level", events() );
		// A failed placement can be loaded again, which sends a new request.
		lua( "mediaBrix.load( 'level' )" );
		assertEquals( BEACON + "request&placement=level|failed level", events() );
	}

	@Test
	public void resumeForgetsLoadedAdsAndExitLetsInitRunAgain()
	{
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' )" );
		events();
		// Pausing and resuming forgets the loaded ad; after restart the plugin is required again
		// in the new Lua state, and init runs anew.
		controller.pause().resume();
		idle();
		assertEquals( "false", eval( "tostring( mediaBrix.isLoaded( 'level' ) )" ) );
		restart();
		requirePlugin();
		lua( "mediaBrix.init( listener, { appId = 'app' } )" );
		assertEquals( "init nil", events() );
	}

	@Test
	public void answerArrivingAfterExitIsDropped()
	{
		lua( "mediaBrix.init( listener, { appId = 'app' } ) mediaBrix.load( 'level' )" );
		// Restarting before the looper runs drops the pending answers, so nothing is recorded.
		restart();
		assertEquals( "", events() );
	}
}
