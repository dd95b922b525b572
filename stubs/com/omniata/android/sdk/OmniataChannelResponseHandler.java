/*
 * Stand-in of the Omniata analytics SDK (a service, not here): the answer to a channel request.
 */
package com.omniata.android.sdk;

import org.json.JSONArray;

public interface OmniataChannelResponseHandler
{
	void onSuccess( int channelId, JSONArray content );

	void onError( int channelId, Exception error );
}
