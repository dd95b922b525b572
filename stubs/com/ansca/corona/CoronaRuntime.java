/*
 * Stand-in of the Corona engine: a runtime with its Lua state. It gives Lua the globals that the
 * plug-ins read (display.pixelWidth and display.pixelHeight, and network.request, which prints
 * the request and sends nothing) and lets require "plugin.NAME" create plugin.NAME.LuaLoader, one
 * instance per process, and call it with the name.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

public class CoronaRuntime
{
	private static final String GLOBALS =
		"local searcher, pixelWidth, pixelHeight = ...\n"
		+ "table.insert( package.searchers, 2, searcher )\n"
		+ "display = { pixelWidth = pixelWidth, pixelHeight = pixelHeight }\n"
		+ "network = {}\n"
		+ "function network.request( url, method, listener, params )\n"
		+ "  print( 'network.request ' .. method .. ' ' .. url )\n"
		+ "  for name, value in pairs( params and params.headers or {} ) do\n"
		+ "    print( '  ' .. name .. ': ' .. value )\n"
		+ "  end\n"
		+ "end\n";

	private static final Map<String, JavaFunction> loaders = new HashMap<String, JavaFunction>();

	private final LuaState luaState = new LuaState();

	CoronaRuntime( int pixelWidth, int pixelHeight )
	{
		luaState.load( GLOBALS, "=corona" );
		luaState.pushJavaFunction( new PluginSearcher() );
		luaState.pushInteger( pixelWidth );
		luaState.pushInteger( pixelHeight );
		luaState.call( 3, 0 );
	}

	public LuaState getLuaState()
	{
		return luaState;
	}

	/** Runs a Lua script, as Corona runs main.lua. */
	void run( String script, String chunkName )
	{
		luaState.load( script, chunkName );
		luaState.call( 0, 0 );
	}

	private static class PluginSearcher
	implements JavaFunction
	{
		@Override
		public int invoke( LuaState L )
		{
			String name = L.checkString( 1 );
			JavaFunction loader = loaders.get( name );
			if ( loader == null )
			{
				try
				{
					loader = (JavaFunction) Class.forName( name + ".LuaLoader" ).getConstructor().newInstance();
				}
				catch ( ReflectiveOperationException e )
				{
					L.pushString( "\n\tno class '" + name + ".LuaLoader'" );
					return 1;
				}
				loaders.put( name, loader );
			}
			L.pushJavaFunction( loader );
			return 1;
		}
	}
}
