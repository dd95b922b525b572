package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that shows interstitials, called by InterstitialWrapper.
 */
public interface TPNInterstitialNetwork
{
	public void cacheInterstitial( LuaState luaState );

	public boolean hasInterstitialReady( LuaState luaState );

	public void showInterstitial( LuaState luaState );
}
