/*
 * Opens the application's private "TPNPersistence" preferences once per instance through Corona's
 * context; getEditor hands out a fresh editor on each call.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.ansca.corona.CoronaEnvironment;

/**
 * The library's SharedPreferences.
 */
public final class TPNPersistence
{
	private SharedPreferences preferences = CoronaEnvironment.getApplicationContext().getSharedPreferences( "TPNPersistence", Context.MODE_PRIVATE );

	public SharedPreferences.Editor getEditor()
	{
		return preferences.edit();
	}
}
