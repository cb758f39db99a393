/*
 * Dialog that shows a payment page built from a bundled HTML asset. The constructor parses a JSON
 * string holding "url" and "data". setValues reads gash.html from assets, puts those two values
 * into its placeholders and loads the result into a WebView. The close button only dismisses the
 * dialog, and the back key walks back through the WebView history first.
 */
package com.lanveria.iap.gashPay;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanveria.lordland.fb.AppGameBase;
import com.facebook.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GashPayDialog extends Dialog implements View.OnClickListener {
	private WebView webview;
	private ProgressBar bar;
	private Button close;

	private String payUrl;
	private String payUrlData;
	final String mimeType = "text/html";
	final String encoding = "utf-8";

	public GashPayDialog(AppGameBase context, String urlString, Handler mHandler) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.abc_alert_dialog_button_bar_material);

		// On a parse error the exception is only printed, and any field not yet assigned stays
		// null.
		try {
			JSONObject json = new JSONObject(urlString);
			payUrl = json.getString("url");
			payUrlData = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViews();
		setValues();
	}

	/**
	 * Joins the asset's lines with no separator, so its line breaks are dropped; the reader uses
	 * the platform default charset.
	 */
	private static String read(Context context, String fileName)
			throws IOException {
		InputStream in = context.getAssets().open(fileName);
		BufferedReader bf = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = bf.readLine()) != null) {
			sb.append(line);
		}
		String content = sb.toString();
		in.close();
		return content;
	}

	public void findViews() {
		close = (Button) findViewById(com.facebook.core.R.id.bt_close);
		webview = (WebView) findViewById(com.facebook.core.R.id.webView1);
		bar = (ProgressBar) findViewById(com.facebook.core.R.id.progressBar1);
		// Kept hidden because this dialog's WebViewClient does not toggle it.
		bar.setVisibility(View.INVISIBLE);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.facebook.core.R.id.bt_close:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, including repeats. It goes back one page while there is
		// history and dismisses the dialog only at the first page.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				this.dismiss();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void setValues() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webview.setWebViewClient(new MyWebViewClient());

		try {
			// fill the asset page template with the pay data and target URL
			String htmlFile = read(AppGameBase.mActivity, "gash.html");
			htmlFile = htmlFile.replace("AAAAA", payUrlData);
			htmlFile = htmlFile.replace("BBBBB", payUrl);
			webview.loadData(htmlFile, "text/html", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overrides nothing; setting any WebViewClient makes links open inside this WebView instead of
	 * an external browser.
	 */
	public class MyWebViewClient extends WebViewClient {

	}
}
