/*
 * Drives plugin.omniata from Lua and checks the SDK calls it makes through the messages logged
 * under the "Omniata" tag, the referrer read from "OmniataReferrer" preferences, the channel
 * callback and the argument checks.
 */
package plugin.omniata;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaTestCase;
import com.naef.jnlua.LuaState;
import com.omniata.android.sdk.Omniata;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class OmniataTest
extends CoronaTestCase
{
	private void storeReferrer( String referrer )
	{
		controller.get().getSharedPreferences( "OmniataReferrer", 0 ).edit().putString( "referrer", referrer ).commit();
	}

	@Test
	public void eventsReachTheService()
	{
		lua( "omniata = require 'plugin.omniata'\n"
			+ "omniata.init( 'key', 'player', 'org' )\n"
			+ "omniata.track( 'level', { n = 3 } )\n"
			+ "omniata.trackLoad() omniata.trackLoad( { hard = true } )\n"
			+ "omniata.trackRevenue( 0.99, 'USD' ) omniata.trackRevenue( 2, 'BRL', { item = 'honey' } )\n"
			+ "omniata.enablePushNotifications( 'sender' )" );
		// A trackLoad without a table passes null, and trackRevenue's amount arrives as a double,
		// so 2 prints as 2.0.
		assertEquals( Arrays.asList( "initialize apiKey=key userId=player org=org", "track level {\"n\":3}",
			"trackLoad null", "trackLoad {\"hard\":true}", "trackRevenue 0.99 USD null",
			"trackRevenue 2.0 BRL {\"item\":\"honey\"}", "enablePushNotifications sender" ), logs( "Omniata" ) );
	}

	@Test
	public void referrerPairsAreDecodedAndSentOnce()
	{
		storeReferrer( "utm_source=a%20b&utm_medium=cpc" );
		// Init runs twice but logs three lines: initialize, the decoded referral once, then
		// initialize again; "%20" becomes a space.
		lua( "omniata = require 'plugin.omniata' omniata.init( 'key', 'player', 'org' ) omniata.init( 'key', 'player', 'org' )" );
		assertEquals( "track referral_attribution {\"utm_source\":\"a b\",\"utm_medium\":\"cpc\"}", logs( "Omniata" ).get( 1 ) );
		assertEquals( 3, logs( "Omniata" ).size() );
	}

	@Test
	public void referrerWithoutPairsIsSentAsFailure()
	{
		storeReferrer( "organic" );
		lua( "omniata = require 'plugin.omniata' omniata.init( 'key', 'player', 'org' )" );
		// A referrer with no key=value pairs is tracked as a failure with the raw text under url.
		assertEquals( "track referral_attribution_failure {\"url\":\"organic\"}", logs( "Omniata" ).get( 1 ) );
	}

	@Test
	public void channelContentOrNilReachesTheCallback() throws Exception
	{
		Omniata.setChannelContent( 7, new JSONArray( "[{\"offer\":1}]" ) );
		lua( "omniata = require 'plugin.omniata'\n"
			+ "record( pcall( omniata.channel, 7 ) )\n"
			+ "omniata.setChannelCallback( function( content ) record( content ) end )\n"
			+ "omniata.channel( 7 ) omniata.channel( 8 )" );
		assertEquals( "false No channel callback defined.|[{\"offer\":1}]|nil", events() );
	}

	@Test
	public void channelResponseIsDroppedAfterTheRuntimeReloads() throws Exception
	{
		Omniata.setChannelContent( 7, new JSONArray( "[]" ) );
		lua( "omniata = require 'plugin.omniata' omniata.setChannelCallback( function( content ) record( content ) end ) omniata.channel( 7 )" );
		LuaState first = L;
		restart();
		// Reading the first runtime's Lua state shows that its pending channel answer recorded
		// nothing after the restart.
		L = first;
		assertEquals( "", events() );
	}

	@Test
	public void nonTableParametersAreRejected()
	{
		lua( "omniata = require 'plugin.omniata'\n"
			+ "record( pcall( omniata.track, 'level', 5 ) )\n"
			+ "record( pcall( omniata.trackLoad, 'all' ) )\n"
			+ "record( pcall( omniata.track, 'level' ) )" );
		// checkType names the argument and what it got, "no value" when it is absent.
		assertEquals( "false bad argument #2 (table expected, got number)|false bad argument #1 (table expected, got string)"
			+ "|false bad argument #2 (table expected, got no value)", events() );
	}
}
