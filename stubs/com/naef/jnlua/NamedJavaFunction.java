/*
 * Replacement for JNLua's NamedJavaFunction: a JavaFunction with the name that LuaState.register
 * gives it in its table.
 */
package com.naef.jnlua;

public interface NamedJavaFunction
extends JavaFunction
{
	String getName();
}
