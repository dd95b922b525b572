/*
 * Stand-in of the Corona engine: sends tasks to a runtime. A task runs on the main looper after
 * the current call returns, never inside it, and is dropped once its runtime has exited.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher
{
	private final CoronaRuntime runtime;
	private final Handler handler = new Handler( Looper.getMainLooper() );

	public CoronaRuntimeTaskDispatcher( CoronaRuntime runtime )
	{
		this.runtime = runtime;
	}

	/** The stand-in runs one runtime at a time: the loaded one owns L. */
	public CoronaRuntimeTaskDispatcher( LuaState L )
	{
		this( CoronaEnvironment.runtime );
	}

	public void send( final CoronaRuntimeTask task )
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( runtime == CoronaEnvironment.runtime )
				{
					task.executeUsing( runtime );
				}
			}
		} );
	}
}
