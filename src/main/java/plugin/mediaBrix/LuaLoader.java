package plugin.mediaBrix;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the mediaBrix Lua API (init, load, isLoaded, show) and forwards MediaBrix SDK
 * callbacks to the Lua listener as "adsRequest" events with provider "mediaBrix". fListener == -1
 * means no listener is held: init runs only in that state, and load, isLoaded and show reject calls.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	// Plugin vars
	private final String kName = "plugin.mediaBrix";
	private final String kEvent = "adsRequest";
	private final String kProviderName = "mediaBrix";
	private final String kVersionNumber = "1";
	private final String CORONA_LOG_TAG = "Corona";
	private final String HAS_LOADED_KEY = "hasLoaded";
	private final String MEDIABRIX_AD_NAME = "mediaBrixAd";

	// Plugin Vars
	private int fListener;
	private static MediaBrixListener mediaBrixListener;
	private CoronaRuntimeTaskDispatcher fRuntimeTaskDispatcher;
	/**
	 * Maps placementId to a per-ad map holding HAS_LOADED_KEY. Created by init and null again
	 * after onExiting. An entry lives from load until the ad closes, is unavailable, or the
	 * runtime resumes.
	 */
	private Map<String, Object> mediaBrixAds = null;

	/**
	 * Constructor
	 */
	public LuaLoader() {
		// Initialize member variables.
		fListener = -1;

		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Removes entries through the iterator so the map is not changed behind the loop. Each inner
	 * map is cleared as well.
	 */
	private void removeAdsFromDict() {
		if (mediaBrixAds != null) {
			Iterator<Map.Entry<String, Object>> iterator = mediaBrixAds.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(entry.getKey());
				iterator.remove();
				ad.clear();
			}

			mediaBrixAds.clear();
		}
	}

	/**
	 * Response listener passed to beacon requests. It returns no values, so the network result is
	 * ignored.
	 */
	public class PerkBeaconListener implements JavaFunction {
		@Override
		public int invoke(LuaState L) {
			return 0;
		}
	}

    /**
     * dispatchLuaEvent - Dispatches a Lua event to the addressed Corona Lua listener
     * @param phase - String
     */
    public void dispatchLuaEvent(final String phase, final String type) {
        // Hops to the UI thread, then queues the work onto the Lua runtime through the dispatcher.
        // Without an activity the event is dropped. Only non-null arguments become event fields.
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onExiting there is no runtime to send to, and the event is dropped.
                    if (fRuntimeTaskDispatcher == null) {
                        return;
                    }

                    fRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            try {
                                LuaState L = runtime.getLuaState();

                                CoronaLua.newEvent(L, kEvent);

                                if (phase != null) {
                                    L.pushString(phase);
                                    L.setField(-2, "phase");
                                }

                                if (type != null) {
                                    L.pushString(type);
                                    L.setField(-2, "type");
                                }

                                if (kProviderName != null) {
                                    L.pushString(kProviderName);
                                    L.setField(-2, "provider");
                                }

                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same as above, plus a placementId field when one is given.
     */
    public void dispatchLuaEvent(final String phase, final String type, final String placementId) {
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onExiting there is no runtime to send to, and the event is dropped.
                    if (fRuntimeTaskDispatcher == null) {
                        return;
                    }

                    fRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            try {
                                LuaState L = runtime.getLuaState();

                                CoronaLua.newEvent(L, kEvent);

                                if (phase != null) {
                                    L.pushString(phase);
                                    L.setField(-2, "phase");
                                }

                                if (type != null) {
                                    L.pushString(type);
                                    L.setField(-2, "type");
                                }

                                if (placementId != null) {
                                    L.pushString(placementId);
                                    L.setField(-2, "placementId");
                                }

                                if (kProviderName != null) {
                                    L.pushString(kProviderName);
                                    L.setField(-2, "provider");
                                }

                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A non-null errorMsg also sets isError = true and puts the message in response.
     */
    public void dispatchLuaEvent(final String phase, final String type, final String placementId, final String errorMsg) {
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onExiting there is no runtime to send to, and the event is dropped.
                    if (fRuntimeTaskDispatcher == null) {
                        return;
                    }

                    fRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            try {
                                LuaState L = runtime.getLuaState();

                                CoronaLua.newEvent(L, kEvent);

                                if (phase != null) {
                                    L.pushString(phase);
                                    L.setField(-2, "phase");
                                }

                                if (type != null) {
                                    L.pushString(type);
                                    L.setField(-2, "type");
                                }

                                if (placementId != null) {
                                    L.pushString(placementId);
                                    L.setField(-2, "placementId");
                                }

                                if (errorMsg != null) {
                                    L.pushBoolean(true);
                                    L.setField(-2, "isError");
                                    L.pushString(errorMsg);
                                    L.setField(-2, "response");
                                }

                                if (kProviderName != null) {
                                    L.pushString(kProviderName);
                                    L.setField(-2, "provider");
                                }

                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * <p>
	 * Note that this method will be called everytime a new CoronaActivity has been launched.
	 * This means that you'll need to re-initialize this plugin here.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
                new load(),
                new isLoaded(),
                new show()
		};

		// require() passes the library name as the first argument.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	/**
	 * Called after the Corona runtime has been created and just before executing the "main.lua"
	 * file.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 *                Provides a LuaState object that allows the application to extend the Lua API.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Set up a CoronaRuntimeTaskDispatcher, which allows the ability to dispatch Lua listener
		// events from Java listeners.
		if (fRuntimeTaskDispatcher == null) {
			// Only the first dispatcher is kept. onExiting clears it so the next runtime gets its
			// own.
			fRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		}
	}

	/**
	 * Called just after the Corona runtime has executed the "main.lua" file.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	/**
	 * Called just after the Corona runtime has been suspended which pauses all rendering, audio, timers,
	 * and other Corona related operations. This can happen when another Android activity (ie: window) has
	 * been displayed, when the screen has been powered off, or when the screen lock is shown.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	/**
	 * Called just after the Corona runtime has been resumed after a suspend.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

		if ( coronaActivity != null ) {
			coronaActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every tracked ad is forgotten after a resume. Each placement must be loaded
					// again before isLoaded reports true or show will display it.
					MediabrixAPI.getInstance().onResume(coronaActivity);

					removeAdsFromDict();
				}
			});
		}
	}

	/**
	 * Called just before the Corona runtime terminates.
	 * <p>
	 * This happens when the Corona activity is being destroyed which happens when the user presses the Back button
	 * on the activity, when the native.requestExit() method is called in Lua, or when the activity's finish()
	 * method is called. This does not mean that the application is exiting.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Remove the Lua listener reference.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);

		// With -1 restored, init can run again and the other API functions refuse calls until it
		// does.
		fListener = -1;
		mediaBrixListener = null;

		// The ads map only exists once init() has been called
		if (mediaBrixAds != null) {
			mediaBrixAds.clear();
		}
		mediaBrixAds = null;

		fRuntimeTaskDispatcher = null;
	}

	@SuppressWarnings("unused")
	private class init implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Once a listener is held, further init calls do nothing.
			if (fListener == -1) {
				mediaBrixAds = new ConcurrentHashMap<String, Object>();
				mediaBrixListener = new MediaBrixListener();

				// Set the name of the event
				final String eventName = "mediaBrix";

				// Get the listener
				if (CoronaLua.isListener(luaState, 1, eventName)) {
					// declare appId
					final String appId;
					// options table
					if (luaState.type(2) == LuaType.TABLE) {
						luaState.getField(-1, "appId");
						if (luaState.type(-1) == LuaType.STRING) {
							// get appId from options
							appId = luaState.toString(-1);
							luaState.pop(1);
						} else {
							Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.init(adListener, options) options.appId (string) expected, got %s", luaState.typeName(-1)));
							return 0;
						}
					} else {
						Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.init(adListener, options) options table expected, got %s", luaState.typeName(2)));
						return 0;
					}
					// Assign the listener to the class scoped variable once the options are valid
					fListener = CoronaLua.newRef(luaState, 1);

					// Starts device info collection early so later beacons have a chance to carry
					// real values.
					CoronaBeacon.getDeviceInfo();

					final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

					if ( coronaActivity != null ) {
						coronaActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MediabrixAPI.getInstance().onResume(coronaActivity);
								// SDK calls are made on the UI thread.
								MediabrixAPI.getInstance().initialize(coronaActivity, "http://mobile.mediabrix.com/v2/manifest", appId, mediaBrixListener);
							}
						});

						// "init" is dispatched once the SDK setup is queued, not when the SDK
						// reports anything.
						dispatchLuaEvent("init", null);
					}
				} else {
					Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.init() Ad listener expected, got %s", luaState.typeName(1)));
				}
			}

			return 0;
		}
	}

	private class load implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (fListener == -1) {
				Log.e(CORONA_LOG_TAG, "ERROR: mediaBrix.load() you must call mediaBrix.init() before making any other mediaBrix.* Api calls");
			} else {
				// Get the first argument from the Lua stack
				if (luaState.type(1) == LuaType.STRING) {
					final String placementId = luaState.toString( 1 );

					final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

					if ( coronaActivity != null ) {
						coronaActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A placement already tracked is ignored, so repeated load calls
								// send no extra request beacon. It can be loaded again once
								// closed, unavailable or cleared on resume.
								if (mediaBrixAds.containsKey(placementId) == false) {
									CoronaBeacon.sendDeviceDataToBeacon(fRuntimeTaskDispatcher, kName, kVersionNumber, CoronaBeacon.REQUEST, placementId, new PerkBeaconListener());
									MediabrixAPI.getInstance().load(coronaActivity, placementId, null);

									// Starts as not loaded. onAdReady flips the flag.
									Map<String, Object> ad = new HashMap<String, Object>();
									ad.put(HAS_LOADED_KEY, false);
									mediaBrixAds.put(placementId, ad);
								}
							}
						});
					}
				} else {
					Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.load(placementId) placementId (string) expected, got %s", luaState.typeName(1)));
				}
			}

			return 0;
		}
	}

	private class isLoaded implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "isLoaded";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (fListener == -1) {
				Log.e(CORONA_LOG_TAG, "ERROR: mediaBrix.isLoaded() you must call mediaBrix.init() before making any other mediaBrix.* Api calls");
			} else {
				// Get the first argument from the Lua stack
				if (luaState.type(1) == LuaType.STRING) {
					final String placementId = luaState.toString( 1 );
					boolean hasLoaded = false;

					// An untracked placement reports false. One boolean is always returned for a
					// valid placementId.
					if (mediaBrixAds.containsKey(placementId)) {
						Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(placementId);

						// A missing or null flag counts as not loaded.
						hasLoaded = Boolean.TRUE.equals(ad.get(HAS_LOADED_KEY));
					}

					luaState.pushBoolean(hasLoaded);

					return 1;
				} else {
					Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.isLoaded(placementId) placementId (string) expected, got %s", luaState.typeName(1)));
				}
			}

			return 0;
		}
	}

	private class show implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (fListener == -1) {
				Log.e(CORONA_LOG_TAG, "ERROR: mediaBrix.show() you must call mediaBrix.init() before making any other mediaBrix.* Api calls");
			} else {
				// Get the first argument from the Lua stack
				if (luaState.type(1) == LuaType.STRING) {
					final String placementId = luaState.toString( 1 );
                    boolean reloadWhenFinished = false;

					// The second argument is optional. Absent or nil means false, and any other
					// non-boolean type logs an error and aborts show.
					if (!luaState.isNoneOrNil(2)) {
						if (luaState.type(2) == LuaType.BOOLEAN) {
							reloadWhenFinished = luaState.toBoolean(2);
						} else {
							Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.show(placementId [, reloadWhenFinished]) reloadWhenFinished (boolean) expected, got %s", luaState.typeName(2)));
							return 0;
						}
					}

					final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

					// Copied to a final local so the Runnable can capture it.
					final boolean kReloadWhenFinished = reloadWhenFinished;

					if ( coronaActivity != null ) {
						coronaActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                if (mediaBrixAds.containsKey(placementId)) {
                                    Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(placementId);

                                    // The impression beacon and the "displayed" event go out
                                    // before the SDK show call, and only for an ad marked loaded.
                                    if (Boolean.TRUE.equals(ad.get(HAS_LOADED_KEY))) {
                                        CoronaBeacon.sendDeviceDataToBeacon(fRuntimeTaskDispatcher, kName, kVersionNumber, CoronaBeacon.IMPRESSION, placementId, new PerkBeaconListener());
                                        dispatchLuaEvent("displayed", null, placementId);

                                        MediabrixAPI.getInstance().show(coronaActivity, placementId, kReloadWhenFinished);
                                    } else {
                                        Log.w(CORONA_LOG_TAG, "WARNING: mediaBrix.show(placementId [, reloadWhenFinished]) The Ad has not finished loading yet");
                                    }
                                } else {
                                    Log.w(CORONA_LOG_TAG, "WARNING: mediaBrix.show(placementId [, reloadWhenFinished]) The Ad has not been loaded. Use mediaBrix.load(placementId) to load an Ad, before attempting to show it");
                                }
							}
						});
					}
				} else {
					Log.e(CORONA_LOG_TAG, String.format("ERROR: mediaBrix.show(placementId [, reloadWhenFinished]) placementId (string) expected, got %s", luaState.typeName(1)));
				}
			}

			return 0;
		}
	}

	/**
	 * Turns SDK callbacks into Lua events of type "mediaBrixAd".
	 */
	private class MediaBrixListener implements IAdEventsListener {
		@Override
		public void onAdClicked(String placementId){
			dispatchLuaEvent("clicked", MEDIABRIX_AD_NAME, placementId);
		}

		@Override
		public void onAdClosed(String placementId){
			// Closing drops the placement, so isLoaded turns false and load is accepted again.
			if (mediaBrixAds != null && mediaBrixAds.containsKey(placementId)) {
				Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(placementId);

				mediaBrixAds.remove(placementId);
				ad.clear();
			}

			dispatchLuaEvent("closed", MEDIABRIX_AD_NAME, placementId);
		}

		@Override
		public void onAdReady(String placementId){
			if (mediaBrixAds != null && mediaBrixAds.containsKey(placementId)) {
				Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(placementId);

				// Only tracked placements are marked, but "loaded" is dispatched for any placement
				// the SDK reports.
				ad.put(HAS_LOADED_KEY, true);
			}

			dispatchLuaEvent("loaded", MEDIABRIX_AD_NAME, placementId);
		}

		@Override
		public void onAdRewardConfirmation(String placementId){
			dispatchLuaEvent("reward", MEDIABRIX_AD_NAME, placementId);
		}

		/**
		 * No event here, since show already dispatches "displayed".
		 */
		@Override
		public void onAdShown(String placementId){}

		@Override
		public void onAdUnavailable(String placementId){
			// A failed placement is dropped so a later load call is accepted again.
			if (mediaBrixAds != null && mediaBrixAds.containsKey(placementId)) {
				Map<String, Object> ad = (Map<String, Object>) mediaBrixAds.get(placementId);

				mediaBrixAds.remove(placementId);
				ad.clear();
			}

			dispatchLuaEvent("failed", MEDIABRIX_AD_NAME, placementId);
		}

		@Override
		public void onStarted(String placementId) {}
	}
}
