/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.draderex.honeybattle;

public final class Manifest
{

	public static final class permission
	{

		public static final String C2D_MESSAGE = "br.com.draderex.honeybattle.permission.C2D_MESSAGE";
	}
}
