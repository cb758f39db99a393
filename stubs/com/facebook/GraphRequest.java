/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * executeAsync is a real HTTP request of the graph path with the token and the parameters, on a
 * background thread, against the graph base URL of the system property "facebook.graph.url"
 * (default http://127.0.0.1:8080). The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Graph request over HttpURLConnection on a new thread and hands the GraphResponse to the
 * callback on the main looper. executeAsync returns nothing here, where the SDK returns a
 * GraphRequestAsyncTask.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final String mGraphPath;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;
	private Bundle mParameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mAccessToken = accessToken;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				main.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onCompleted(response);
					}
				});
			}
		}, "GraphRequest").start();
	}

	private GraphResponse execute() {
		try {
			StringBuilder query = new StringBuilder();
			if (mAccessToken != null) {
				query.append("access_token=").append(URLEncoder.encode(mAccessToken.getToken(), "UTF-8"));
			}
			for (String key : mParameters.keySet()) {
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(mParameters.get(key)), "UTF-8"));
			}
			String base = System.getProperty("facebook.graph.url", "http://127.0.0.1:8080");
			// Every parameter goes in the query string, for POST and DELETE too, and no request
			// body is sent, where the SDK sends POST parameters in the body.
			HttpURLConnection connection = (HttpURLConnection) new URL(base + mGraphPath + "?" + query).openConnection();
			connection.setRequestMethod(mHttpMethod.name());
			int status = connection.getResponseCode();
			String raw = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
			connection.disconnect();
			if (status >= 400) {
				return new GraphResponse(raw, null, new FacebookRequestError(status, raw));
			}
			try {
				return new GraphResponse(raw, new JSONObject(raw), null);
			} catch (JSONException e) {
				return new GraphResponse(raw, null, new FacebookRequestError(status, "not a JSON object: " + e.getMessage()));
			}
		} catch (IOException e) {
			return new GraphResponse(null, null, new FacebookRequestError(-1, e.toString()));
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}
}
