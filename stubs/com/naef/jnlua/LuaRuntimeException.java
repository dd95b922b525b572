/*
 * Replacement for JNLua's LuaRuntimeException: thrown by a Java function, it is a Lua error for
 * the Lua caller; a Lua error raised through LuaState.call comes out as one.
 */
package com.naef.jnlua;

public class LuaRuntimeException
extends RuntimeException
{
	public LuaRuntimeException( String message )
	{
		super( message );
	}
}
