/*
 * Runs the two SMS pay calls, twWGPay and east2Pay, from Lua through the sent text to the result
 * reported back to Lua. The pay helper writes the pay JSON and makes the call. It then takes the
 * message the shadow SmsManager recorded and fires its sent intent with a chosen result code, as
 * Android reports a send, and idles so the reporting runs. SMS error codes lead to
 * onPayResponseFail and RESULT_CANCELED to onPayResponseCancel. On RESULT_OK the two methods
 * report different events.
 */
package com.lanveria.iap.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsPayTest extends GameTestBase {
	/**
	 * WG sends its token as the text to servicenum. EAST2 sends consumeCode and porder, joined by
	 * a space, to address, as the asserts below show.
	 */
	private static final String WG = "{\"porder\":\"T1\",\"pmode\":3,\"proom\":1,\"token\":\"TK9\",\"servicenum\":\"5566\"}";
	private static final String EAST2 = "{\"porder\":\"E1\",\"pmode\":4,\"proom\":0,\"consumeCode\":\"A1\",\"address\":\"7788\"}";

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Lua asks for the pay; the SMS goes out; Android answers its sent intent with this code. */
	private ShadowSmsManager.TextSmsParams pay(String method, String json, int resultCode) throws Exception {
		// Cleared so that the last sent message belongs to this call only; if nothing is sent, p
		// is null and the send below throws.
		sms().clearLastSentTextMessageParams();
		Sys.luaCalls.clear();
		Dict.setString("IAPPayInfo", "json_data", json);
		lua(method);
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		// game is the Context for the PendingIntent send, and the null intent adds no extras.
		p.getSentIntent().send(game, resultCode, null);
		idle();
		return p;
	}

	@Test
	public void smsPaysReportTheSentResultToLua() throws Exception {
		ShadowSmsManager.TextSmsParams p = pay("twWGPay", WG, Activity.RESULT_OK);
		assertEquals("5566", p.getDestinationAddress());
		assertEquals("TK9", p.getText());
		assertTrue(Sys.luaCalls.contains("NativeEvent.savaRecord"));
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponse"));
		assertEquals("T1", Dict.getString("IAPResponseInfo", "serialNumber"));
		// On success the order id lands in both the response info table and the response record
		// table.
		assertEquals("T1", Dict.getString("IAPResponseRecord", "serialNumber"));

		p = pay("east2Pay", EAST2, Activity.RESULT_OK);
		assertEquals("7788", p.getDestinationAddress());
		assertEquals("A1 E1", p.getText());
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayRequestSend"));
		assertTrue(Sys.luaCalls.contains("NativeEvent.savaRecord"));
		assertEquals("E1", Dict.getString("IAPResponseInfo", "serialNumber"));

		pay("twWGPay", WG, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseFail"));
		pay("east2Pay", EAST2, SmsManager.RESULT_ERROR_NO_SERVICE);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseFail"));
		pay("twWGPay", WG, Activity.RESULT_CANCELED);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseCancel"));
		pay("east2Pay", EAST2, Activity.RESULT_CANCELED);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseCancel"));
		// The last cancel leaves C as the result.
		assertEquals("C", Dict.getString("IAPResponseInfo", "result"));
	}

	@Test
	public void badPayDataSendsNoSms() {
		sms().clearLastSentTextMessageParams();
		// a missing field: nothing is sent and nothing is reported
		Dict.setString("IAPPayInfo", "json_data", "{\"porder\":\"T2\",\"pmode\":3,\"proom\":1,\"token\":\"TK9\"}");
		// The JSON lacks servicenum. No Lua event is recorded, and startGame cleared the list
		// before this.
		lua("twWGPay");
		assertTrue(Sys.luaCalls.isEmpty());
		// an empty number fails at once
		Dict.setString("IAPPayInfo", "json_data", EAST2.replace("7788", ""));
		lua("east2Pay");
		assertNull(sms().getLastSentTextMessageParams());
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseFail"));
	}

	@Test
	public void twWgSuccessReportsItsOwnOrderId() throws Exception {
		// twWgSmsPay reports success to Lua itself, besides the message it posts to SmsPay
		Dict.setString("IAPResponseInfo", "serialNumber", "none");
		// Built directly on a main-looper Handler, bypassing Lua, so the change from none to T1
		// can only come from twWgSmsPay itself.
		new twWgSmsPay(new Handler(Looper.getMainLooper())).smsPay(WG);
		sms().getLastSentTextMessageParams().getSentIntent().send(game, Activity.RESULT_OK, null);
		idle();
		assertEquals("T1", Dict.getString("IAPResponseInfo", "serialNumber"));
	}
}
