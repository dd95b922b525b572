package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each test in a Corona activity of the stand-in, with the app that the manifest names. Lua
 * handlers call record(...), and events() gives what they recorded once the main looper has run.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class CoronaTestCase
{
	protected ActivityController<CoronaActivity> controller;
	protected CoronaRuntime runtime;
	protected LuaState L;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity( CoronaActivity.class ).setup();
		runtime = CoronaEnvironment.runtime;
		L = runtime.getLuaState();
		lua( "events = {} function record( ... ) local t = {} for i = 1, select( '#', ... ) do t[i] = tostring( ( select( i, ... ) ) ) end events[#events + 1] = table.concat( t, ' ' ) end" );
	}

	@After
	public void finish()
	{
		idle();
		controller.pause().stop().destroy();
	}

	protected void restart()
	{
		controller.pause().stop().destroy();
		start();
	}

	protected void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	protected void lua( String chunk )
	{
		L.load( chunk, "=test" );
		L.call( 0, 0 );
	}

	protected String eval( String expression )
	{
		L.load( "return " + expression, "=test" );
		L.call( 0, 1 );
		String value = L.toString( -1 );
		L.pop( 1 );
		return value;
	}

	/** What the Lua handlers recorded since the last call, joined by '|'. */
	protected String events()
	{
		idle();
		String recorded = eval( "table.concat( events, '|' )" );
		lua( "events = {}" );
		return recorded;
	}

	protected List<String> logs( String tag )
	{
		List<String> messages = new ArrayList<String>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
		{
			messages.add( item.msg );
		}
		return messages;
	}
}
