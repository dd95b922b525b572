package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A Lua binding of one kind of ad. registerModule adds its functions to the module table named
 * moduleName.
 */
public interface WrapperBase
{
	public void registerModule( String moduleName, LuaState luaState );
}
