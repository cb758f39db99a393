/*
 * Stand-in for the native Lua engine's Sys bridge. No Lua runs here: callLua records the name
 * of the Lua function Java asked for (a list the host and tests read) and prints it.
 */
package com.lanveria.engine.made;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sys {
	public static final List<String> luaCalls = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Object> sValues = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void callLua(String luaFunctionName) {
		luaCalls.add(luaFunctionName);
		System.out.println("callLua " + luaFunctionName);
	}

	public static String getString(String key) {
		Object value = sValues.get(key);
		return value == null ? null : value.toString();
	}

	public static void setString(String key, String value) {
		sValues.put(key, value);
	}

	public static void setInt(String key, int value) {
		sValues.put(key, value);
	}
}
