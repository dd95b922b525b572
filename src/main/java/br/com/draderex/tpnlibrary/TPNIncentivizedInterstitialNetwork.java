package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that shows rewarded interstitials, called by IncentivizedInterstitialWrapper.
 */
public interface TPNIncentivizedInterstitialNetwork
{
	public void cacheIncentivizedInterstitial( LuaState luaState );

	public boolean hasIncentivizedInterstitialReady( LuaState luaState );

	public void showIncentivizedInterstitial( LuaState luaState );
}
