-- Honey Battle's main.lua as the game calls the plug-ins, run by the Corona stand-in
-- (mvn -q -Pexample test). Each handler prints what comes back.

------------------------------------------------------------------------------------------------
-- Supersonic interstitials and rewarded videos
------------------------------------------------------------------------------------------------
local supersonic = require "plugin.supersonic"

local videoShown = false
supersonic.registerInterstitialLoadedCallback( function( success )
	print( "[Supersonic] interstitial loaded:", success, "ready:", supersonic.hasInterstitialReady() )
	if success then
		supersonic.showInterstitial()
	end
end )
supersonic.registerInterstitialClosedCallback( function()
	print( "[Supersonic] interstitial closed, ready:", supersonic.hasInterstitialReady() )
end )
supersonic.registerIncentivizedInterstitialAvailabilityChangedCallback( function( available )
	print( "[Supersonic] video available:", available, "ready:", supersonic.hasIncentivizedInterstitialReady() )
	if available and not videoShown then
		videoShown = true
		supersonic.showIncentivizedInterstitial()
	end
end )
supersonic.registerIncentivizedInterstitialClosedCallback( function( rewarded )
	print( "[Supersonic] video closed, rewarded:", rewarded )
end )
supersonic.registerVideoStartedCallback( function() print( "[Supersonic] video started" ) end )
supersonic.registerVideoEndedCallback( function() print( "[Supersonic] video ended" ) end )

-- A mistake the plug-in checks for: the app key is missing.
print( "[Supersonic] init without app key:", pcall( supersonic.init, "player-1" ) )
supersonic.init( "player-1", "honeybattle-app-key" )
print( "[Supersonic] ready before caching:", supersonic.hasInterstitialReady(), supersonic.hasIncentivizedInterstitialReady() )
supersonic.cacheInterstitial()

------------------------------------------------------------------------------------------------
-- AdX banners and interstitials (TPNAdX is registered by the app's start)
------------------------------------------------------------------------------------------------
local bannerLoads = 0
TPNAdX.registerBannerLoadedCallback( function( success )
	bannerLoads = bannerLoads + 1
	print( "[AdX] banner loaded:", success )
	if bannerLoads == 1 then
		TPNAdX.hideBanner()
		TPNAdX.showBanner( 0, 0, "largeBanner" )
	end
end )
TPNAdX.registerBannerClickedCallback( function()
	print( "[AdX] banner clicked" )
	TPNAdX.hideBanner()
end )
TPNAdX.registerBlockInterfaceCallback( function() print( "[AdX] block interface" ) end )
TPNAdX.registerInterstitialLoadedCallback( function( success, screen )
	print( "[AdX] interstitial loaded:", success, screen )
	TPNAdX.showInterstitial()
end )
TPNAdX.registerInterstitialClosedCallback( function() print( "[AdX] interstitial closed" ) end )
TPNAdX.registerInterstitialClickedCallback( function() print( "[AdX] interstitial clicked" ) end )

-- Made before init: queued, and replayed once init has built the interstitial.
TPNAdX.cacheInterstitial()
-- Nothing is loaded yet, so this ends in the closed handler at once.
TPNAdX.showInterstitial()
TPNAdX.init( "honeybattle-banner", "honeybattle-interstitial" )
TPNAdX.setAutorefresh( true )
TPNAdX.showBanner( 10, 20, "smallBanner" )

------------------------------------------------------------------------------------------------
-- More games (the network is handed in by the host)
------------------------------------------------------------------------------------------------
TPNMoreGames.registerMoreGamesClosedCallback( function() print( "[MoreGames] closed" ) end )
TPNMoreGames.registerMoreGamesFailCallback( function() print( "[MoreGames] failed" ) end )
TPNMoreGames.showMoreGames()
TPNMoreGames.enableMoreGamesCache()
TPNMoreGames.showMoreGames()

------------------------------------------------------------------------------------------------
-- Omniata events, referral attribution and channels
------------------------------------------------------------------------------------------------
local omniata = require "plugin.omniata"

-- A mistake the plug-in checks for: no channel callback is set yet.
print( "[Omniata] channel without callback:", pcall( omniata.channel, 1 ) )
omniata.init( "honeybattle-api-key", "player-1", "draderex" )
omniata.track( "level_start", { level = 3, map = "forest", hard = true } )
omniata.track( "level_end", { level = 3, score = 1200 } )
omniata.trackLoad()
omniata.trackLoad( { source = "example" } )
omniata.trackRevenue( 0.99, "USD" )
omniata.trackRevenue( 4.99, "BRL", { item = "honey pack" } )
omniata.enablePushNotifications( "honeybattle-sender" )
omniata.setChannelCallback( function( content )
	print( "[Omniata] channel content:", content )
end )
omniata.channel( 1 )
omniata.channel( 2 )

------------------------------------------------------------------------------------------------
-- MediaBrix ads and beacons
------------------------------------------------------------------------------------------------
local mediaBrix = require "plugin.mediaBrix"

mediaBrix.init( function( event )
	print( "[MediaBrix] event:", event.phase, event.type, event.placementId, event.isError )
	if event.phase == "loaded" then
		print( "[MediaBrix] isLoaded", event.placementId, mediaBrix.isLoaded( event.placementId ) )
		if event.placementId == "rescue" then
			mediaBrix.show( "rescue" )
		end
	elseif event.phase == "closed" then
		print( "[MediaBrix] isLoaded after close", event.placementId, mediaBrix.isLoaded( event.placementId ) )
	end
end, { appId = "honeybattle" } )
mediaBrix.load( "rescue" )
mediaBrix.load( "bonus" )
print( "[MediaBrix] isLoaded before loading:", mediaBrix.isLoaded( "rescue" ) )
-- A mistake the plug-in checks for: it logs an error and does nothing.
mediaBrix.load( 42 )

------------------------------------------------------------------------------------------------
-- Game-network data events: the game-network plug-in hands its results to this listener
------------------------------------------------------------------------------------------------
function onGameNetworkEvent( event )
	print( "[gameNetwork] event:", event.type, "isError:", event.isError, event.data or event.error or event.statusCode )
end

------------------------------------------------------------------------------------------------
-- Back from the background: the ads loaded before are forgotten
------------------------------------------------------------------------------------------------
function onSystemEvent( event )
	print( "[system]", event.type, "MediaBrix isLoaded bonus:", mediaBrix.isLoaded( "bonus" ) )
end
