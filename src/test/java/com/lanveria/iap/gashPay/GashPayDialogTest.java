/*
 * Checks that the gashPay Lua call shows a GashPayDialog whose web view holds an HTML page built
 * from the pay JSON. The url field becomes the form's action and the data field a value attribute.
 */
package com.lanveria.iap.gashPay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GashPayDialogTest extends GameTestBase {

	@Test
	public void gashPayShowsTheFilledPage() {
		Dict.setString("IAPPayInfo", "json_data", "{\"url\":\"http://127.0.0.1/gash\",\"data\":\"D123\"}");
		lua("gashPay");
		GashPayDialog d = (GashPayDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		WebView web = (WebView) d.findViewById(com.facebook.core.R.id.webView1);
		String page = shadowOf(web).getLastLoadData().data;
		assertTrue(page, page.contains("action=\"http://127.0.0.1/gash\"") && page.contains("value=\"D123\""));
	}
}
