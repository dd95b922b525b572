/*
 * Stand-in of the Corona engine: its helpers for Lua events and listener references.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua
{
	private CoronaLua()
	{
	}

	/** Pushes an event table whose name is eventName. */
	public static void newEvent( LuaState L, String eventName )
	{
		L.newTable();
		L.pushString( eventName );
		L.setField( -2, "name" );
	}

	/** A function, or a table with a method named after the event. */
	public static boolean isListener( LuaState L, int index, String eventName )
	{
		if ( L.type( index ) == LuaType.TABLE )
		{
			L.getField( index, eventName );
			boolean hasMethod = L.type( -1 ) == LuaType.FUNCTION;
			L.pop( 1 );
			return hasMethod;
		}
		return L.type( index ) == LuaType.FUNCTION;
	}

	public static int newRef( LuaState L, int index )
	{
		L.pushValue( index );
		return L.ref( LuaState.REGISTRYINDEX );
	}

	public static void deleteRef( LuaState L, int ref )
	{
		L.unref( LuaState.REGISTRYINDEX, ref );
	}

	/**
	 * Pops the event on top of the stack and calls the listener behind listenerRef with it: a
	 * function, or the table's method named after the event.
	 */
	public static void dispatchEvent( LuaState L, int listenerRef, int nresults )
	{
		L.rawGet( LuaState.REGISTRYINDEX, listenerRef );
		if ( L.type( -1 ) == LuaType.TABLE )
		{
			L.getField( -2, "name" );
			L.getField( -2, L.toString( -1 ) );
			L.remove( -2 );
			// method, table, event
			L.insert( -3 );
			L.insert( -2 );
			L.call( 2, nresults );
		}
		else
		{
			L.insert( -2 );
			L.call( 1, nresults );
		}
	}
}
