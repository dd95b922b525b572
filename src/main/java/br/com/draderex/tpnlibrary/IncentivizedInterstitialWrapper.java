/*
 * Exposes incentivized interstitial control to Lua as a module and sends the network's events back
 * to Lua callbacks. Lua calls cache, show and ready-check functions that forward to the
 * TPNIncentivizedInterstitialNetwork given at construction, and installs handlers through five
 * register functions. Each notify method captures its arguments and queues a CoronaRuntimeTask,
 * whose executeUsing calls the matching Lua function with that runtime; a callback with no
 * registered function is skipped.
 */
package br.com.draderex.tpnlibrary;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class IncentivizedInterstitialWrapper 
implements WrapperBase
{
	private CallbackFunction loadedCallback = new CallbackFunction( "registerIncentivizedInterstitialLoadedCallback" );
	private CallbackFunction closedCallback = new CallbackFunction( "registerIncentivizedInterstitialClosedCallback" );
	private CallbackFunction invalidatedCallback = new CallbackFunction( "registerIncentivizedInterstitialInvalidatedCallback" );
	private CallbackFunction availabilityChangedCallback = new CallbackFunction( "registerIncentivizedInterstitialAvailabilityChangedCallback" );
	private CallbackFunction clickedCallback = new CallbackFunction( "registerIncentivizedInterstitialClickedCallback" );
	private TPNIncentivizedInterstitialNetwork network;

	public IncentivizedInterstitialWrapper( TPNIncentivizedInterstitialNetwork network )
	{		
		this.network = network;
	}

	/**
	 * Passes the new availability flag as the callback's only argument.
	 */
	public void notifyAvailabilityChanged( final boolean new_availability )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				availabilityChangedCallback.callFunction( runtime, new_availability );
			}
		} );
	}

	/**
	 * A click is recorded in persistence before the Lua callback is queued, using commit so the
	 * flag is written before the method goes on.
	 */
	public void notifyClicked()
	{   		
		// Save to persistence
		TPNPersistence persistence             = new TPNPersistence();
		SharedPreferences.Editor          editor      = persistence.getEditor();
		editor.putBoolean( "impressionClicked", true );
		editor.commit();

		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				clickedCallback.callFunction( runtime );
			}
		} );
	}
	
	/**
	 * complete is forwarded unchanged as the single argument of the closed callback.
	 */
	public void notifyClosed( final boolean complete )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				closedCallback.callFunction( runtime, complete );
			}
		} );
	}
	
	
	/**
	 * The invalidated callback always receives true as its argument.
	 */
	public void notifyInvalidated()
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				invalidatedCallback.callFunction( runtime, true );
			}
		} );
	}

	
	public void notifyLoaded( final boolean success )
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

	
	/**
	 * Registers the three commands and the five register functions under moduleName, then pops the
	 * module table that register leaves on the stack.
	 */
	public void registerModule( String moduleName, LuaState luaState )
	{
		luaState.register( 
				moduleName,
				new NamedJavaFunction[] { 
						new cacheIncentivizedInterstitialFunction(),
						new showIncentivizedInterstitialFunction(),
						new hasIncentivizedInterstitialReadyFunction(),
						loadedCallback,
						closedCallback,
						clickedCallback,
						invalidatedCallback,
						availabilityChangedCallback
				} 
		);		
		
		
		luaState.pop( 1 );
	}

	private class hasIncentivizedInterstitialReadyFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "hasIncentivizedInterstitialReady";
		}

		public int invoke( LuaState L )
		{
			// Pushes one boolean and returns 1 so Lua receives it as the function's result.
			L.pushBoolean( network.hasIncentivizedInterstitialReady( L ) );
			return 1;
		}
	}

	private class showIncentivizedInterstitialFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "showIncentivizedInterstitial";
		}

		public int invoke( LuaState L )
		{
			// Returns 0: nothing is pushed back to Lua; results arrive through the callbacks.
			network.showIncentivizedInterstitial( L );
			return 0;
		}
	}

	private class cacheIncentivizedInterstitialFunction
	implements NamedJavaFunction
	{
		public String getName()
		{
			return "cacheIncentivizedInterstitial";
		}

		public int invoke( LuaState L )
		{
			network.cacheIncentivizedInterstitial( L );
			return 0;
		}
	}


}
