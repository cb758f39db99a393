package com.lanveria.entity.php;

import org.json.JSONObject;

public class JSONUtil {

	/** The JSON object in json, or null when it is not one. */
	public static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The error the server reports: {"error":{"msg":"..."}} (as it reports success.msg) or
	 * {"error":"..."}; "" when there is none.
	 */
	public static String checkErrorType(JSONObject obj) {
		JSONObject error = obj.optJSONObject("error");
		return error == null ? obj.optString("error") : error.optString("msg");
	}
}
