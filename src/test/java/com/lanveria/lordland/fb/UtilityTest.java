/*
 * Drives the game's Lua-facing Java calls end to end under Robolectric. Each test writes inputs
 * into Dict under the call's table and triggers the call through the base class's lua helpers. It
 * then reads the results back from Dict, from shadowed Android services, or from Sys.luaCalls,
 * which records the Lua functions Java called back. Calls that answer later are awaited with
 * luaAndWait. A local HTTP server records the multipart uploads, and a stub contacts provider
 * feeds getContact. Dict and HandMachine are static and shared between tests, so listeners added
 * here are removed in finally.
 */
package com.lanveria.lordland.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.core.HandMachine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each test starts from a Game freshly launched by GameTestBase.startGame, with Sys.luaCalls
 * emptied, so callbacks checked here come from this test.
 */
public class UtilityTest extends GameTestBase {

	@Test
	public void loadingAlertsAndToasts() {
		// The mask flag goes into ShowLoading's table before the call reads it.
		Dict.setInt("ShowLoading", "mask", 1);
		lua("ShowLoading");
		// Only the dialog from the first ShowLoading is held; the HideLoading and CloseLoadDialog
		// checks below read that same object. lua has already idled the main looper, so it is
		// showing by now.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		lua("HideLoading");
		assertFalse(loading.isShowing());
		lua("ShowLoading");
		lua("CloseLoadDialog");
		assertFalse(loading.isShowing());

		// no cancel text: only the ok button, which reports index 1
		alert("");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button view still exists but is hidden, so the check is on its visibility,
		// not on null.
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click queued on the main looper before the index and the Lua call are
		// read.
		idle();
		assertEquals(1, Dict.getInt("AlertButtonClick", "butIndex", -1));
		assertTrue(Sys.luaCalls.contains("NativeEvent.onAlertButtonClick"));
		// With a cancel text, the negative button reports index 0, against 1 for the positive one.
		alert("No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, Dict.getInt("AlertButtonClick", "butIndex", -1));
		alert("No");
		// The reference is taken before HitAlert, which closes the showing alert without any
		// button press.
		alert = ShadowAlertDialog.getLatestAlertDialog();
		lua("HitAlert");
		assertFalse(alert.isShowing());

		Dict.setString("PopupErrorDialog", "msg", "broken");
		lua("PopupErrorDialog");
		// The shadow exposes the message text that PopupErrorDialog gave the alert.
		assertEquals("broken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Dict.setString("ShowToast", "text", "hello");
		// The Lua method is showToast while its table is ShowToast: a method name and its Dict
		// table need not match.
		lua("showToast");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills all four ShowAlert fields and shows the alert; an empty cancel text hides the negative
	 * button, as checked above.
	 */
	private static void alert(String cancel) {
		Dict.setString("ShowAlert", "title", "T");
		Dict.setString("ShowAlert", "content", "C");
		Dict.setString("ShowAlert", "cancelBut", cancel);
		Dict.setString("ShowAlert", "okBut", "OK");
		lua("ShowAlert");
	}

	@Test
	public void webViewsByHandle() throws Exception {
		// Position and size go into the layout params of a WebView added to the top layer. The
		// call answers before lua returns, so the handle is already in Dict.
		Dict.setInt("NewWebView", "x", 10);
		Dict.setInt("NewWebView", "y", 20);
		Dict.setInt("NewWebView", "width", 300);
		Dict.setInt("NewWebView", "height", 200);
		lua("NewWebView");
		// 0 is only the default read when no handle was written.
		int handle = Dict.getInt("NewWebView", "handle", 0);
		FrameLayout layer = layer();
		// The new WebView is taken as the last child of the layer.
		WebView web = (WebView) layer.getChildAt(layer.getChildCount() - 1);
		assertEquals(10, ((FrameLayout.LayoutParams) web.getLayoutParams()).leftMargin);
		assertEquals(300, web.getLayoutParams().width);

		String url = "http://127.0.0.1:8080/page.html";
		// An empty url loads nothing.
		setUrl(handle, "");
		assertNull(shadowOf(web).getLastLoadedUrl());
		// A handle that names no WebView must not break the call; the real handle's load follows
		// it.
		setUrl(handle + 100, url);
		setUrl(handle, url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the client and the page report to Lua
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is driven by hand. A start followed by a finish with no error gives result 1
		// and the url as the request.
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		idle();
		assertEquals(url, Dict.getString("WebViewShouldStartLoad", "request"));
		assertEquals(1, Dict.getInt("WebViewDidFinishLoad", "result", -1));
		client.onPageStarted(web, url, null);
		// An error between the start and the finish turns the same finish into result 0. The code
		// -2 and its text simply stand for any failure.
		client.onReceivedError(web, -2, "offline", url);
		client.onPageFinished(web, url);
		idle();
		assertEquals(0, Dict.getInt("WebViewDidFinishLoad", "result", -1));
		// false means the WebView loads the url itself, while the url still reaches Lua under
		// shouldOverrideUrlLoading.
		assertFalse(client.shouldOverrideUrlLoading(web, url + "?next"));
		idle();
		assertEquals(url + "?next", Dict.getString("shouldOverrideUrlLoading", "request"));
		// The page-side object is registered under the name android. showMsg is reached by
		// reflection, by name, as a page script would call it.
		Object js = shadowOf(web).getJavascriptInterface("android");
		js.getClass().getMethod("showMsg", int.class).invoke(js, 3);
		idle();
		assertEquals(3, Dict.getInt("webJSShowMsgDialog", "num", 0));

		// With no history, GoBackWebView answers 0. Once the shadow says it can go back, it
		// answers 1, calls goBack once and tells Lua.
		Dict.setInt("GoBackWebView", "handle", handle);
		lua("GoBackWebView");
		assertEquals(0, Dict.getInt("GoBackWebView", "result", -1));
		shadowOf(web).setCanGoBack(true);
		lua("GoBackWebView");
		assertEquals(1, Dict.getInt("GoBackWebView", "result", -1));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(Sys.luaCalls.contains("NativeEvent.onWebViewGoBack"));

		// Hide keeps the view in the layer but makes it INVISIBLE. Close detaches it, and Show
		// re-adds it to the same layer and makes it visible. Del detaches and destroys it, after
		// which Show on that handle attaches nothing.
		view("HideView", handle);
		assertEquals(View.INVISIBLE, web.getVisibility());
		view("CloseView", handle);
		assertNull(web.getParent());
		view("ShowView", handle);
		assertEquals(layer, web.getParent());
		assertEquals(View.VISIBLE, web.getVisibility());
		view("DelView", handle);
		assertNull(web.getParent());
		assertTrue(shadowOf(web).wasDestroyCalled());
		view("ShowView", handle);
		assertNull(web.getParent());

		// The back button is likewise appended last to the layer. A click reports to Lua, and
		// hideBackButton detaches it.
		Dict.setInt("newBackButton", "width", 50);
		Dict.setInt("newBackButton", "height", 50);
		lua("newBackButton");
		Button back = (Button) layer.getChildAt(layer.getChildCount() - 1);
		back.performClick();
		idle();
		assertTrue(Sys.luaCalls.contains("NativeEvent.onBackButtonClick"));
		lua("hideBackButton");
		assertNull(back.getParent());
	}

	/**
	 * Takes the last child of the activity's content view as the layer that these calls add their
	 * views to.
	 */
	private FrameLayout layer() {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * Both fields are written on every call, so an earlier url never carries over.
	 */
	private static void setUrl(int handle, String url) {
		Dict.setInt("SetWebViewUrl", "handle", handle);
		Dict.setString("SetWebViewUrl", "url", url);
		lua("SetWebViewUrl");
	}

	/**
	 * Hide, Show, Close and Del all take just a handle in a table named like the method.
	 */
	private static void view(String method, int handle) {
		Dict.setInt(method, "handle", handle);
		lua(method);
	}

	@Test
	public void picturesAndFiles() throws Exception {
		// Every test file here is made by appending to game.mImagePath.
		String dir = game.mImagePath;
		File zip = new File(dir, "res.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// A single entry inside a subfolder, so unzipping has to create sub/ under the
		// destination. The 6 bytes of "zipped" are then checked as the extracted file's length.
		zos.putNextEntry(new ZipEntry("sub/a.txt"));
		zos.write("zipped".getBytes("UTF-8"));
		zos.close();
		unzip(zip.getPath(), dir + "out");
		assertEquals(1, Dict.getInt("onUnzipFileComplete", "result", -1));
		assertEquals(6, new File(dir + "out/sub/a.txt").length());
		// A missing archive still calls back, with result 0.
		unzip(dir + "missing.zip", dir + "out");
		assertEquals(0, Dict.getInt("onUnzipFileComplete", "result", -1));

		// a 2x2 picture, red at the top left
		File png = new File(dir, "p.png");
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.RED);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// In the 2x2 source, the red pixel sits at (0,0). CrossImage mirrors it left to right, so
		// red lands at (1,0). VerticalImage flips it top to bottom, so red lands at (0,1).
		assertEquals(Color.RED, image("CrossImage", png.getPath(), dir + "cross.png").getPixel(1, 0));
		assertEquals(Color.RED, image("VerticalImage", png.getPath(), dir + "vertical.png").getPixel(0, 1));
		// createMirrorImage takes a folder and a file name separately and writes
		// storePath/filePath. The test never makes the m folder, yet the file is read from dir +
		// m/mirror.png.
		Dict.setString("MirrorImage", "loadPath", png.getPath());
		Dict.setString("MirrorImage", "storePath", dir + "m");
		Dict.setString("MirrorImage", "filePath", "mirror.png");
		lua("createMirrorImage");
		assertEquals(Color.RED, BitmapFactory.decodeFile(dir + "m/mirror.png").getPixel(1, 0));
		// A source that cannot be read leaves no output file.
		image("CrossImage", dir + "none.png", dir + "none-cross.png");
		assertFalse(new File(dir + "none-cross.png").exists());

		// Type 0 with a head picture named relative to mImagePath. The result goes to
		// sns_share/game_result_share.png and is 600 px wide.
		Dict.setInt("composeSharePic", "type", 0);
		Dict.setString("composeSharePic", "headPicPath", "p.png");
		Dict.setString("composeSharePic", "coins", "1000");
		lua("composeSharePic");
		String share = Dict.getString("onComposeSharePicComplete", "filePath");
		assertEquals(dir + "sns_share/game_result_share.png", share);
		assertEquals(600, BitmapFactory.decodeFile(share).getWidth());

		// choosePicture starts ACTION_PICK for a result, which the test answers through the
		// shadow. A cancel gives result 0. OK with the PNG's file Uri gives result 1 and a path to
		// a file of the PNG's length.
		lua("choosePicture");
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(0, Dict.getInt("onChoosePictureComplete", "result", -1));
		lua("choosePicture");
		pick = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();
		assertEquals(1, Dict.getInt("onChoosePictureComplete", "result", -1));
		String chosen = Dict.getString("onChoosePictureComplete", "path");
		// chosen is used again below: UploadImage sends this last chosen picture and is given no
		// path of its own.
		assertEquals(png.length(), new File(chosen).length());

		// Each request is recorded as its Content-Type, a newline, then the body read as
		// ISO-8859-1. That way every byte maps to one char, and PNG bytes can be matched as text.
		final List<String> posts = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back for the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = exchange.getRequestBody();
					for (int b; (b = in.read()) != -1;) {
						body.write(b);
					}
					posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
							+ body.toString("ISO-8859-1"));
					byte[] answer = "{\"ok\":1}".getBytes("UTF-8");
					// The path /bad answers 500; every other path answers 200. Both send the same
					// JSON body.
					exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/bad") ? 500 : 200,
							answer.length);
					OutputStream os = exchange.getResponseBody();
					os.write(answer);
					os.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Dict.setString("UploadImage", "url", url + "/upload");
			Dict.setString("UploadImage", "data", "{\"mid\":7}");
			// The upload reports later through NativeEvent.onImageUploadComplete, so its results
			// are read only after that callback.
			luaAndWait("UploadImage", "NativeEvent.onImageUploadComplete");
			assertEquals(1, Dict.getInt("ImageUploadComplete", "result", -1));
			assertEquals(chosen, Dict.getString("ImageUploadComplete", "path"));
			assertEquals("{\"ok\":1}", Dict.getString("ImageUploadComplete", "jsonData"));
			String post = posts.get(0);
			// The data field appears with multipart's CRLF framing, and the file part carries the
			// chosen file's name. Its bytes start with 0x89 followed by PNG, the PNG signature.
			assertTrue(post, post.startsWith("multipart/form-data; boundary="));
			assertTrue(post, post.contains("name=\"data\"\r\n\r\n{\"mid\":7}\r\n"));
			assertTrue(post, post.contains("filename=\"" + new File(chosen).getName() + "\""));
			assertTrue(post, post.contains("\u0089PNG"));

			Dict.setString("sendFeedbackPicture", "url", url + "/feedback");
			Dict.setString("sendFeedbackPicture", "method", "Feedback.send");
			Dict.setString("sendFeedbackPicture", "data", "d");
			Dict.setString("sendFeedbackPicture", "path", png.getPath());
			luaAndWait("sendFeedbackPicture", "NativeEvent.onSendFeedbackPicComplete");
			assertEquals(1, Dict.getInt("onSendFeedbackPicComplete", "result", -1));
			assertTrue(posts.get(1).contains("name=\"method\"\r\n\r\nFeedback.send\r\n"));
			// A picture that is not there reports 0 and sends no request.
			Dict.setString("sendFeedbackPicture", "path", dir + "gone.png");
			luaAndWait("sendFeedbackPicture", "NativeEvent.onSendFeedbackPicComplete");
			assertEquals(0, Dict.getInt("onSendFeedbackPicComplete", "result", -1));

			Dict.setString("UpDumpFile", "filepath", zip.getPath());
			Dict.setString("UpDumpFile", "url", url + "/dump");
			luaAndWait("UpDumpFile", "NativeEvent.onDumpFileUpload");
			assertEquals(1, Dict.getInt("onDumpFileUpload", "result", -1));
			// A 500 answer counts as a failure, with result 0.
			Dict.setString("UpDumpFile", "url", url + "/bad");
			luaAndWait("UpDumpFile", "NativeEvent.onDumpFileUpload");
			assertEquals(0, Dict.getInt("onDumpFileUpload", "result", -1));
			// An empty url still calls back, with 0.
			Dict.setString("UpDumpFile", "url", "");
			luaAndWait("UpDumpFile", "NativeEvent.onDumpFileUpload");
			assertEquals(0, Dict.getInt("onDumpFileUpload", "result", -1));
			// Four requests in all: the upload, the first feedback, and the two dumps that had a
			// url. The missing picture and the empty url sent nothing.
			assertEquals(4, posts.size());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server bound.
			server.stop(0);
		}
	}

	/**
	 * Unzip reports through a callback, so it is awaited like the uploads.
	 */
	private static void unzip(String src, String dest) {
		Dict.setString("unzipFile", "srcPath", src);
		Dict.setString("unzipFile", "destPath", dest);
		luaAndWait("unzipFile", "NativeEvent.onUnzipFileComplete");
	}

	/**
	 * The table name doubles as the method suffix, so CrossImage runs createCrossImage. Returns
	 * the decoded output, or null when no file was written.
	 */
	private static Bitmap image(String dict, String load, String dst) {
		Dict.setString(dict, "loadPath", load);
		Dict.setString(dict, "dstPath", dst);
		lua("create" + dict);
		return BitmapFactory.decodeFile(dst);
	}

	/**
	 * Clearing first means a callback already listed under the same name cannot satisfy the wait.
	 * On a timeout, the callback's name becomes the failure message.
	 */
	private static void luaAndWait(String method, String callback) {
		Sys.luaCalls.clear();
		lua(method);
		assertTrue(callback, waitForLua(callback));
	}

	/** Stands in for the phone's contacts provider. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns are whatever the caller projects. Each row gives a name, then a number, so
			// the caller must ask for exactly two columns in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "Ann", "555-01" });
			cursor.addRow(new Object[] { "Bob", "555-02" });
			return cursor;
		}

		/**
		 * Only query returns data; the other operations answer null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		// Clears the intents started so far, so the later getNextStartedActivity checks see only
		// this test's.
		shadowOf(game).clearNextStartedActivities();
		// Level 40 on a scale of 100: the call reports 40 / 100 = 0.4.
		game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		lua("GetBatteryLevel");
		assertEquals(0.4, Dict.getDouble("GetBatteryLevel", "GetBatteryLevel", 0), 1e-9);

		// 0.5 sets the window brightness to 140/255 (about 0.549), yet GetDeviceBrightness answers
		// the 0.5 that was set. That call runs from a thread of its own, as on a device.
		Dict.setDouble("SetDeviceBrightness", "value", 0.5);
		lua("SetDeviceBrightness");
		assertEquals(140 / 255f, game.getWindow().getAttributes().screenBrightness, 1e-6);
		luaOnItsThread("GetDeviceBrightness");
		assertEquals(0.5, Dict.getDouble("GetDeviceBrightness", "value", 0), 1e-9);

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On Wi-Fi the call gives result 1 and the Wi-Fi type. With no active network it gives
		// result 0, type -1 and an empty name.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		lua("CheckDeviceNetwork");
		assertEquals(1, Dict.getInt("CheckDeviceNetwork", "result", -1));
		assertEquals(ConnectivityManager.TYPE_WIFI, Dict.getInt("CheckDeviceNetwork", "type", -2));
		shadowOf(cm).setActiveNetworkInfo(null);
		lua("CheckDeviceNetwork");
		assertEquals(0, Dict.getInt("CheckDeviceNetwork", "result", -1));
		assertEquals(-1, Dict.getInt("CheckDeviceNetwork", "type", -2));
		assertEquals("", Dict.getString("CheckDeviceNetwork", "name"));

		// Only the form is checked, since the machine's address varies: dotted IPv4 and not
		// loopback.
		lua("GetIPAddress");
		String ip = Dict.getString("GetIPAddress", "ipaddress");
		assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));

		// Registers Contacts under the contacts authority so getContact reads the two stub rows.
		// The JSON keeps their order.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		lua("getContact");
		assertEquals("[{\"name\":\"Ann\",\"number\":\"555-01\"},{\"name\":\"Bob\",\"number\":\"555-02\"}]",
				Dict.getString("phoneContact", "contact"));
		// Clears the SMS record so the empty-contact case can show that nothing was sent.
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
		Dict.setString("sendContact", "contact", "");
		Dict.setString("sendContact", "smsTx", "join me");
		lua("sendSmsToCantact");
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
		Dict.setString("sendContact", "contact", "555-01");
		lua("sendSmsToCantact");
		assertEquals("555-01",
				shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		// An empty url starts nothing. A real one starts ACTION_VIEW with the url as its data.
		Dict.setString("OpenUrl", "url", "");
		lua("OpenUrl");
		assertNull(shadowOf(game).getNextStartedActivity());
		Dict.setString("OpenUrl", "url", "http://127.0.0.1/news");
		lua("OpenUrl");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		// Against installed version 2.10, startVersion 2.9 counts as installed and 2.11 does not.
		// So the parts compare as numbers (10 > 9), not as text, where 2.10 would sort before 2.9.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.versionName = "2.10";
		shadowOf(game.getPackageManager()).installPackage(other);
		assertEquals(1, installed("com.example.other", "2.9"));
		assertEquals(0, installed("com.example.other", "2.11"));
		assertEquals(0, installed("com.example.absent", ""));

		// ExitApp both finishes the activity and kills the process, so it comes last.
		lua("addShortcut");
		ShortcutManager shortcuts = game.getSystemService(ShortcutManager.class);
		assertEquals("game", shortcuts.getPinnedShortcuts().get(0).getId());
		lua("DeviceShake");
		assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		lua("ExitApp");
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Returns -1 when the call wrote no answer.
	 */
	private static int installed(String packageName, String startVersion) {
		Dict.setString("isPackageInstalled", "packageName", packageName);
		Dict.setString("isPackageInstalled", "startVersion", startVersion);
		lua("isPackageInstalled");
		return Dict.getInt("onIsPackageInstalled", "installed", -1);
	}

	@Test
	public void weChatThroughTheWeChatApp() throws Exception {
		// Drops intents started before this test so each null check means that this share started
		// nothing.
		shadowOf(game).clearNextStartedActivities();
		Dict.setString("shareToWeixin", "title", "T");
		Dict.setString("shareToWeixin", "desc", "D");
		Dict.setString("shareToWeixin", "webUrl", "http://127.0.0.1/s");
		// An empty imgUrl makes this a text-only share.
		Dict.setString("shareToWeixin", "imgUrl", "");
		// Before the share app's package is installed, availability is 0. The share then starts
		// nothing and reports result 0.
		luaOnItsThread("isWxAvailable");
		assertEquals(0, Dict.getInt("isWxAvailable", "Available", -1));
		lua("shareToWeixin");
		assertEquals(0, Dict.getInt("onShareResult", "result", -1));
		assertNull(shadowOf(game).getNextStartedActivity());

		// Installing the package is enough for availability. The share goes as ACTION_SEND aimed
		// at that package, with title, description and web url joined by newlines.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wx);
		luaOnItsThread("isWxAvailable");
		assertEquals(1, Dict.getInt("isWxAvailable", "Available", -1));
		lua("shareToWeixin");
		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getComponent().getPackageName());
		assertEquals("T\nD\nhttp://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, Dict.getInt("onShareResult", "result", -1));
		assertEquals("weixin", Dict.getString("onShareResult", "whichshare"));

		// a picture that isn't there and no text: nothing to send
		Dict.setString("shareToWeixinTimeline", "imgUrl", "none.png");
		// Reports under weixinTimeline even though nothing was sent.
		lua("shareToWeixinTimeline");
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(0, Dict.getInt("onShareResult", "result", -1));
		assertEquals("weixinTimeline", Dict.getString("onShareResult", "whichshare"));
		// the timeline's own path type: 2 is a full path, taken as it is
		Dict.setInt("shareToWeixinTimeline", "imagePathType", 2);
		Dict.setString("shareToWeixinTimeline", "imgUrl", "/sdcard/win.png");
		lua("shareToWeixinTimeline");
		// The resolved path can be seen only in the log under this tag; the last entry comes from
		// this call.
		List<ShadowLog.LogItem> paths = ShadowLog.getLogsForTag("LuaCallManager_sharetoWeixin_js_imgPath:");
		assertEquals("/sdcard/win.png", paths.get(paths.size() - 1).msg);

		// SendFeedWx goes to event 142, which Utility listens to
		Dict.setString("SendFeedWx", "url", "http://127.0.0.1/f");
		Dict.setString("SendFeedWx", "appid", "wx1");
		Dict.setString("SendFeedWx", "message", "M");
		lua("SendFeedWx");
		assertEquals("M\nhttp://127.0.0.1/f", shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Only one activity was started, so the event led to a single send.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void facebookCallsReachTheirTasks() {
		// Collects what each handler receives, in order.
		final List<Object> events = new ArrayList<Object>();
		HandMachine.EventFunc record = new HandMachine.EventFunc() {
			@Override
			public void run(Object details) {
				events.add(details);
			}
		};
		// The listeners sit on the shared HandMachine instance, so finally removes them or they
		// would outlive this test.
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_FB_LOGIN, record);
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER__SHARE_FEEDDLG, record);
		try {
			ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no network, FBLogin stops early: a toast, CallResult -1 and an event_call back
			// to Lua, and no event for the handler.
			shadowOf(cm).setActiveNetworkInfo(null);
			lua("FBLogin");
			assertEquals(game.getString(AppGame.GetString("net_no_ready")), ShadowToast.getTextOfLatestToast());
			assertEquals(-1, Dict.getInt("FBLogin", "CallResult", 0));
			assertTrue(Sys.luaCalls.contains("event_call"));
			assertTrue(events.isEmpty());

			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			// Once a network is up, the login reaches HANDLER_FB_LOGIN after the main looper runs.
			lua("FBLogin");
			idle();
			assertEquals(1, events.size());

			Dict.setString("SendFeedFB", "name", "N");
			Dict.setString("SendFeedFB", "message", "hi");
			lua("SendFeedFB");
			idle();
			// The feed arrives as a Bundle whose key desciption holds the message.
			assertEquals("hi", ((Bundle) events.get(1)).getString("desciption"));
		} finally {
			HandMachine.getHandMachine().removeEventListener(HandMachine.HANDLER_FB_LOGIN, record);
			HandMachine.getHandMachine().removeEventListener(HandMachine.HANDLER__SHARE_FEEDDLG, record);
		}
	}
}
