package com.lanveria.entity.common.utils;

import org.json.JSONObject;

import java.util.Map;

/** A map of strings as a JSON object: toString gives its JSON text. */
public class JsonUtil {
	private final Map<String, String> mMap;

	public JsonUtil(Map<String, String> map) {
		mMap = map;
	}

	@Override
	public String toString() {
		return new JSONObject(mMap).toString();
	}
}
