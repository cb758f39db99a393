/*
 * Static HTTP helpers for the game client: httpGetFile streams a GET response into a temp file,
 * httpGetPic and loadPic fetch bytes and decode them into a Bitmap, and post and postUrl send
 * form-encoded POST bodies and wrap the status and reply text in a PHPResult. The two download
 * methods share the static retry counters countTry502 and countTryOther. loadPic zeroes them
 * before its call, and once either exceeds 1 both download methods return null at once. When the
 * APN reports a proxy, httpGetFile rewrites the URL to target it, while the POST methods open the
 * connection through the Proxy built by getProxy.
 */
package com.lanveria.entity.php;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.Log;
import com.lanveria.lordland.fb.AppGameBase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PHPPost {
	/**
	 * Connect and read timeout in milliseconds (10 seconds) for both download methods; the POST
	 * methods take their timeout from the caller instead.
	 */
	public static final int TIMEOUT = 10*1000;// 超时时间
	/**
	 * Retries taken after an HTTP 502 on a first attempt; shared by every call in the process and
	 * reset only in loadPic.
	 */
	private static int countTry502 = 0;
	/**
	 * Retries taken after any other failed status; together with countTry502 it bounds the
	 * recursion in httpGetFile.
	 */
	private static int countTryOther = 0;
	private static String TAG = "PHPPost";
	
	/**
	 * Returns an HTTP proxy at the APN host and port, or null when APNUtil reports no proxy or the
	 * host is empty, so callers fall back to a direct connection.
	 */
	private static Proxy getProxy(Context context){
		Proxy proxy = null;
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
	 * Downloads surl into a new temp file and returns it, or null on failure; the caller owns and
	 * must delete the file. retryMode is 1 on a first call; the retries pass 0 or 2.
	 */
	public static File httpGetFile(String surl, int retryMode) {
		if (surl == null || surl.length() == 0) {
			return null;
		}
		// Retry cap: each failed status adds one to a counter before recursing. Starting from 0, a
		// URL that keeps returning 500 runs with countTryOther at 0, then 1, and the third call
		// sees 2 and returns null. Since only loadPic clears the counters, earlier failures can
		// make a later download stop here without a request.
		if (countTry502 > 1 || countTryOther > 1) {
			return null;
		}
		HttpURLConnection connection = null;
		boolean hasApnProxy = APNUtil.hasProxy(AppGameBase.mActivity);
		try {
			URL url;
			if (hasApnProxy) {
				// 通过APN代理访问，原主机放在X-Online-Host头中
				String ip = APNUtil.getApnProxy(AppGameBase.mActivity);
				String port = APNUtil.getApnPort(AppGameBase.mActivity);
				String url2 = "http://" + ip + ":" + port;
				int hosStart = "http://".length();
				int start = surl.indexOf('/', hosStart);
				String host = "";
				String end = "";
				if (start < 0) {
					host = surl.substring(hosStart);
				} else {
					host = surl.substring(hosStart, start);
					end = surl.substring(start);
				}
				url2 += end;
				url = new URL(url2);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("X-Online-Host", host);
			} else {
				url = new URL(surl);
				connection = (HttpURLConnection) url.openConnection();
			}
			// Retries made with retryMode 2 skip this setup and keep the connection defaults.
			if (retryMode != 2) {
				// a GET sends no body; with output on, Android's connection would send a POST
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setAllowUserInteraction(false);
				connection.setRequestMethod("GET");
			}
			// The proxy rewrite above uses its own check through APNUtil, whatever value retryMode
			// has.
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.connect();
			// Blocks until the status line arrives; a connect or read timeout throws, and the
			// outer catch turns that into a null return.
			int respcode = connection.getResponseCode();
			if (respcode == HttpURLConnection.HTTP_OK) {
				// The body goes into a new file in the platform temp directory; on a read or write
				// error the partial file is deleted and the exception rethrown, so the outer catch
				// returns null without leaving the file behind.
				File tempPath = File.createTempFile("httpGetFile", "");
				InputStream is = null;
				FileOutputStream os = null;
				try {
					is = connection.getInputStream();
					os = new FileOutputStream(tempPath);
					byte[] tdata = new byte[512];
					int readed;
					while (-1 != (readed = is.read(tdata))) {
						os.write(tdata, 0, readed);
					}
				} catch (IOException e) {
					tempPath.delete();
					throw e;
				} finally {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				}
				return tempPath;
			} else {
				Log.e(TAG, "responseCode=" + respcode);
				// Only a 502 on a first call (retryMode 1) retries with mode 0, which keeps the
				// full GET setup; any other failed status, or a 502 on a retry, recurses with mode
				// 2. The finally block disconnects this connection only after the recursive call
				// has returned.
				if (HttpURLConnection.HTTP_BAD_GATEWAY == respcode && 1 == retryMode) {
					countTry502++;
					return httpGetFile(surl, 0);
				} else {
					countTryOther++;
					return httpGetFile(surl, 2);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, surl);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 获取图片数据并返回Bitmap
	 */
	public static Bitmap httpGetPic(String surl, int retryMode) {

		if (surl == null || surl.length() == 0) {
			return null;
		}
		if (countTry502 > 1 || countTryOther > 1) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			// Unlike httpGetFile, this opens the URL directly and ignores any APN proxy.
			URL url = new URL(surl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			connection.connect();
			int respcode = connection.getResponseCode();
			// 302跳转
			if (respcode == HttpURLConnection.HTTP_MOVED_TEMP || respcode == HttpURLConnection.HTTP_MOVED_PERM) {
				String newUrl = connection.getHeaderField("Location");
				connection.disconnect();
				connection = (HttpURLConnection) new URL(newUrl).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] tdata = new byte[512];
			int readed;
			while (-1 != (readed = is.read(tdata))) {
				os.write(tdata, 0, readed);
			}
			byte[] data = os.toByteArray();
			os.close();
			is.close();
			// decodeByteArray returns null when the bytes are not an image Android can decode, so
			// a null result can mean a failed fetch or an undecodable body.
			return BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, surl);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// 获取图片
	public static Bitmap loadPic(String surl) {
		// Clears the shared counters so failures left from earlier downloads don't make httpGetPic
		// return null before trying.
		countTry502 = 0;
		countTryOther = 0;
		return httpGetPic(surl, 1);
	}
	
	/**
	 * Sends data as an already form-encoded body, with timeOut_short in milliseconds for both
	 * connect and read. On 200 the reply text goes into retStr with code 0; on another status,
	 * code holds that status; on an exception, code is -1.
	 */
	public static PHPResult post(Context context, String surl,
			String data, int timeOut_short) {
		PHPResult response = new PHPResult();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(surl);
			Proxy proxy = getProxy(context);
			if(proxy!=null){
				 conn = (HttpURLConnection) url.openConnection(proxy);
			}else{
				conn =(HttpURLConnection) url.openConnection();
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(timeOut_short);
			conn.setReadTimeout(timeOut_short);
			conn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply arrives as a non-200 code in the result.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// getBytes uses the platform default charset, which on Android is UTF-8.
			out.write(data.getBytes());
			out.flush();
			out.close();


			// 响应
			int ret = conn.getResponseCode();
			response.code = ret;
			if (HttpURLConnection.HTTP_OK == ret) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line;
				String result = "";
				while (null != (line = reader.readLine())) {
					// Lines are rejoined with \n whatever ending the server used, so any non-empty
					// result ends with a newline.
					result += line + "\n";
				}
				reader.close();
				response.code = 0;
				response.retStr = result;

			} else {
				response.retStr = "PHPPost request failed ret = " + ret;
			}
			conn.disconnect();
			return response;

		} catch (MalformedURLException e) {
			Log.e(TAG, e);
			response.code = -1;
			response.setError("MalformedURLException");
			return response;
		} catch (ProtocolException e) {
			Log.e(TAG, e);
			response.code = -1;
			response.setError("ProtocolException");
			return response;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, e);
			response.code = -1;
			response.setError("SocketTimeoutException");
			return response;
		} catch (IOException e) {
			Log.e(TAG, e);
			response.code = -1;
			response.setError("IOException");
			return response;
		} catch (Exception e) {
			Log.e(TAG, e);
			response.code = -1;
			return response;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Same result codes as post, but the body is built from request_p; the single return after
	 * finally serves success and every catch.
	 */
	public static PHPResult postUrl(Context context, String urlstr, HashMap<String, String> request_p, int timeout) {
        PHPResult response = new PHPResult();
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(urlstr);
            Proxy proxy = getProxy(context);
            if (proxy != null) {
                httpConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                httpConnection = (HttpURLConnection) url.openConnection();
            }
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setConnectTimeout(timeout);
            httpConnection.setReadTimeout(timeout);
            httpConnection.setUseCaches(false);
            httpConnection.setInstanceFollowRedirects(false);
            httpConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            // 请求
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, String>> it = request_p.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (it.hasNext()) {
                entry = it.next();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
            }
            // Drops the trailing &, so {a=1, b=x y} becomes a=1&b=x+y, in HashMap iteration order.
            // An empty map leaves the buffer empty, deleteCharAt throws, and the generic catch
            // sets code -1.
            sb.deleteCharAt(sb.length() - 1);

            OutputStream os = httpConnection.getOutputStream();
            os.write(sb.toString().getBytes());
            os.flush();
            os.close();

            // 响应
            int ret = httpConnection.getResponseCode();
            response.code = ret;
            if (ret == HttpURLConnection.HTTP_OK) {// httpconn.HTTP_OK = 200
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                String line;
                String result = "";
                while (null != (line = reader.readLine())) {
                    result += line + "\n";
                }
                reader.close();
                response.code = 0;
                response.retStr = result;
            } else {
                response.retStr = "PHPPost request failed ret = " + ret;
            }
            httpConnection.disconnect();

        } catch (MalformedURLException e) {
            Log.e(TAG, e);
            response.code = -1;
            response.setError("MalformedURLException");
        } catch (ProtocolException e) {
            Log.e(TAG, e);
            response.code = -1;
            response.setError("ProtocolException");
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e);
            response.code = -1;
            response.setError("SocketTimeoutException");
        } catch (IOException e) {
            Log.e(TAG, e);
            response.code = -1;
            response.setError("IOException");
        } catch (Exception e) {
            Log.e(TAG, e);
            // Unlike the specific catches, this one sets no error text, so only code -1 marks the
            // failure.
            response.code = -1;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return response;
    }
}
