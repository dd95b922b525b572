/*
 * Replacement for JNLua's JavaFunction (JNLua is served by no registry): a Java function that Lua
 * can call. It reads its arguments from the LuaState's stack, pushes its results and returns how
 * many it pushed.
 */
package com.naef.jnlua;

public interface JavaFunction
{
	int invoke( LuaState L );
}
