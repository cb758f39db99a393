package com.lanveria.entity;

import android.os.AsyncTask;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Event 813: fetches the gzip file at the URL, unzips it and dispatches the text (null on any
 * failure) as HandMachine's GETGZ_RESPONSE event on the main thread.
 */
public class GetContentFromGZ extends AsyncTask<Void, Void, String> {
	private final String mUrl;

	public GetContentFromGZ(String url) {
		mUrl = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			InputStream in = new GZIPInputStream(conn.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("GetContentFromGZ", e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String text) {
		HandMachine.getHandMachine().handle(HandMachine.GETGZ_RESPONSE, text);
	}
}
