/*
 * Stand-in for the Google Play in-app billing helper (Google Play is not reachable here).
 * Setup succeeds at once; every purchase is answered unpaid (a failed IabResult, no Purchase);
 * nothing is ever owned, so there is nothing to consume. Only test code may hand a paid Purchase
 * to a purchase listener.
 */
package com.lanveria.payment.paymode.checkout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final String TAG = "IabHelper";

	private boolean mSetupDone;
	private boolean mDebugLog;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup done."));
	}

	public void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up: cannot " + operation);
		}
	}

	public void dispose() {
		mSetupDone = false;
	}

	/** No purchase activity is ever started, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		checkSetupDone("launchPurchaseFlow");
		debug("purchase of " + sku + " not paid: Google Play billing is not reachable");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Google Play billing is not reachable; " + sku + " was not paid"), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
	}

	public void consumeAllPurchasesAsync() {
		checkSetupDone("consume");
		debug("no owned purchases to consume");
	}

	private void debug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
