/*
 * Exposes banner ad control to Lua as a module and routes banner events back to Lua callbacks. Lua
 * calls setAutorefresh, showBanner and hideBanner, which forward straight to the TPNBannerNetwork
 * given at construction, and installs its own handlers through the two register functions. The
 * network reports load results and clicks through notifyBannerLoaded and notifyClicked, which
 * queue a task so the stored Lua function runs on the Corona runtime.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class BannerWrapper
implements WrapperBase
{
	private CallbackFunction loadedCallback = new CallbackFunction( "registerBannerLoadedCallback" );
	private CallbackFunction clickedCallback = new CallbackFunction( "registerBannerClickedCallback" );
	private TPNBannerNetwork network;

	BannerWrapper( TPNBannerNetwork network )
	{
		this.network = network;
	}

	
	public void notifyBannerLoaded( final boolean success )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				loadedCallback.callFunction( runtime, success );
			}
		} );
	}


	public void notifyClicked()
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				clickedCallback.callFunction( runtime );
			}
		} );
	}

	
	@Override
	public void registerModule( String moduleName, LuaState luaState )
	{
		luaState.register( 
			moduleName,
			new NamedJavaFunction[] { 
					new setAutorefreshFunction(),
					new showBannerFunction(),
					new hideBannerFunction(),
					loadedCallback,
					clickedCallback
			} 
		);
		// register leaves the module table on the Lua stack; popping it keeps the caller's stack
		// balanced.
		luaState.pop( 1 );
	}

	private class hideBannerFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "hideBanner";
		}

		public int invoke( LuaState L )
		{
			network.hideBanner();
			return 0;
		}
	}

	private class showBannerFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "showBanner";
		}

		public int invoke( LuaState L )
		{
			network.showBanner( L );
			return 0;
		}
	}

	private class setAutorefreshFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "setAutorefresh";
		}
		
		public int invoke( LuaState L )
		{
			// Argument 1 must be a boolean; checkBoolean raises a Lua error otherwise.
			network.setAutorefresh( L.checkBoolean( 1 ) );
			return 0;
		}
	}
}
