/*
 * Instance methods that POST URL-encoded form fields and fill a PHPResult supplied by the caller
 * rather than returning one. Both reset the result, connect through an APN proxy when getProxy
 * finds one, encode the map as k=v pairs joined by &, and store the reply text in result.json on
 * HTTP 200. postURL then parses that text with JSONUtil and turns parse failures or
 * server-reported errors into codes -2 and -3. postXmlURL keeps the raw text.
 */
package com.lanveria.entity.php;

import android.text.TextUtils;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PHPRequest {
	private static final String TAG = "PHPRequest：";

	/**
	 * Same construction as PHPPost.getProxy, but the context comes from the AppActivity singleton
	 * instead of a parameter.
	 */
	private static Proxy getProxy(){
		Proxy proxy = null;
		AppActivity context = AppActivity.getInstance();
		if (APNUtil.hasProxy(context)) {
			String host = APNUtil.getApnProxy(context);
			int port = APNUtil.getApnPortInt(context);
			if (!TextUtils.isEmpty(host)) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
						port));
			}
		}
		return proxy;
	}
	
	/**
	 * Runs on the calling thread and reports only through result; a null result is logged and
	 * nothing is sent.
	 */
	public void postURL(String urlstr, PHPResult result,
                        Map<String, String> request_p, int timeout) {
		if (null == result) {
			Log.e(TAG, "null PHPResult");
			return;
		}
		result.reset();
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(urlstr);
			Proxy proxy = getProxy();
			if(proxy!=null){
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			}else{
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			// A timeout of 0 or less falls back to 20 seconds for both connect and read.
			if (timeout > 0) {
				httpConnection.setConnectTimeout(timeout);
				httpConnection.setReadTimeout(timeout);
			} else {
				httpConnection.setConnectTimeout(20*1000);
				httpConnection.setReadTimeout(20*1000);
			}
			httpConnection.setUseCaches(false);
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			// 请求
			StringBuffer sb = new StringBuffer();
			Iterator<Entry<String, String>> it = request_p.entrySet().iterator();
			Entry<String, String> entry;
			while (it.hasNext()) {
				entry = it.next();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
			}
			// With an empty request_p the buffer is empty, deleteCharAt throws, and the generic
			// catch records code -1 with the text IOException.
			sb.deleteCharAt(sb.length() - 1);

			OutputStream os = httpConnection.getOutputStream();
			os.write(sb.toString().getBytes());
			os.flush();
			os.close();

			// 响应
			int ret = httpConnection.getResponseCode();
			// Any other status, including a 3xx since redirects are off, gives code -1 with the
			// bare number as error text, e.g. "500".
			if (ret == HttpURLConnection.HTTP_OK) {// httpconn.HTTP_OK = 200
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpConnection.getInputStream()));
				String line;
				String json = "";
				while (null != (line = reader.readLine())) {
					json += line + "\n";
				}
				reader.close();
				result.json = json;
				Log.d(TAG, "json=" + result.json);
			} else {
				result.code = -1;
				result.setError("" + ret);
			}
			httpConnection.disconnect();

		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("MalformedURLException");
			return;
		} catch (ProtocolException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("ProtocolException");
			return;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("SocketTimeoutException");
			return;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("IOException");
			return;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("IOException");
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		
		// Reached with code 0 only when a 200 reply was read and nothing set an error. obj is kept
		// even when checkErrorType reports an error, so callers must check code before using obj.
		if (result.code == 0) {
			// 解析服务器返回的内容，-2 json解析错误 -3 服务器返回的错误信息
			result.obj = JSONUtil.parse(result.json);
			if (null == result.obj) {
				result.code = -2;
				result.setError("parse json error");
			}else
			{
				String errorString = JSONUtil.checkErrorType(result.obj);
				if(errorString != null && errorString.trim().length() > 0)
				{
					result.code = -3;
					result.setError(errorString);
				}
			}
		}
	}
	
	/**
	 * Same request and error codes as postURL, with a text/xml content-type header added alongside
	 * the form one. On success the reply is left unparsed in result.json and result.obj is not
	 * set, so the caller parses it.
	 */
	public void postXmlURL(String urlstr, PHPResult result,
			Map<String, String> request_p, int timeout){
		if (null == result) {
			Log.e(TAG, "null PHPResult");
			return;
		}
		result.reset();
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(urlstr);
			Proxy proxy = getProxy();
			if(proxy!=null){
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			}else{
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			if (timeout > 0) {
				httpConnection.setConnectTimeout(timeout);
				httpConnection.setReadTimeout(timeout);
			} else {
				httpConnection.setConnectTimeout(20*1000);
				httpConnection.setReadTimeout(20*1000);
			}
			httpConnection.setUseCaches(false);
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			httpConnection
					.addRequestProperty("content-type", "text/xml; charset=UTF-8");

			// 请求
			StringBuffer sb = new StringBuffer();
			Iterator<Entry<String, String>> it = request_p.entrySet().iterator();
			Entry<String, String> entry;
			while (it.hasNext()) {
				entry = it.next();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
			}
			sb.deleteCharAt(sb.length() - 1);

			OutputStream os = httpConnection.getOutputStream();
			os.write(sb.toString().getBytes());
			os.flush();
			os.close();

			// 响应
			int ret = httpConnection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {// httpconn.HTTP_OK = 200
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpConnection.getInputStream()));
				String line;
				String json = "";
				while (null != (line = reader.readLine())) {
					json += line + "\n";
				}
				reader.close();
				result.json = json;
				Log.d(TAG, "json=" + result.json);
			} else {
				result.code = -1;
				result.setError("" + ret);
			}
			httpConnection.disconnect();

		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("MalformedURLException");
			return;
		} catch (ProtocolException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("ProtocolException");
			return;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("SocketTimeoutException");
			return;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("IOException");
			return;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			result.code = -1;
			result.setError("IOException");
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

	}


}
