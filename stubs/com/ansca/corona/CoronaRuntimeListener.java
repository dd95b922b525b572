/*
 * Stand-in of the Corona engine that hosts the plug-ins (the engine is not here): a listener of a
 * runtime's life, told by CoronaActivity.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener
{
	void onLoaded( CoronaRuntime runtime );

	void onStarted( CoronaRuntime runtime );

	void onSuspended( CoronaRuntime runtime );

	void onResumed( CoronaRuntime runtime );

	void onExiting( CoronaRuntime runtime );
}
