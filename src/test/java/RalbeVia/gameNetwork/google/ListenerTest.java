/*
 * Checks that the receive and save listeners turn each result into an event on one Lua listener:
 * name and type match the kind, isError is false on success and true on failure, and the payload
 * shows as data, error message or status code.
 */
package RalbeVia.gameNetwork.google;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.CoronaTestCase;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;

import org.junit.Test;

public class ListenerTest
extends CoronaTestCase
{
	@Test
	public void resultsBecomeReceiveAndSaveDataEvents()
	{
		lua( "function listener( event ) record( event.name, event.type, event.isError, event.data or event.error or event.statusCode ) end" );
		L.getGlobal( "listener" );
		int listener = CoronaLua.newRef( L, -1 );
		L.pop( 1 );
		CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( runtime );
		ReceiveDataListener receive = new ReceiveDataListener( dispatcher, listener );
		receive.onDataReceivedSuccessfully( "saved".getBytes() );
		receive.onReceiveError( new IOException( "not found" ) );
		SaveDataListener save = new SaveDataListener( dispatcher, listener );
		save.onCommitResult( () -> new Status( GamesStatusCodes.STATUS_OK ) );
		// Status 7 is not STATUS_OK, so this commit's event carries isError true and statusCode 7,
		// while STATUS_OK's shows as 0.
		save.onCommitResult( () -> new Status( 7 ) );
		assertEquals( "receiveData receiveData false saved|receiveData receiveData true not found"
			+ "|saveData saveData false 0|saveData saveData true 7", events() );
	}
}
