package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * Base of the ad networks. Invoked with a Lua state, it registers the network as one module table
 * named getModuleName(), holding every wrapper's functions, an init function and the network's
 * own callback registrars, and leaves that table on the stack.
 */
public abstract class TPNAdNetwork
implements JavaFunction
{
	protected ArrayList<WrapperBase> wrappers = new ArrayList<WrapperBase>();
	private CallbackFunction blockInterfaceCallback = new CallbackFunction( "registerBlockInterfaceCallback" );
	private CallbackFunction videoStartedCallback = new CallbackFunction( "registerVideoStartedCallback" );
	private CallbackFunction videoEndedCallback = new CallbackFunction( "registerVideoEndedCallback" );

	protected abstract void addWrappers();

	public abstract String getModuleName();

	protected abstract void init( LuaState luaState );

	@Override
	public int invoke( LuaState luaState )
	{
		addWrappers();
		for ( WrapperBase wrapper : wrappers )
		{
			wrapper.registerModule( getModuleName(), luaState );
		}
		luaState.register(
				getModuleName(),
				new NamedJavaFunction[] {
						new initFunction(),
						blockInterfaceCallback,
						videoStartedCallback,
						videoEndedCallback
				}
		);
		return 1;
	}

	public void notifyBlockInterface()
	{
		notifyCallback( blockInterfaceCallback );
	}

	public void notifyVideoStarted()
	{
		notifyCallback( videoStartedCallback );
	}

	public void notifyVideoEnded()
	{
		notifyCallback( videoEndedCallback );
	}

	private void notifyCallback( final CallbackFunction callback )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				callback.callFunction( runtime );
			}
		} );
	}

	private class initFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "init";
		}

		public int invoke( LuaState L )
		{
			init( L );
			return 0;
		}
	}
}
