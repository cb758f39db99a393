/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The answer of a Graph request: its raw text, its JSON object, or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final String mRawResponse;
	private final JSONObject mJson;
	private final FacebookRequestError mError;

	public GraphResponse(String rawResponse, JSONObject json, FacebookRequestError error) {
		mRawResponse = rawResponse;
		mJson = json;
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	public JSONObject getJSONObject() {
		return mJson;
	}

	public String getRawResponse() {
		return mRawResponse;
	}

	@Override
	public String toString() {
		return "{GraphResponse raw:" + mRawResponse + " error:" + mError + "}";
	}
}
