/*
 * Stores one Lua function so Java code can call it later. Calling the instance from Lua with a
 * function keeps it as a registry reference, replacing any earlier one; callFunction looks it up
 * and calls it, doing nothing before registration.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class CallbackFunction
implements NamedJavaFunction
{

	protected String name;
	protected int reference;
	
	public CallbackFunction( String name )
	{
		this.name = name;
		this.reference = -1;
	}
	
	public void callFunction( CoronaRuntime runtime, Object... args )
	{
		// If there is no Lua reference set, then there is nothing to call. 
    	if (getReference() >= 0)
    	{
    		LuaState L = runtime.getLuaState();
    		L.rawGet( LuaState.REGISTRYINDEX, getReference() );
	        for (int i = 0; i < args.length; ++i )
	        {
	        	L.pushJavaObject( args[i] );
	        }
    		// Zero results are requested, so anything the callback returns is dropped.
    		L.call( args.length, 0 );
    	}
	}
	
	public String getName() 
	{
		return this.name;
	}
	
	public int getReference() 
	{
		return this.reference;
	}

	public int invoke( LuaState L )
	{
    	// Keep only the first argument on the stack.
    	L.setTop( 1 );
    	
    	L.checkType( 1, LuaType.FUNCTION );
    	
    	if ( reference >= 0 )
    	{
    		L.unref( LuaState.REGISTRYINDEX, reference );
    	}
    	// ref pops the function off the stack top.
    	reference = L.ref( LuaState.REGISTRYINDEX );
    	
    	return 0;
	}
}
