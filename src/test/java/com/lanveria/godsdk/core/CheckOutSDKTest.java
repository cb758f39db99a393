package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.lordland.fb.GameTestBase;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;

import org.json.JSONException;
import org.junit.Test;

/** Google Play checkout and the pay modes Lua picks, through GodSDKHelper.requestGodSDKPay. */
public class CheckOutSDKTest extends GameTestBase {

	/** Test-only billing helper that answers every purchase paid, with this payload (null: the launch payload). */
	static class PaidIabHelper extends IabHelper {
		final String payload;
		boolean launched;

		PaidIabHelper(Context context, String payload) {
			super(context, "");
			this.payload = payload;
			startSetup(result -> { });
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String launchPayload) {
			launched = true;
			String json = "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + (payload == null ? launchPayload : payload) + "\"}";
			try {
				listener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(json, "sig-1"));
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
	}

	private PaidIabHelper payWith(String payload) {
		for (SDKPluginProtocol plugin : GodSDK.getInstance().mPlugins) {
			if (plugin instanceof CheckOutSDK) {
				PaidIabHelper helper = new PaidIabHelper(game, payload);
				((CheckOutSDK) plugin).mIabHelper = helper;
				return helper;
			}
		}
		throw new AssertionError("no CheckOutSDK plugin");
	}

	@Test
	public void googleCheckOutIsUnpaidHereAndPaidWithAPurchase() {
		Dict.setString("IAPPayInfo", "json_data", "{\"pid\":\"gold_1\",\"porder\":\"ord-7\"}");
		lua("GoogleCheckOut");
		assertTrue(waitForLua("NativeEvent.onPayFailed"));
		assertFalse(Sys.luaCalls.contains("NativeEvent.onPaySuccess"));

		payWith(null);
		Sys.luaCalls.clear();
		lua("GoogleCheckOut");
		assertTrue(waitForLua("NativeEvent.googlePayCallBack"));
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPaySuccess"));
		assertEquals("12", Dict.getString("onPaySuccess", "pmode"));
		String purchase = "{\"productId\":\"gold_1\",\"developerPayload\":\"ord-7\"}";
		assertEquals(purchase + "-INAPP_PURCHASE_DATA-sig-1", Dict.getString("onPaySuccess", "result"));
		assertEquals(purchase, Dict.getString("googlePayCallBack", "purchaseData"));
		assertEquals("sig-1", Dict.getString("googlePayCallBack", "dataSignature"));
	}

	@Test
	public void purchaseForAnotherOrderFails() {
		payWith("ord-other");
		Dict.setString("IAPPayInfo", "json_data", "{\"pid\":\"gold_1\",\"porder\":\"ord-7\"}");
		lua("GoogleCheckOut");
		assertTrue(waitForLua("NativeEvent.onPayFailed"));
		assertFalse(Sys.luaCalls.contains("NativeEvent.onPaySuccess"));
	}

	@Test
	public void pmodeInTheJsonPicksThePayPlugin() {
		PaidIabHelper helper = payWith(null);
		Dict.setString("IAPPayInfo", "json_data", "{\"pmode\":\"12\",\"productId\":\"gold_2\",\"orderId\":\"ord-8\"}");
		lua("phoneblfPay");
		assertTrue(waitForLua("NativeEvent.onPaySuccess"));

		helper.launched = false;
		Sys.luaCalls.clear();
		Dict.setString("IAPPayInfo", "json_data", "{\"pmode\":\"31\",\"productId\":\"gold_2\",\"orderId\":\"ord-9\"}");
		lua("fortumoPay");
		assertTrue(waitForLua("NativeEvent.onPayFailed"));
		assertFalse(helper.launched);
	}
}
