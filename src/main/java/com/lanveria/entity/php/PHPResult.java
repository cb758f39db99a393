package com.lanveria.entity.php;

import org.json.JSONObject;

/**
 * The outcome of a PHPPost/PHPRequest call: code 0 is success, others are an HTTP status or a
 * negative failure code; retStr/json hold the body, obj the parsed JSON, error the failure text.
 */
public class PHPResult {
	public int code = 0;
	public String retStr;
	public String json;
	public JSONObject obj;
	public String error;

	public void setError(String error) {
		this.error = error;
	}

	public void reset() {
		code = 0;
		retStr = null;
		json = null;
		obj = null;
		error = null;
	}
}
