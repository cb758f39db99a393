/*
 * Runs Facebook login, logout, share and invite, and the customer-service chat, from Lua under
 * Robolectric. A loopback HttpServer answers /me with a fixed profile and records its query, and
 * facebook.graph.url is set to its address before each test. Dialogs that the Lua calls open are
 * taken from the activity's shadow with lastDialog and answered with receiveResult; the test then
 * reads from Dict and Sys.luaCalls what reached Lua.
 */
package com.lanveria.entity.godsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.facebook.CallbackRegistry;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;
import com.lanveria.lordland.fb.GameTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Facebook login, share and invite, and the customer-service chat, started from Lua. */
public class GodSDKHelperTest extends GameTestBase {
	private HttpServer graph;
	/**
	 * volatile because the server's handler thread reads it while the test thread changes it; a
	 * test sets 500 to make the profile request fail.
	 */
	private volatile int graphStatus = 200;
	/**
	 * The query string of the latest /me request, used to check that the login token was sent.
	 */
	private volatile String graphQuery;

	@Before
	public void startGraph() throws Exception {
		graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		graph.createContext("/me", exchange -> {
			graphQuery = exchange.getRequestURI().getQuery();
			byte[] body = "{\"id\":\"42\",\"name\":\"Ann\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(graphStatus, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		graph.start();
		// Requests to the Graph URL go to the handler above; the login test confirms this through
		// graphQuery.
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
	}

	@After
	public void stopGraph() {
		graph.stop(0);
	}

	/** The newest activity started for result (a dialog the last Lua call opened); older ones are dropped. */
	private IntentForResult lastDialog() {
		// Keeps the first entry the shadow gives back and discards every later one, so the queue
		// is empty for the next Lua call; null when nothing was started.
		IntentForResult newest = shadowOf(game).getNextStartedActivityForResult();
		// The loop has no body because each call in its condition removes one entry.
		while (shadowOf(game).getNextStartedActivityForResult() != null) {
		}
		return newest;
	}

	private void answer(IntentForResult dialog, int resultCode, Intent data) {
		// receiveResult delivers the answer to the game activity as the result of the dialog
		// started with that intent.
		shadowOf(game).receiveResult(dialog.intent, resultCode, data);
	}

	private void login(int resultCode, Intent data) {
		lua("FBLogin");
		IntentForResult dialog = lastDialog();
		// The dialog must be the login action, opened with the request code the callback registry
		// uses for login.
		assertEquals(LoginManager.ACTION_LOGIN, dialog.intent.getAction());
		assertEquals(CallbackRegistry.REQUEST_LOGIN, dialog.requestCode);
		answer(dialog, resultCode, data);
		// The outcome reaches Lua through event_call, with LuaEventCall naming FBLogin as the
		// table that holds the answer.
		assertTrue(waitForLua("event_call"));
		assertEquals("FBLogin", Dict.getString("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void fbLoginGivesLuaProfileAndTokenThenLogsOut() throws Exception {
		// A successful answer carries the token and the user id; CallResult 0 and a JSON result
		// joining the /me name with the token are expected.
		login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-1").putExtra(LoginManager.EXTRA_USER_ID, "42"));
		assertEquals(0, Dict.getInt("FBLogin", "CallResult", -9));
		JSONObject info = new JSONObject(Dict.getString("FBLogin", "FBLogin_result"));
		assertEquals("Ann", info.getString("name"));
		assertEquals("tok-1", info.getString("token"));
		// The profile request sent the token as access_token; the query is the failure message.
		assertTrue(graphQuery, graphQuery.contains("access_token=tok-1"));

		// After FBLogout, called with uninstall set to 1 in its table, there is no current access
		// token.
		Dict.setInt("FBLogout", "uninstall", 1);
		lua("FBLogout");
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void fbLoginFailsOnCancelAndGraphErrorAndIsCancelledOffline() {
		login(Activity.RESULT_CANCELED, null);
		// A cancelled login dialog gives CallResult 1.
		assertEquals(1, Dict.getInt("FBLogin", "CallResult", -9));

		// A 500 from /me fails the login even though the dialog succeeded; clearing luaCalls drops
		// the earlier event_call so only this login's call counts.
		graphStatus = 500;
		Sys.luaCalls.clear();
		login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-2").putExtra(LoginManager.EXTRA_USER_ID, "42"));
		assertEquals(1, Dict.getInt("FBLogin", "CallResult", -9));

		// With no active network, FBLogin opens no dialog; it shows a toast and still reports to
		// Lua, with CallResult -1.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Sys.luaCalls.clear();
		lua("FBLogin");
		assertNull(lastDialog());
		assertEquals("The network is not available.", ShadowToast.getTextOfLatestToast());
		assertTrue(Sys.luaCalls.contains("event_call"));
		assertEquals(-1, Dict.getInt("FBLogin", "CallResult", -9));
	}

	@Test
	public void feedAndFriendShareReachDialogsAndLua() {
		Dict.setString("SendFeedFB", "name", "I won");
		Dict.setString("SendFeedFB", "pic", "http://127.0.0.1/win.png");
		Dict.setString("SendFeedFB", "message", "500 chips");
		lua("SendFeedFB");
		IntentForResult share = lastDialog();
		// SendFeedFB's name, message and pic become the share's contentTitle, contentDescription
		// and imageUrl extras.
		assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
		assertEquals("I won", share.intent.getStringExtra("contentTitle"));
		assertEquals("500 chips", share.intent.getStringExtra("contentDescription"));
		assertEquals("http://127.0.0.1/win.png", share.intent.getStringExtra("imageUrl"));
		// A post id in the answer means success: Lua gets result 0 in both SendFeed and
		// shareCallBack.
		answer(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p-1"));
		assertTrue(waitForLua("NativeEvent.onSendFeed"));
		assertEquals(0, Dict.getInt("SendFeed", "result", -9));
		assertEquals(0, Dict.getInt("shareCallBack", "result", -9));

		// name becomes the game request's title, and the text under desciption ends its message
		// after a space.
		Dict.setString("ShareToFbFriend", "name", "Play");
		Dict.setString("ShareToFbFriend", "desciption", "join me");
		lua("ShareToFbFriend");
		IntentForResult invite = lastDialog();
		assertEquals(GameRequestDialog.ACTION_GAME_REQUEST, invite.intent.getAction());
		assertEquals("Play", invite.intent.getStringExtra("title"));
		assertTrue(invite.intent.getStringExtra("message").endsWith(" join me"));
		// An answer listing two recipients counts as success, result 0.
		answer(invite, Activity.RESULT_OK, new Intent().putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS,
				new ArrayList<String>(Arrays.asList("7", "8"))));
		assertTrue(waitForLua("NativeEvent.inviteCallBack"));
		assertEquals(0, Dict.getInt("inviteCallBack", "result", -9));
	}

	@Test
	public void shareCancelAndInviteErrorReachLua() {
		Dict.setString("SendFeedFB", "pic", "http://127.0.0.1/win.png");
		lua("SendFeedFB");
		// A cancelled share reports 1 in SendFeed but -1 in shareCallBack, so the two tables use
		// different codes for cancel.
		answer(lastDialog(), Activity.RESULT_CANCELED, null);
		assertTrue(waitForLua("NativeEvent.onSendFeed"));
		assertEquals(1, Dict.getInt("SendFeed", "result", -9));
		assertEquals(-1, Dict.getInt("shareCallBack", "result", -9));

		// a photo share with no picture fails
		Sys.luaCalls.clear();
		// shareType 1 asks for a photo share; no pic is set, so shareCallBack reports failure, 1.
		Dict.setInt("shareToFB", "shareType", 1);
		lua("shareToFB");
		assertTrue(waitForLua("NativeEvent.shareCallBack"));
		assertEquals(1, Dict.getInt("shareCallBack", "result", -9));

		lua("ShareToFbFriend");
		// An error extra makes even a RESULT_OK answer an invite failure, result 1.
		answer(lastDialog(), Activity.RESULT_OK, new Intent().putExtra(CallbackRegistry.EXTRA_ERROR, "no friends"));
		assertTrue(waitForLua("NativeEvent.inviteCallBack"));
		assertEquals(1, Dict.getInt("inviteCallBack", "result", -9));

		// the next invite's answer goes to its own caller
		final List<String> heard = new ArrayList<String>();
		// The invite plugin is called directly with its own listener; that listener must hear
		// exactly one cancel for its dialog's answer.
		InvitePluginProtocol invite = (InvitePluginProtocol) GodSDK.getInstance().getPlugin(PluginType.INVITE, "facebook");
		invite.invite(game, "{\"desc\":\"again\"}", new InviteListener() {
			public void onComplete(CallbackStatus status, String channel) {
				heard.add("complete");
			}

			public void onCancel(CallbackStatus status, String channel) {
				heard.add("cancel");
			}

			public void onError(CallbackStatus status, String channel) {
				heard.add("error");
			}
		});
		answer(lastDialog(), Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Arrays.asList("cancel"), heard);
	}

	@Test
	public void customerServiceGetsParamsAndLuaGetsUnreadCount() {
		// initNewFeedBack reports the unread count through getNewFeedBackTip; with no messages
		// messageNum is 0.
		Dict.setString("StartNewFeedBack", "stationId", "st-9");
		Dict.setString("StartNewFeedBack", "nickName", "Ann");
		lua("initNewFeedBack");
		assertTrue(waitForLua("NativeEvent.getNewFeedBackTip"));
		assertEquals(0, Dict.getInt("NewFeedBackMessage", "messageNum", -9));

		Sys.luaCalls.clear();
		lua("initNewFeedBackTip");
		assertTrue(waitForLua("NativeEvent.getNewFeedBackTip"));

		lua("StartNewFeedBack");
		// The chat logs under the byCService tag; the station id must appear in setEnvParams and
		// the nickname in enterChat's parameters.
		String log = ShadowLog.getLogsForTag("byCService").toString();
		assertTrue(log, log.contains("setEnvParams {\"stationId\":\"st-9\"}"));
		assertTrue(log, log.contains("enterChat") && log.contains("\"nickname\":\"Ann\""));
	}
}
