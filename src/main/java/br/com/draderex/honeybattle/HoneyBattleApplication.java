package br.com.draderex.honeybattle;

import android.app.Application;

import br.com.draderex.tpnlibrary.TPNAdX;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

/**
 * The app's start: registers the TPNAdX network as the Lua module "TPNAdX" in each Corona runtime
 * that loads.
 */
public class HoneyBattleApplication
extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		CoronaEnvironment.addRuntimeListener( new CoronaRuntimeListener()
		{
			@Override
			public void onLoaded( CoronaRuntime runtime )
			{
				LuaState luaState = runtime.getLuaState();
				new TPNAdX( "TPNAdX" ).invoke( luaState );
				// Removes the module table that the network left on the stack.
				luaState.pop( 1 );
			}

			@Override
			public void onStarted( CoronaRuntime runtime )
			{
			}

			@Override
			public void onSuspended( CoronaRuntime runtime )
			{
			}

			@Override
			public void onResumed( CoronaRuntime runtime )
			{
			}

			@Override
			public void onExiting( CoronaRuntime runtime )
			{
			}
		} );
	}
}
