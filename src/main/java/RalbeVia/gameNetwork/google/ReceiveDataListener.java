package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

public class ReceiveDataListener
extends Listener
{
	/**
	 * Sets up the object to dispatch tasks to Corona
	 * @param dispatcher
	 * @param listenerID
	 */
	public ReceiveDataListener( CoronaRuntimeTaskDispatcher dispatcher, int listenerID )
	{
		super( dispatcher, listenerID );
	}
	
	/**
	 * Fixes the event type to "receiveData" for both the success and the error task, so each
	 * subclass only supplies the payload and the success flag.
	 */
	protected abstract class ReceiveDataRuntimeTask
	extends BaseRuntimeTask
	{
		protected final String type()
		{
			return "receiveData";
		}
	}

	/**
	 * Calls back to Corona with the received data as a string
	 * @param data
	 */
	public void onDataReceivedSuccessfully( final byte[] data )
	{
		dispatchTask( new ReceiveDataRuntimeTask()
		{
			@Override
			protected void addData( LuaState L )
			{
				// The bytes are pushed as a Lua string and stored as "data" on the table just
				// below them on the stack.
				L.pushString( data );
				L.setField( -2, "data" );
			}
			
			@Override
			protected boolean isSuccess()
			{
				return true;
			}

		} );
	}
	
	/**
	 * Calls back to Corona with an error response
	 * @param ex
	 */
	public void onReceiveError( final Exception ex )
	{
		dispatchTask( new ReceiveDataRuntimeTask()
		{
			@Override
			protected void addData( LuaState L )
			{
				// The exception message is stored as "error" on the table below it.
				L.pushString( ex.getMessage() );
				L.setField( -2, "error" );
			}
			
			@Override
			protected boolean isSuccess()
			{
				return false;
			}

		} );
	}
}
