/*
 * Stand-in of the MediaBrix ad SDK (an ad service, not rebuilt here): what it reports of an ad.
 */
package com.mediabrix.android.api;

public interface IAdEventsListener
{
	void onStarted( String status );

	void onAdReady( String placementId );

	void onAdUnavailable( String placementId );

	void onAdShown( String placementId );

	void onAdClicked( String placementId );

	void onAdRewardConfirmation( String placementId );

	void onAdClosed( String placementId );
}
