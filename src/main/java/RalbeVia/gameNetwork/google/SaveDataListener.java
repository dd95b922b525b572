package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshots;
import com.naef.jnlua.LuaState;

public class SaveDataListener
extends Listener
{
	/**
	 * Sets up the object to dispatch tasks to Corona
	 * @param dispatcher
	 * @param listenerID
	 */
	public SaveDataListener( CoronaRuntimeTaskDispatcher dispatcher, int listenerID )
	{
		super( dispatcher, listenerID );
	}

	/**
	 * Calls back to Corona with a status code
	 * @param commitResult
	 */
	public void onCommitResult(Snapshots.CommitSnapshotResult commitResult) {
		// The status code is read once here, so the queued task captures only this int.
		final int statusCode = commitResult.getStatus().getStatusCode();
		
		dispatchTask( new BaseRuntimeTask()
		{
			@Override
			protected void addData( LuaState L )
			{
				L.pushInteger( statusCode );
				L.setField( -2, "statusCode" );
			}
			
			@Override
			protected boolean isSuccess() {
				// Any code other than STATUS_OK counts as failure, but the code still reaches Lua
				// in "statusCode".
				return statusCode == GamesStatusCodes.STATUS_OK;
			}
			
			@Override
			protected final String type()
			{
				return "saveData";
			}
		} );
	}
}
