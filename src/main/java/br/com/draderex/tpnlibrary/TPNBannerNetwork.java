package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that shows banners, called by BannerWrapper.
 */
public interface TPNBannerNetwork
{
	public void hideBanner();

	public void setAutorefresh( boolean autorefresh );

	public void showBanner( LuaState luaState );
}
