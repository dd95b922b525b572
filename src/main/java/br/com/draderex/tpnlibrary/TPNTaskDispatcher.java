package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTask;

/**
 * Sends the library's work to the Corona activity: Lua handlers as runtime tasks, view work on
 * the UI thread.
 */
public final class TPNTaskDispatcher
{
	private TPNTaskDispatcher()
	{
	}

	public static void dispatchTask( CoronaRuntimeTask task )
	{
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send( task );
	}

	public static void runOnUiThread( Runnable runnable )
	{
		CoronaEnvironment.getCoronaActivity().runOnUiThread( runnable );
	}
}
