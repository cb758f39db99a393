/*
 * Stand-in for the native Lua engine's GhostLib: it keeps the orientation it is given.
 */
package com.lanveria.engine.made;

public class GhostLib {
	public static int orientation;

	public static void setOrientation(int value) {
		orientation = value;
	}
}
