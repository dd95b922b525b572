package plugin.omniata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.OmniataChannelResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {
	private CoronaRuntimeTaskDispatcher taskDispatcher;
	// -1 means no channel callback has been set
	private int channel_callback = -1;
	/**
	 * Creates a new Lua interface to this plugin.
	 */
	public LuaLoader() {
		// Register a listener for the Corona runtime events.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	}

	/**
	 * Parses "k1=v1&k2=v2" into {"k1":"v1","k2":"v2"}, URL-decoding each side. A piece without "="
	 * (including an empty referrer) makes splitted[1] throw ArrayIndexOutOfBoundsException to the
	 * caller. For "a=b=c" only "b" is kept, and a repeated key keeps its last value.
	 */
	private JSONObject buildAttributionFromReferrer(String str) throws JSONException, ArrayIndexOutOfBoundsException {
		JSONObject obj = new JSONObject();
		String[] split = str.split("&");
		for (String eachSplit : split) {
			String[] splitted = eachSplit.split("=");
			try {
				obj.put(URLDecoder.decode(splitted[0], "UTF-8"), URLDecoder.decode(splitted[1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// No op
			}
		}
		return obj;
	}
	
	private void sendPendingAttributionEvent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE);
		String referralCode = prefs.getString("referrer", null);
		if (referralCode != null) {
			// The referrer is removed before tracking, so it is reported at most once even if
			// building or tracking the event throws.
			prefs.edit().remove("referrer").commit();
			try {
				try {
					JSONObject obj = buildAttributionFromReferrer(referralCode);
					Omniata.track("referral_attribution", obj);
				} catch (ArrayIndexOutOfBoundsException e) {
					// A key without a value: report the raw referrer instead
					JSONObject obj = new JSONObject();
					obj.put("url", referralCode);
					Omniata.track("referral_attribution_failure", obj);
				}
			} catch (JSONException e) {
				Log.d("Omniata", "Error trying to send referral attribution event: " + e.toString());
			}
		}
	}
	
	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new initFunction(),
			new trackFunction(),
			new trackLoadFunction(),
			new trackRevenueFunction(),
			new channelFunction(),
			new setChannelCallbackFunction(),
			new enablePushNotificationsFunction(),
		};
		String libName = L.toString( 1 );
		
		// Initialize channel stuff
		L.pushNil();
		// Referencing nil returns Lua's REFNIL (-1) and pops the pushed nil. This resets
		// channel_callback to the no-callback sentinel each time the library is required.
		channel_callback = L.ref(LuaState.REGISTRYINDEX);
		
		// Bound to the state that required the plugin; onLoaded replaces it when a new runtime is
		// created.
		taskDispatcher = new CoronaRuntimeTaskDispatcher(L);
		
		// register leaves the library table on the stack, and that table is the single value
		// returned below.
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	@SuppressWarnings("unused")
	private class enablePushNotificationsFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "enablePushNotifications";
		}
		@Override
		public int invoke(LuaState L) {
			Omniata.enablePushNotifications(L.checkString(1));
			return 0;
		}
	}
	
	@SuppressWarnings("unused")
	private class setChannelCallbackFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setChannelCallback";
		}
		@Override
		public int invoke(LuaState L) {
			// Dropping any extra arguments makes the function the top value, which ref pops and
			// stores.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			channel_callback = L.ref(LuaState.REGISTRYINDEX);
			
			return 0;
		}
	}
	
	@SuppressWarnings("unused")
	private class channelFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "channel";
		}
		@Override
		public int invoke(LuaState L) {
			final int channel = L.checkInteger(1);
			// A callback must be set before requesting a channel; otherwise the request is never
			// sent.
			if (channel_callback == -1) {
				throw new LuaRuntimeException("No channel callback defined.");
			}
			
			Omniata.channel(channel, new OmniataChannelResponseHandler() {
				@Override
				public void onError(int channelId, Exception error) {
					// Responses go through the dispatcher so the Lua callback runs inside the
					// Corona runtime, whichever thread the SDK reports on. An error arrives as nil
					// and the channel id is not passed.
					taskDispatcher.send(new ChannelCallbackResponseTask(null));
				}
				@Override
				public void onSuccess(int channelId, JSONArray content) {
					taskDispatcher.send(new ChannelCallbackResponseTask(content.toString()));
				}
			});
			return 0;
		}
	}
	
	/** Invokes the Lua channel callback with the response, or nil on error. */
	private final class ChannelCallbackResponseTask implements CoronaRuntimeTask {
		private final String response;

		ChannelCallbackResponseTask(String response) {
			this.response = response;
		}
		@Override
		public void executeUsing(CoronaRuntime runtime) {
			// The callback may have been reset by onLoaded between the request and its delivery;
			// the response is then dropped.
			if (channel_callback < 0) return;
			
			LuaState L = runtime.getLuaState();
			
			L.rawGet(LuaState.REGISTRYINDEX, channel_callback);
			if (response != null) {
				L.pushString(response);
			} else {
				L.pushNil();
			}
			// The callback is invoked with one argument and no results, and errors it raises are
			// not caught here.
			L.call(1, 0);
		}
	}
	
	@SuppressWarnings("unused")
	private class trackRevenueFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "trackRevenue";
		}
		@Override
		public int invoke(LuaState L) {
			// Amount and currency are required; the third argument may be omitted.
			Omniata.trackRevenue(L.checkNumber(1), L.checkString(2), LuaToJson.convertTableFromStringOptional(L, 3));
			return 0;
		}
	}
	
	@SuppressWarnings("unused")
	private class trackLoadFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "trackLoad";
		}
		@Override
		public int invoke(LuaState L) {
			Omniata.trackLoad(LuaToJson.convertTableFromStringOptional(L, 1));
			return 0;
		}
	}
	
	@SuppressWarnings("unused")
	private class trackFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "track";
		}
		@Override
		public int invoke(LuaState L) {
			// Unlike trackLoad and trackRevenue, the parameter argument is not optional.
			Omniata.track(L.checkString(1), LuaToJson.convertTableFromString(L, 2));
			return 0;
		}
	}

	@SuppressWarnings("unused")
	private class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			Omniata.initialize(activity, L.checkString(1), L.checkString(2), L.checkString(3));
			// A stored referral is sent only here, after the SDK has been initialized with the
			// three required strings.
			sendPendingAttributionEvent(activity);
			return 0;
		}
	}

	/**
	 * Implements the Corona runtime event handler that will be called when the runtime
	 * begins suspended execution or when it resumes.
	 */
	private	class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
			// Called when a new Corona runtime has been created for this plugin to use.
			taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
			// Reset plugin
			channel_callback = -1;
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
			// Called when the runtime's Lua state is ready to be used.
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
			// Called when the runtime begins suspended execution such as when a new activity has been launched,
			// the app has been suspended, the device has been put to sleep, etc.
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			// Called when the runtime resumes from suspended execution.
		}

		@Override
		public void onExiting(CoronaRuntime runtime) {
		}
	}
}
