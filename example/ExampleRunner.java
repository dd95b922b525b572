/*
 * The start, no test: runs example/main.lua in the Corona stand-in under Robolectric, with the
 * app the manifest names, as a device would. It plays the parts that are not here: the service's
 * channel configuration and an install referrer, a more-games network handed to a
 * MoreGamesWrapper, the player's tap on the banner, the game-network plug-in's snapshot code, and
 * Corona's system event on resume. Then it finishes the activity.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import br.com.draderex.tpnlibrary.MoreGamesWrapper;
import br.com.draderex.tpnlibrary.TPNMoreGamesNetwork;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.naef.jnlua.LuaState;
import com.omniata.android.sdk.Omniata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import RalbeVia.gameNetwork.google.ReceiveDataListener;
import RalbeVia.gameNetwork.google.SaveDataListener;

@RunWith( RobolectricTestRunner.class )
public class ExampleRunner
{
	/** A more-games network of the host's: it shows its screen once its cache is enabled. */
	private static class MoreGames
	implements TPNMoreGamesNetwork, CoronaRuntimeListener
	{
		/**
		 * Built around this network, so the Lua functions it registers reach enableMoreGamesCache
		 * and showMoreGames here, and its notify calls run the Lua callbacks for closed or failed.
		 */
		private final MoreGamesWrapper wrapper = new MoreGamesWrapper( this );
		/**
		 * Starts false, so a showMoreGames that comes before enableMoreGamesCache reports failure.
		 */
		private boolean cached = false;
		/**
		 * Set only by onLoaded; run() reads it after setup, so it stays null unless this listener
		 * was added before the activity was built.
		 */
		private CoronaRuntime runtime;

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

		public void onLoaded( CoronaRuntime runtime )
		{
			this.runtime = runtime;
			// Adds the more-games functions to a Lua module named "TPNMoreGames" in that runtime's
			// state.
			wrapper.registerModule( "TPNMoreGames", runtime.getLuaState() );
		}

		public void onStarted( CoronaRuntime runtime ) {}
		public void onSuspended( CoronaRuntime runtime ) {}
		public void onResumed( CoronaRuntime runtime ) {}
		public void onExiting( CoronaRuntime runtime ) {}
	}

	private static void step( String step )
	{
		System.out.println( "--- " + step );
	}

	private static void runLooper()
	{
		// Runs every task queued on the main looper, so runtime tasks and UI work posted by a step
		// finish before the next step starts.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void run() throws Exception
	{
		Omniata.setChannelContent( 1, new JSONArray( "[{\"offer\":\"double honey\",\"price\":2}]" ) );
		// commit writes synchronously, so the referrer is stored before the runtime starts; as
		// OmniataTest shows, init percent-decodes the pairs, giving utm_campaign "spring sale".
		RuntimeEnvironment.getApplication().getSharedPreferences( "OmniataReferrer", 0 ).edit()
			.putString( "referrer", "utm_source=friends&utm_campaign=spring%20sale" ).commit();
		MoreGames moreGames = new MoreGames();
		// Must come before the activity is built, so onLoaded reaches this listener for the
		// runtime that setup creates.
		CoronaEnvironment.addRuntimeListener( moreGames );

		Intent intent = new Intent( RuntimeEnvironment.getApplication(), CoronaActivity.class )
			.putExtra( CoronaActivity.EXTRA_MAIN, "example/main.lua" );
		step( "the activity starts and runs example/main.lua; the SDKs answer" );
		// setup() takes the activity through create, start and resume, which runs the script named
		// by EXTRA_MAIN.
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity( CoronaActivity.class, intent ).setup();
		runLooper();

		step( "the player taps the banner" );
		// The banner is the first child of the overlay's first child, the same path TPNAdXTest
		// uses.
		ViewGroup banner = (ViewGroup) controller.get().getOverlayView().getChildAt( 0 );
		banner.getChildAt( 0 ).performClick();
		runLooper();

		step( "the game-network plug-in hands in its saved-game results" );
		LuaState L = moreGames.runtime.getLuaState();
		L.getGlobal( "onGameNetworkEvent" );
		// Keeps a registry reference to the value on top of the stack; the pop then leaves the
		// stack as it was.
		int listener = CoronaLua.newRef( L, -1 );
		L.pop( 1 );
		CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( moreGames.runtime );
		ReceiveDataListener receive = new ReceiveDataListener( dispatcher, listener );
		// As ListenerTest shows, each result queues one receiveData or saveData event, with
		// isError true for the error and for status 7, which is not STATUS_OK.
		receive.onDataReceivedSuccessfully( "{\"honey\":120}".getBytes( StandardCharsets.UTF_8 ) );
		receive.onReceiveError( new IOException( "snapshot not found" ) );
		SaveDataListener save = new SaveDataListener( dispatcher, listener );
		save.onCommitResult( () -> new Status( GamesStatusCodes.STATUS_OK ) );
		save.onCommitResult( () -> new Status( 7 ) );
		runLooper();

		step( "the player leaves the app from the AdX interstitial" );
		// As TPNAdXTest shows, pausing while an interstitial is shown counts as a click and stores
		// impressionClicked, which the print below reads with false as default.
		controller.pause();
		runLooper();
		System.out.println( "TPNPersistence impressionClicked: " + controller.get()
			.getSharedPreferences( "TPNPersistence", Context.MODE_PRIVATE ).getBoolean( "impressionClicked", false ) );

		step( "the player comes back; the host tells the game" );
		controller.resume();
		// Calls the Lua global onSystemEvent with one table argument whose type is
		// "applicationResume" and takes no results; if main.lua leaves it undefined, the call
		// raises a Lua error.
		L.getGlobal( "onSystemEvent" );
		L.newTable();
		L.pushString( "applicationResume" );
		L.setField( -2, "type" );
		L.call( 1, 0 );
		runLooper();

		step( "the activity finishes" );
		// Tears the activity down in lifecycle order; the idle lets tasks queued during teardown
		// run.
		controller.pause().stop().destroy();
		runLooper();
	}
}
