package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that shows a more-games screen, called by MoreGamesWrapper.
 */
public interface TPNMoreGamesNetwork
{
	public void enableMoreGamesCache( LuaState luaState );

	public void showMoreGames( LuaState luaState );
}
