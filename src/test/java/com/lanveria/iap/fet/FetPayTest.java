/*
 * Drives the twFetPay Lua call through its web confirmation dialog and checks what each way of
 * ending that dialog reports back to Lua. The open helper resets dialogs, recorded Lua calls and
 * the stored serial number, writes the pay JSON the call reads, and returns the newest dialog.
 * finishPage then hands the web view client a finished page, and the URL it passes picks the
 * outcome. Each case starts with open, so its Lua-call assertions see only calls made since that
 * open.
 */
package com.lanveria.iap.fet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FetPayTest extends GameTestBase {

	private Dialog open(String cfmid) {
		ShadowDialog.reset();
		Sys.luaCalls.clear();
		// Cleared to null so that a serialNumber of F1 afterwards can only come from this dialog's
		// own report.
		Dict.setString("IAPResponseInfo", "serialNumber", null);
		// Only cfmid varies between cases; porder F1 is the value that later shows up as
		// serialNumber.
		Dict.setString("IAPPayInfo", "json_data", "{\"porder\":\"F1\",\"pmode\":5,\"proom\":1,\"cfmid\":\"" + cfmid + "\"}");
		lua("twFetPay");
		return ShadowDialog.getLatestDialog();
	}

	private static void finishPage(Dialog d, String url) {
		WebView web = (WebView) d.findViewById(com.facebook.core.R.id.webView1);
		// The shadow web view loads nothing, so the client's onPageFinished is called directly
		// with the URL that decides success or error.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Lets the posted dismiss and Lua reports run before the caller asserts.
		idle();
	}

	@Test
	public void fetPayDialogReportsTheResultPage() {
		Dialog d = open("CF9");
		assertTrue(d.isShowing());
		WebView web = (WebView) d.findViewById(com.facebook.core.R.id.webView1);
		// The confirm URL ends with the cfmid from the pay JSON, here CF9.
		assertEquals("http://mobile.fetnet.net/HttpDispatcher/TXConfirm/promptConfirm?cfmid=CF9",
				shadowOf(web).getLastLoadedUrl());
		finishPage(d, FetPayPopupDialog.FET_PAY_SUC_URL);
		assertFalse(d.isShowing());
		assertTrue(Sys.luaCalls.contains("NativeEvent.savaRecord"));
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponse"));
		assertEquals("F1", Dict.getString("IAPResponseInfo", "serialNumber"));
		assertEquals("Payment succeeded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Opens a fresh dialog, so the fail event cannot be left over from the success case.
		finishPage(open("CF9"), FetPayPopupDialog.FET_PAY_ERR_URL);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseFail"));

		d = open("CF9");
		d.findViewById(com.facebook.core.R.id.bt_close).performClick();
		idle();
		assertFalse(d.isShowing());
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseCancel"));

		d = open("CF9");
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(d.isShowing());
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseCancel"));
		// open set serialNumber to null, so this F1 shows that the back-key cancel writes the
		// order id too.
		assertEquals("F1", Dict.getString("IAPResponseInfo", "serialNumber"));
	}

	@Test
	public void emptyCfmidFailsWithoutDialog() {
		// No FetPayPopupDialog is shown for an empty cfmid; a null latest dialog also fails
		// instanceof.
		assertFalse(open("") instanceof FetPayPopupDialog);
		assertTrue(Sys.luaCalls.contains("NativeEvent.onPayResponseFail"));
	}
}
