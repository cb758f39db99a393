/*
 * Stand-in for the native Lua engine's sound player: it keeps the volumes it is given.
 */
package com.lanveria.engine.made;

public class AppSound {
	public static float musicVolume = 1f;
	public static float effectVolume = 1f;
	public static boolean ended = false;

	public static void setMusicVolume(float volume) {
		musicVolume = volume;
	}

	public static void setEffectVolume(float volume) {
		effectVolume = volume;
	}

	public static void end() {
		ended = true;
	}
}
