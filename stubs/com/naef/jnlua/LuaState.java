/*
 * Replacement for JNLua's LuaState (JNLua is served by no registry), handing on to LuaJ. It keeps
 * a Lua-style stack of LuaJ values: positive indexes count from the bottom of the running Java
 * function's own frame, negative ones from the top, and REGISTRYINDEX names the registry. Only the
 * members that the plug-ins and the Corona stand-in call are here.
 */
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	/** Where the running Java function's frame starts; index 1 is stack.get( base ). */
	private int base = 0;

	// Stack access

	private int position( int index )
	{
		return index > 0 ? base + index - 1 : stack.size() + index;
	}

	private LuaValue value( int index )
	{
		if ( index == REGISTRYINDEX )
		{
			return registry;
		}
		int position = position( index );
		return position >= base && position < stack.size() ? stack.get( position ) : LuaValue.NONE;
	}

	private void push( LuaValue value )
	{
		stack.add( value );
	}

	private LuaValue popValue()
	{
		return stack.remove( stack.size() - 1 );
	}

	private void truncate( int size )
	{
		stack.subList( size, stack.size() ).clear();
	}

	public void setTop( int index )
	{
		int size = index >= 0 ? base + index : stack.size() + index + 1;
		while ( stack.size() < size )
		{
			push( LuaValue.NIL );
		}
		truncate( size );
	}

	public void pop( int count )
	{
		truncate( stack.size() - count );
	}

	public void pushValue( int index )
	{
		push( value( index ) );
	}

	public void insert( int index )
	{
		stack.add( position( index ), popValue() );
	}

	public void remove( int index )
	{
		stack.remove( position( index ) );
	}

	// Pushing

	public void pushNil()
	{
		push( LuaValue.NIL );
	}

	public void pushBoolean( boolean value )
	{
		push( LuaValue.valueOf( value ) );
	}

	public void pushInteger( int value )
	{
		push( LuaValue.valueOf( value ) );
	}

	public void pushString( String value )
	{
		push( LuaValue.valueOf( value ) );
	}

	public void pushString( byte[] value )
	{
		push( LuaValue.valueOf( value ) );
	}

	/** Boolean, Number, String and null become Lua values; other objects become userdata. */
	public void pushJavaObject( Object object )
	{
		push( object == null ? LuaValue.NIL : CoerceJavaToLua.coerce( object ) );
	}

	public void pushJavaFunction( final JavaFunction function )
	{
		push( new VarArgFunction()
		{
			@Override
			public Varargs invoke( Varargs args )
			{
				return invokeJava( function, args );
			}
		} );
	}

	public void newTable()
	{
		push( new LuaTable() );
	}

	/** Runs a Java function called from Lua in a frame of its own, its arguments at 1 and up. */
	private Varargs invokeJava( JavaFunction function, Varargs args )
	{
		int callerBase = base;
		base = stack.size();
		try
		{
			for ( int i = 1; i <= args.narg(); i++ )
			{
				push( args.arg( i ) );
			}
			int count = function.invoke( this );
			LuaValue[] results = stack.subList( stack.size() - count, stack.size() ).toArray( new LuaValue[count] );
			return LuaValue.varargsOf( results );
		}
		catch ( LuaRuntimeException e )
		{
			throw new LuaError( e.getMessage() );
		}
		finally
		{
			truncate( base );
			base = callerBase;
		}
	}

	// Reading

	public LuaType type( int index )
	{
		LuaValue value = value( index );
		return value == LuaValue.NONE ? LuaType.NONE : LuaType.values()[value.type() + 1];
	}

	public String typeName( int index )
	{
		return type( index ).displayText();
	}

	public boolean isNoneOrNil( int index )
	{
		return value( index ).isnil();
	}

	public boolean isNumber( int index )
	{
		return value( index ).isnumber();
	}

	public boolean isString( int index )
	{
		return value( index ).isstring();
	}

	public boolean toBoolean( int index )
	{
		return value( index ).toboolean();
	}

	public double toNumber( int index )
	{
		return value( index ).tonumber().todouble();
	}

	public String toString( int index )
	{
		LuaValue value = value( index );
		return value.isstring() ? value.tojstring() : null;
	}

	// Argument checks, raising Lua argument errors

	private void argumentError( int index, String expected )
	{
		throw new LuaRuntimeException( String.format( "bad argument #%d (%s expected, got %s)", index, expected, typeName( index ) ) );
	}

	public void checkType( int index, LuaType type )
	{
		if ( type( index ) != type )
		{
			argumentError( index, type.displayText() );
		}
	}

	public boolean checkBoolean( int index )
	{
		checkType( index, LuaType.BOOLEAN );
		return toBoolean( index );
	}

	public double checkNumber( int index )
	{
		if ( !isNumber( index ) )
		{
			argumentError( index, "number" );
		}
		return toNumber( index );
	}

	public int checkInteger( int index )
	{
		return (int) checkNumber( index );
	}

	public String checkString( int index )
	{
		if ( !isString( index ) )
		{
			argumentError( index, "string" );
		}
		return toString( index );
	}

	// Tables and globals

	public void getGlobal( String name )
	{
		push( globals.get( name ) );
	}

	public void getField( int index, String key )
	{
		push( value( index ).get( key ) );
	}

	public void setField( int index, String key )
	{
		LuaValue table = value( index );
		table.set( key, popValue() );
	}

	/** Pops a key and pushes the next key and value of the table at index, or pushes nothing at its end. */
	public boolean next( int index )
	{
		LuaValue table = value( index );
		Varargs entry = table.next( popValue() );
		if ( entry.arg1().isnil() )
		{
			return false;
		}
		push( entry.arg1() );
		push( entry.arg( 2 ) );
		return true;
	}

	public void rawGet( int index, int key )
	{
		push( value( index ).rawget( key ) );
	}

	/** Pops the top value into the table at index under a free key and returns it; nil gives -1. */
	public int ref( int index )
	{
		LuaValue table = value( index );
		LuaValue value = popValue();
		if ( value.isnil() )
		{
			return -1;
		}
		int key = 1;
		while ( !table.rawget( key ).isnil() )
		{
			key++;
		}
		table.rawset( key, value );
		return key;
	}

	public void unref( int index, int key )
	{
		if ( key >= 0 )
		{
			value( index ).rawset( key, LuaValue.NIL );
		}
	}

	/**
	 * Creates or extends the global table moduleName (dotted names nest), sets the functions in it,
	 * records it in package.loaded and leaves it on the stack.
	 */
	public void register( String moduleName, NamedJavaFunction[] functions )
	{
		LuaValue table = globals;
		for ( String part : moduleName.split( "\\." ) )
		{
			LuaValue inner = table.get( part );
			if ( !inner.istable() )
			{
				inner = new LuaTable();
				table.set( part, inner );
			}
			table = inner;
		}
		for ( NamedJavaFunction function : functions )
		{
			pushJavaFunction( function );
			table.set( function.getName(), popValue() );
		}
		globals.get( "package" ).get( "loaded" ).set( moduleName, table );
		push( table );
	}

	// Running Lua

	/** Compiles a chunk and pushes it as a function. */
	public void load( String chunk, String chunkName )
	{
		try
		{
			push( globals.load( chunk, chunkName ) );
		}
		catch ( LuaError e )
		{
			throw new LuaRuntimeException( e.getMessage() );
		}
	}

	/** Calls the function below the nargs arguments; nresults -1 keeps every result. */
	public void call( int nargs, int nresults )
	{
		int position = stack.size() - nargs - 1;
		LuaValue function = stack.get( position );
		LuaValue[] args = stack.subList( position + 1, stack.size() ).toArray( new LuaValue[nargs] );
		truncate( position );
		Varargs results;
		try
		{
			results = function.invoke( LuaValue.varargsOf( args ) );
		}
		catch ( LuaError e )
		{
			throw new LuaRuntimeException( e.getMessage() );
		}
		int count = nresults < 0 ? results.narg() : nresults;
		for ( int i = 1; i <= count; i++ )
		{
			push( results.arg( i ) );
		}
	}
}
