package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

/**
 * Base of the game-network listeners: sends tasks through the dispatcher that dispatch an event to
 * the Lua listener behind listenerID.
 */
public abstract class Listener
{
	protected CoronaRuntimeTaskDispatcher fDispatcher;
	protected int fListener;

	/**
	 * Sets up the object to dispatch tasks to Corona
	 * @param dispatcher
	 * @param listenerID
	 */
	public Listener( CoronaRuntimeTaskDispatcher dispatcher, int listenerID )
	{
		fDispatcher = dispatcher;
		fListener = listenerID;
	}

	protected void dispatchTask( CoronaRuntimeTask task )
	{
		fDispatcher.send( task );
	}

	/**
	 * Makes an event of type() whose isError tells whether it failed, lets addData add the payload
	 * while the event table is on top of the stack, and dispatches it to the listener.
	 */
	protected abstract class BaseRuntimeTask
	implements CoronaRuntimeTask
	{
		protected abstract void addData( LuaState L );

		protected abstract boolean isSuccess();

		protected abstract String type();

		@Override
		public void executeUsing( CoronaRuntime runtime )
		{
			LuaState L = runtime.getLuaState();
			CoronaLua.newEvent( L, type() );
			L.pushString( type() );
			L.setField( -2, "type" );
			L.pushBoolean( !isSuccess() );
			L.setField( -2, "isError" );
			addData( L );
			CoronaLua.dispatchEvent( L, fListener, 0 );
		}
	}
}
