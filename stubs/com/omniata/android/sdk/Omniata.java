/*
 * Stand-in of the Omniata analytics SDK (a service, not here). It logs every event it is given,
 * and answers a channel request on the main looper with the content set for that channel id by
 * setChannelContent, which stands for the service's own configuration, or with an error.
 */
package com.omniata.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Omniata
{
	private static final String TAG = "Omniata";
	private static final Map<Integer, JSONArray> channels = new HashMap<Integer, JSONArray>();

	public static void initialize( Activity activity, String apiKey, String userId, String org )
	{
		Log.i( TAG, "initialize apiKey=" + apiKey + " userId=" + userId + " org=" + org );
	}

	public static void track( String eventType, JSONObject parameters )
	{
		Log.i( TAG, "track " + eventType + " " + parameters );
	}

	public static void trackLoad( JSONObject parameters )
	{
		Log.i( TAG, "trackLoad " + parameters );
	}

	public static void trackRevenue( double total, String currencyCode, JSONObject parameters )
	{
		Log.i( TAG, "trackRevenue " + total + " " + currencyCode + " " + parameters );
	}

	public static void enablePushNotifications( String senderId )
	{
		Log.i( TAG, "enablePushNotifications " + senderId );
	}

	public static void setChannelContent( int channelId, JSONArray content )
	{
		channels.put( channelId, content );
	}

	public static void channel( final int channelId, final OmniataChannelResponseHandler handler )
	{
		final JSONArray content = channels.get( channelId );
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( content != null )
				{
					handler.onSuccess( channelId, content );
				}
				else
				{
					handler.onError( channelId, new Exception( "No content for channel " + channelId ) );
				}
			}
		} );
	}
}
