/*
 * Exposes interstitial ad control to Lua as a module and routes interstitial events back to Lua
 * callbacks. showInterstitial, cacheInterstitial and hasInterstitialReady forward to the
 * TPNInterstitialNetwork given at construction; four register functions let Lua install handlers.
 * Notify methods queue a task that calls the stored handler on the Corona runtime, and the
 * one-argument overloads delegate with a null screen.
 */
package br.com.draderex.tpnlibrary;

import android.content.SharedPreferences;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class InterstitialWrapper
implements WrapperBase
{	
	private CallbackFunction loadedCallback = new CallbackFunction( "registerInterstitialLoadedCallback" );
	private CallbackFunction closedCallback = new CallbackFunction( "registerInterstitialClosedCallback" );
	private CallbackFunction invalidatedCallback = new CallbackFunction( "registerInterstitialInvalidatedCallback" );
	private CallbackFunction clickedCallback = new CallbackFunction( "registerInterstitialClickedCallback" );
    private TPNInterstitialNetwork network;

    public InterstitialWrapper( TPNInterstitialNetwork network )
    {                       
            this.network = network;
    }
    
    
	/**
	 * Here the clicked callback is queued first and the impressionClicked flag is written
	 * afterwards with a blocking commit.
	 */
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
		
		// Save to persistence
		TPNPersistence persistence             = new TPNPersistence();
		SharedPreferences.Editor          editor      = persistence.getEditor();
		editor.putBoolean( "impressionClicked", true );
		editor.commit();
	}

    
    /**
     * The closed callback is called with no arguments.
     */
    public void notifyInterstitialClosed()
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

	public void notifyInterstitialInvalidated()
	{
		// A null screen is passed on as the callback's only argument.
		notifyInterstitialInvalidated( null );
	}
	
	public void notifyInterstitialInvalidated( final String screen )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				invalidatedCallback.callFunction( runtime, screen );
			}
		} );
	}

	
	public void notifyInterstitialLoaded( final boolean success )
	{
		notifyInterstitialLoaded( success, null );
	}
	
    /**
     * screen is only forwarded on success: for (true, "menu") the callback gets true and "menu",
     * for (false, "menu") it gets false and null.
     */
    public void notifyInterstitialLoaded( final boolean success, final String screen )
	{
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing( CoronaRuntime runtime )
			{
				String loadedScreen = success ? screen : null;
				loadedCallback.callFunction( runtime, success, loadedScreen );
			}
		} );
	}

	@Override
	public void registerModule( String moduleName, LuaState luaState )
	{
		luaState.register( 
				moduleName,
				new NamedJavaFunction[] { 
						new showInterstitialFunction(),
						new cacheInterstitialFunction(),
                        new hasInterstitialReadyFunction(),
						loadedCallback,
						closedCallback,
						clickedCallback,
						invalidatedCallback
				} 
		);
		// Removes the module table that register pushed.
		luaState.pop( 1 );
	}
	
    private class hasInterstitialReadyFunction      
    implements NamedJavaFunction
    {
        public String getName() 
        {
                return "hasInterstitialReady";
        }

        public int invoke( LuaState L )
        {                    
            // Returns 1 because exactly one boolean is pushed as the result.
            L.pushBoolean( network.hasInterstitialReady( L ) );
            return 1;
        }
    }
    
	private class cacheInterstitialFunction 
	implements NamedJavaFunction {
		public String getName() {
			return "cacheInterstitial";
		}

		public int invoke(LuaState L) {     
			// The Lua state is handed over whole; the network reads any arguments itself.
			network.cacheInterstitial( L );
			return 0;
		}
	}

	private class showInterstitialFunction 
	implements NamedJavaFunction {
		public String getName() 
		{
			return "showInterstitial";
		}

		public int invoke(LuaState L) 
		{
			// Returns 0; whether the ad showed is reported only through the callbacks.
			network.showInterstitial( L );
			return 0;
		}
	}
}
