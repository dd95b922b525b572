/*
 * Gathers app and device details into static fields and posts them, with a plugin name, version
 * and event type, to a beacon endpoint through the Lua network.request function. getDeviceInfo
 * fills the fields from the UI thread, and the advertising id from a background task.
 * sendDeviceDataToBeacon reads those fields later, on the Corona runtime thread. If it runs before
 * the lookups finish, the still-unset fields go out as "unknown".
 */
package plugin.mediaBrix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CoronaBeacon {
	/**
	 * These are the expected event types, but sendDeviceDataToBeacon appends any non-null
	 * eventType to the URL without checking it against them.
	 */
	public static final String REQUEST = "request";
	public static final String IMPRESSION = "impression";
	public static final String DELIVERY = "delivery";

	/**
	 * Each field keeps "unknown" if its lookup in getDeviceInfo fails, because each lookup catches
	 * its own exceptions.
	 */
	private static String appVersion = "unknown";
	private static String appLabel = "unknown";
	private static String androidId = "unknown";
	private static String advertisingId = "unknown";

	/**
	 * Does nothing when no Corona activity exists; otherwise the lookups are posted to the UI
	 * thread and this returns before they finish.
	 */
	public static void getDeviceInfo() {

		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

		if (coronaActivity == null) {
			return;
		}

		coronaActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Context coronaContext = CoronaEnvironment.getApplicationContext();

				// The advertising id lookup runs on an AsyncTask because AdvertisingIdClient must
				// not be called on the main thread, so advertisingId may be set after the other
				// fields.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {

						AdvertisingIdClient.Info adInfo = null;
						try {
							adInfo = AdvertisingIdClient.getAdvertisingIdInfo(coronaContext);
						} catch (GooglePlayServicesNotAvailableException e) {
						} catch (GooglePlayServicesRepairableException e) {
						} catch (IOException e) {
						}

						// If the lookup above threw, adInfo is still null and the caught
						// NullPointerException leaves advertisingId at its earlier value.
						try {
							advertisingId = adInfo.getId();
						} catch (NullPointerException e) {
						}


						return advertisingId;
					}
				}.execute();

				try {
					appVersion = coronaContext.getPackageManager().getPackageInfo(
							coronaContext.getPackageName(), 0).versionName;
				} catch (Exception e) { }

				ApplicationInfo applicationInfo = null;
				PackageManager packageManager = coronaContext.getApplicationContext().getPackageManager();
				try {
					applicationInfo = packageManager.getApplicationInfo(coronaContext.getPackageName(), 0);
				} catch (final PackageManager.NameNotFoundException e) {
				}

				// appLabel changes only when both the application info and its label were found.
				if (applicationInfo != null) {
					final CharSequence tmpAppLabel = packageManager.getApplicationLabel(applicationInfo);

					if (tmpAppLabel != null) appLabel = tmpAppLabel.toString();
				}

				try{
					androidId = Settings.Secure.getString(coronaContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) { }
			}
		});
	}

	/**
	 * Throws IllegalArgumentException when pluginName, pluginVersion or eventType is null;
	 * placement may be null. It always returns 0, because the send is queued on the runtime and
	 * any failure there is only printed.
	 */
	public static int sendDeviceDataToBeacon(final CoronaRuntimeTaskDispatcher runtimeTaskDispatcher,
												   final String pluginName,
												   final String pluginVersion,
												   final String eventType,
												   final String placement,
												   final JavaFunction networkListener) {

		if (pluginName == null) {
			throw new IllegalArgumentException(
					"Corona Beacon - Plugin name cannot be null. This should match your plugins name, i.e. plugin.applovin");
		}

		if (pluginVersion == null) {
			throw new IllegalArgumentException(
					"Corona Beacon - Plugin version cannot be null. This should match your plugins version number, i.e. 1.0");
		}

		if (eventType == null) {
			throw new IllegalArgumentException("Corona Beacon - eventType cannot be null. This should be one of the following strings: request, impression or delivery");
		}

		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

		// Without an activity nothing is queued, yet the caller still gets 0.
		if (coronaActivity != null) {
			runtimeTaskDispatcher.send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					try {
						LuaState L = runtime.getLuaState();

						if (coronaActivity == null) {
							return;
						}

						Context coronaContext = CoronaEnvironment.getApplicationContext();
						int device_width = 0;
						int device_height = 0;
						String deviceInfo = "";

						// Get the display details!
						L.getGlobal("display");
						// The display table sits at -1; pop(1) drops pixelWidth to reach display
						// again, and pop(2) below drops pixelHeight and display, restoring the
						// stack.
						L.getField(-1, "pixelWidth");
						device_width = (int)L.toNumber(-1);
						L.pop(1);
						L.getField(-1, "pixelHeight");
						device_height = (int)L.toNumber(-1);
						L.pop(2);

						// Setup the key/value pairs for the post data to send. The static fields
						// are read at send time, so they hold whatever getDeviceInfo has filled in
						// by then.
						Map postData = new HashMap();
						postData.put("app_name", appLabel);
						postData.put("app_version", appVersion);
						postData.put("app_bundle_id", coronaContext.getPackageName());
						postData.put("device_manufacturer", Build.MANUFACTURER);
						postData.put("device_model", Build.MODEL);
						// For example, a 1080 by 1920 display gives "1080x1920".
						String screenResolution = String.format("%dx%d", device_width, device_height);
						postData.put("device_resolution", screenResolution);
						postData.put("os_name", "Android");
						postData.put("os_version", Build.VERSION.SDK);
						postData.put("android_advertising_id", advertisingId);
						postData.put("android_id", androidId);
						postData.put("sdk_version", "1.0");
						postData.put("sdk_platform", "corona");
						postData.put("name", pluginName);
						postData.put("version", pluginVersion);

						// Build a string containing the post data
						Set set = postData.entrySet();
						Iterator it = set.iterator();

						// HashMap iteration order is unspecified, so the pairs may come in any
						// order, for example "os_name=Android;sdk_platform=corona;...".
						while(it.hasNext()) {
							Map.Entry mapEntry = (Map.Entry)it.next();
							deviceInfo = deviceInfo + String.format("%s=%s;", mapEntry.getKey(), mapEntry.getValue());
						}

						// Drops the trailing ';'. The map always holds 14 entries, so the string
						// is never empty here.
						deviceInfo = deviceInfo.substring(0, deviceInfo.length() - 1);

						// URL to post data to
						String requestURL = "https://monetize-api.coronalabs.com/v1/plugin-beacon.json?event=" + eventType;

						// With eventType "request" and placement "abc", the URL ends in
						// "?event=request&placement=abc".
						if (placement != null) {
							requestURL += "&placement=" + placement;
						}

						L.getGlobal("network"); // Push the network library onto the stack
						L.getField(-1, "request"); // Get the request function
						L.pushString(requestURL); // Push the requestURL string onto the stack
						L.pushString("POST"); // Push POST
						L.pushJavaFunction(networkListener); // Push the network listener
						L.newTable(); // The params table
						L.newTable(); // params.headers
						L.pushString("application/json"); // Push the content-type header
						// Stack from the bottom is network, request, URL, "POST", listener,
						// params, headers, value; setField pops the value into headers.
						L.setField(-2, "Content-Type"); // params.headers.Content-Type = "application/json"
						L.pushString(deviceInfo);

						L.setField(-2, "Device-Info");
						// This moves the headers table into params, leaving request and its four
						// arguments above the network table.
						L.setField(-2, "headers");

						// Calls network.request(url, "POST", listener, params) and discards its
						// results, so only the network table is left to pop.
						L.call(4, 0);
						L.pop(1); // Remove the network library from the stack
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		return 0;
	}
}
