/*
 * Full-screen dialog that loads a confirmation page for the given cfmid in a WebView and turns
 * what happens there into FetPay result codes sent to the handler passed in. The close button and
 * the back key dismiss it and send FET_PAY_CANCEL. When a page finishes loading at one of the two
 * result URLs, it sends FET_PAY_SUCC_SAVE_ORDER or FET_PAY_FIALE and dismisses.
 */
package com.lanveria.iap.fet;

import android.app.Dialog;
import android.graphics.Bitmap;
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

public class FetPayPopupDialog extends Dialog implements View.OnClickListener {
	/**
	 * Compared by exact string equality with the finished URL, so an added query string or a
	 * different scheme does not match.
	 */
	public static final String FET_PAY_SUC_URL = "http://pay.vendor.example/android/success.php";
	public static final String FET_PAY_ERR_URL = "http://pay.vendor.example/android/fail.php";
	private WebView webview;
	private ProgressBar bar;
	private Button close;
	private Handler mHandler;
	private AppGameBase activty;
	private String cfMid;

	/**
	 * setContentView must come before findViews, whose findViewById calls need the inflated
	 * layout. findViews must come before setValues, which uses the webview field.
	 */
	public FetPayPopupDialog(AppGameBase context, String cfMid, Handler mHandler) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.abc_alert_dialog_button_bar_material);
		this.activty = context;
		this.cfMid = cfMid;
		this.mHandler = mHandler;
		findViews();
		setValues();
	}

	public void findViews() {
		close = (Button) findViewById(com.facebook.core.R.id.bt_close);
		webview = (WebView) findViewById(com.facebook.core.R.id.webView1);
		bar = (ProgressBar) findViewById(com.facebook.core.R.id.progressBar1);

		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.facebook.core.R.id.bt_close:
			dismiss();
			mHandler.sendEmptyMessage(FetPay.FET_PAY_CANCEL);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		// Only the first event of a held back key cancels; repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			this.dismiss();
			mHandler.sendEmptyMessage(FetPay.FET_PAY_CANCEL);

			result = true;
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
		String url = "http://mobile.fetnet.net/HttpDispatcher/TXConfirm/promptConfirm?cfmid="
				+ cfMid;
		webview.loadUrl(url);
	}

	public class MyWebViewClient extends WebViewClient {
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The bar is shown for each page load and hidden again in onPageFinished.
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			bar.setVisibility(View.GONE);
			view.requestFocus(View.FOCUS_DOWN);

			// the payment page redirects to one of these URLs when done
			if (FET_PAY_SUC_URL.equals(url) && !activty.isFinishing()) {
				mHandler.sendEmptyMessage(FetPay.FET_PAY_SUCC_SAVE_ORDER);
				dismiss();
			} else if (FET_PAY_ERR_URL.equals(url) && !activty.isFinishing()) {
				mHandler.sendEmptyMessage(FetPay.FET_PAY_FIALE);
				dismiss();
			}
		}
	}
}
