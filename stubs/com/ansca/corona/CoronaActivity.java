/*
 * Stand-in of the Corona engine's activity. Creating it creates a runtime, tells every runtime
 * listener onLoaded, runs the Lua script that the intent's EXTRA_MAIN names (the game's main.lua),
 * then tells onStarted. Pausing tells onSuspended, resuming after a pause onResumed, and
 * destroying it onExiting. getOverlayView() is a view group laid over the content.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity
extends Activity
{
	public static final String EXTRA_MAIN = "main";

	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher runtimeTaskDispatcher;
	private boolean suspended = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FrameLayout content = new FrameLayout( this );
		overlayView = new FrameLayout( this );
		content.addView( overlayView );
		setContentView( content );

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		runtime = new CoronaRuntime( metrics.widthPixels, metrics.heightPixels );
		runtimeTaskDispatcher = new CoronaRuntimeTaskDispatcher( runtime );
		CoronaEnvironment.activity = this;
		CoronaEnvironment.runtime = runtime;
		for ( CoronaRuntimeListener listener : CoronaEnvironment.listeners )
		{
			listener.onLoaded( runtime );
		}
		String main = getIntent().getStringExtra( EXTRA_MAIN );
		if ( main != null )
		{
			try
			{
				runtime.run( new String( Files.readAllBytes( Paths.get( main ) ), StandardCharsets.UTF_8 ), "=" + main );
			}
			catch ( IOException e )
			{
				throw new IllegalStateException( e );
			}
		}
		for ( CoronaRuntimeListener listener : CoronaEnvironment.listeners )
		{
			listener.onStarted( runtime );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		suspended = true;
		for ( CoronaRuntimeListener listener : CoronaEnvironment.listeners )
		{
			listener.onSuspended( runtime );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( suspended )
		{
			suspended = false;
			for ( CoronaRuntimeListener listener : CoronaEnvironment.listeners )
			{
				listener.onResumed( runtime );
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		for ( CoronaRuntimeListener listener : CoronaEnvironment.listeners )
		{
			listener.onExiting( runtime );
		}
		CoronaEnvironment.runtime = null;
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}

	public FrameLayout getOverlayView()
	{
		return overlayView;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher()
	{
		return runtimeTaskDispatcher;
	}
}
