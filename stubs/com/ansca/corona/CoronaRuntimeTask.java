/*
 * Stand-in of the Corona engine: work that a CoronaRuntimeTaskDispatcher runs with the runtime's
 * Lua state.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask
{
	void executeUsing( CoronaRuntime runtime );
}
