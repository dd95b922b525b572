/*
 * Exposes a more-games screen to Lua as a module and reports its closing or failure back to Lua
 * callbacks. showMoreGames and enableMoreGamesCache forward the Lua state to the
 * TPNMoreGamesNetwork given at construction, and two register functions let Lua install handlers.
 * notifyMoreGamesClosed and notifyMoreGamesFailed queue a task that calls the matching handler
 * with no arguments, skipping it if none is registered.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class MoreGamesWrapper
implements WrapperBase
{
	private CallbackFunction closedCallback = new CallbackFunction( "registerMoreGamesClosedCallback" );
	private CallbackFunction failCallback = new CallbackFunction( "registerMoreGamesFailCallback" );

	private TPNMoreGamesNetwork network;

	public MoreGamesWrapper( TPNMoreGamesNetwork network )
	{
		this.network = network;
	}

	public void notifyMoreGamesClosed()
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				closedCallback.callFunction( runtime );
			}
		} );
	}

	public void notifyMoreGamesFailed()
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				failCallback.callFunction( runtime );
			}
		} );
	}

	@Override
	public void registerModule( String moduleName, LuaState luaState )
	{
		luaState.register(
				moduleName,
				new NamedJavaFunction[] {
						new showMoreGamesFunction(),
						new enableMoreGamesCacheFunction(),
						closedCallback,
						failCallback
				}
		);
		// Pops the module table left on the stack by register.
		luaState.pop( 1 );
	}

	private class enableMoreGamesCacheFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "enableMoreGamesCache";
		}

		public int invoke( LuaState L )
		{
			// Any arguments are read by the network from the Lua state; nothing is returned to
			// Lua.
			network.enableMoreGamesCache( L );
			return 0;
		}
	}

	private class showMoreGamesFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "showMoreGames";
		}

		public int invoke( LuaState L )
		{
			network.showMoreGames( L );
			return 0;
		}
	}
}
