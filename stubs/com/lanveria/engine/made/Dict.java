/*
 * Stand-in for the native Lua engine's Dict: the key/value tables that Java and Lua both read
 * and write. The engine is not part of this project; here the tables live in memory.
 */
package com.lanveria.engine.made;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Dict {
	private static final Map<String, Map<String, Object>> sTables = new HashMap<String, Map<String, Object>>();

	private static synchronized Object get(String dict, String key) {
		Map<String, Object> table = sTables.get(dict);
		return table == null ? null : table.get(key);
	}

	private static synchronized void set(String dict, String key, Object value) {
		Map<String, Object> table = sTables.get(dict);
		if (table == null) {
			table = new TreeMap<String, Object>();
			sTables.put(dict, table);
		}
		table.put(key, value);
	}

	/** A copy of one table, for the host that prints what the engine was told. */
	public static synchronized Map<String, Object> getTable(String dict) {
		Map<String, Object> table = sTables.get(dict);
		return table == null ? new TreeMap<String, Object>() : new TreeMap<String, Object>(table);
	}

	public static String getString(String dict, String key) {
		Object value = get(dict, key);
		return value == null ? null : value.toString();
	}

	public static int getInt(String dict, String key, int defaultValue) {
		Object value = get(dict, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getDouble(String dict, String key, double defaultValue) {
		Object value = get(dict, key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void setString(String dict, String key, String value) {
		set(dict, key, value);
	}

	public static void setInt(String dict, String key, int value) {
		set(dict, key, value);
	}

	public static void setDouble(String dict, String key, double value) {
		set(dict, key, value);
	}
}
