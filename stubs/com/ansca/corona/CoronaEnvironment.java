/*
 * Stand-in of the Corona engine: the process-wide view of the Corona activity, its loaded runtime
 * and the runtime listeners. A listener added while a runtime is loaded is told onLoaded for it.
 */
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment
{
	static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();
	static CoronaActivity activity;
	static CoronaRuntime runtime;

	private CoronaEnvironment()
	{
	}

	public static CoronaActivity getCoronaActivity()
	{
		return activity;
	}

	public static Context getApplicationContext()
	{
		return activity.getApplicationContext();
	}

	public static void addRuntimeListener( CoronaRuntimeListener listener )
	{
		listeners.add( listener );
		if ( runtime != null )
		{
			listener.onLoaded( runtime );
		}
	}

	public static void removeRuntimeListener( CoronaRuntimeListener listener )
	{
		listeners.remove( listener );
	}
}
