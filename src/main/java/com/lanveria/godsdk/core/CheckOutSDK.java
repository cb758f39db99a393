/*
 * In-app purchases through `IabHelper`. `initSDK` creates the helper and starts asynchronous
 * setup, which consumes outstanding purchases when it succeeds. The inner `CheckOutIAPSDK.pay`
 * reads productId and orderId from JSON and launches the purchase flow under `REQUEST_CODE`. The
 * lifecycle listener forwards matching activity results to the helper, re-runs `initSDK` on resume
 * when the setup check throws, and disposes the helper on destroy. The purchase listener routes
 * each outcome to `onPaySuccess` or `onPayFailed`; both post to the main thread, notify the stored
 * `IAPListener` and then clear it. Shared state is `mIabHelper`, `mPayListener` and `orderId`.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutSDK implements SDKPluginProtocol {

    /**
     * Created in `initSDK` and set to null in `onDestroy`, so every callback checks it for null
     * before use.
     */
    IabHelper mIabHelper;
    /**
     * Set by `pay` only when empty, and cleared after each success or failure report, so a
     * listener receives at most one result.
     */
    private IAPListener mPayListener;
    private CheckOutIAPSDK mCheckOutIAPSDK;
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    /**
     * Passed to `launchPurchaseFlow`; `onActivityResult` ignores results carrying any other
     * request code.
     */
    public static final int REQUEST_CODE = 1220150817;
    /**
     * Becomes true when setup finishes, whether or not it succeeded; `onResume` re-checks setup
     * only after that.
     */
    public boolean isAreadyInit = false;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Order id from the latest `pay` call; it is sent as the developer payload and compared with
     * the purchase's payload in `verifyDeveloperPayload`.
     */
    String orderId;

    public CheckOutSDK() {
        GodSDK.getInstance().getDebugger().i("CheckOutSDK constructor");
        mCheckOutIAPSDK = new CheckOutIAPSDK();
        mActivityLifeCycleListener = new ActivityLifeCycleListener() {

            @Override
            public void onStop(Activity paramActivity) {
            }

            @Override
            public void onStart(Activity paramActivity) {
            }

            @Override
            public void onResume(Activity activity) {
                // If `checkSetupDone` throws, the helper is treated as not ready and `initSDK`
                // builds a new one with null params and listener.
                if (mIabHelper != null && isAreadyInit) {
                    try {
                        mIabHelper.checkSetupDone("steup");
                        GodSDK.getInstance().getDebugger().i("CheckOutSDK on resume second..");

                    } catch (Exception e) {
                        GodSDK.getInstance().getDebugger().i("CheckOutSDK initSDK second... ");
                        initSDK(activity, null, null);
                    }
                }
            }

            @Override
            public void onRestart(Activity paramActivity) {
            }

            @Override
            public void onPause(Activity paramActivity) {
            }

            @Override
            public void onNewIntent(Activity paramActivity, Intent paramIntent) {
            }

            @Override
            public void onDestroy(Activity paramActivity) {
                GodSDK.getInstance().getDebugger().i("Destroying helper.");
                if (mIabHelper != null) {
                    // Disposing the helper before nulling it means later purchase callbacks see
                    // null and report failure with sub code -1011.
                    mIabHelper.dispose();
                    mIabHelper = null;
                }
            }

            @Override
            public void onCreate(Activity paramActivity) {

            }

            @Override
            public void onActivityResult(Activity paramActivity, int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_CODE) {
                    GodSDK.getInstance().getDebugger().i("onActivityResult(" + requestCode + "," + resultCode + "," + data);
                    if (mIabHelper != null) {
                        // The returned flag only controls the log line; an unhandled result is
                        // silently dropped.
                        if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                            GodSDK.getInstance().getDebugger().i("onActivityResult handled by IABUtil.");
                        }
                    }
                }
            }

            @Override
            public void onRequestPermissionsResult(Activity paramActivity, int requestCode, String[] permissions, int[] grantResults) {

            }

        };

    }

    /**
     * Checks run in this order: null helper, failed result, payload mismatch, success. A response
     * of -1005 is reported as cancel, with both main and sub status set to 20101. Other failures
     * use main status 20100 with the helper's response code and message.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            GodSDK.getInstance().getDebugger().i("Purchase finished: " + result + ", purchase: " + info);
            if (mIabHelper == null) {
                onPayFailed(20100, -1011, "Checkout pay failed: IabHelper is null.");
            } else if (result.isFailure()) {
                if(result.getResponse() == -1005){
                    onPayFailed(20101,20101, "checkout pay cancel");
                } else{
                    onPayFailed(20100, result.getResponse(), result.getMessage());
                }
                // After any failed purchase, all owned purchases are consumed asynchronously.
                mIabHelper.consumeAllPurchasesAsync();
            } else if (!verifyDeveloperPayload(info)) {
                onPayFailed(20100,20100, "Error purchasing. Authenticity verification failed.");
            } else {
                GodSDK.getInstance().getDebugger().i("Purchase successful!");

                // Extras carry the raw purchase JSON and the signature separately, while the
                // message joins them with "-INAPP_PURCHASE_DATA-".
                final Map<String, String> extras = new HashMap<String, String>();
                extras.put("OriginalJson", info.getOriginalJson());
                extras.put("Signature", info.getSignature());

                onPaySuccess(info.getOriginalJson() + "-INAPP_PURCHASE_DATA-" + info.getSignature() ,extras);
                GodSDK.getInstance().getDebugger().i("Purchase is gas. Starting gas consumption.");
                // The game is notified before consumption starts, and the consumption result is
                // only logged.
                mIabHelper.consumeAsync(info, mConsumeFinishedListener);
            }
        }

    };

    /**
     * Consumption results are only logged and never reach the pay listener.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            GodSDK.getInstance().getDebugger().i("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mIabHelper != null) {
                if (result.isSuccess()) {
                    GodSDK.getInstance().getDebugger().i("Consumption successful. Provisioning.");
                } else {
                    GodSDK.getInstance().getDebugger().i("Error while consuming: " + result);
                }

                GodSDK.getInstance().getDebugger().i("End consumption flow.");
            }
        }
    };


    /**
     * 付款成功通知游戏，支付成功为主状态20000
     * @param msg
     * @param map
     */
    public void onPaySuccess(final String msg, final Map<String, String> map) {
        // Posted to the main thread, so the listener is called and cleared there, not on the
        // billing callback thread.
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mPayListener != null) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(20000);
                    status.setSubStatus(20000);
                    status.setMsg(msg);
                    status.setExtras(map);
                    mPayListener.onPaySuccess(status, mCheckOutIAPSDK.getPmode());
                }
                // Clearing happens even when no listener was set, so the next `pay` call can store
                // its own listener.
                mPayListener = null;
            }
        });
    }


    /**
     * 付款失败通知游戏
     * @param mainCode
     * @param subCode
     * @param msg
     */
    public void onPayFailed(final int mainCode, final int subCode, final String msg) {
        // Mirrors `onPaySuccess` but carries no extras and logs the message after notifying.
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mPayListener != null) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(mainCode);
                    status.setSubStatus(subCode);
                    status.setMsg(msg);
                    mPayListener.onPayFailed(status, mCheckOutIAPSDK.getPmode());
                    GodSDK.getInstance().getDebugger().i(msg);
                }
                mPayListener = null;
            }
        });
    }


    public boolean verifyDeveloperPayload(Purchase p) {
        // confirm ur orderId;
        String payload = p.getDeveloperPayload();
        // Compared case-insensitively with the orderId saved by the most recent `pay`.
        return payload.equalsIgnoreCase(orderId);
    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return mActivityLifeCycleListener;
    }

    @Override
    public Object getPluginByType(PluginType pluginType) throws Exception {
        // SDK returns this object and IAP returns the inner purchase plugin; any other type yields
        // null.
        switch (pluginType) {
            case SDK:
                return this;
            case IAP:
                return mCheckOutIAPSDK;
            default:
                return null;
        }
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> paramsMap, SDKListener listener) {
        boolean ret = true;
        // Each call builds a new helper and replaces `mIabHelper`, including the re-init triggered
        // from `onResume`.
        mIabHelper = new IabHelper(activity, "");
        mIabHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        GodSDK.getInstance().getDebugger().i("Starting setup.");
        GodSDK.getInstance().getDebugger().i("initSDK mIabHelper ===" + mIabHelper);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                GodSDK.getInstance().getDebugger().i("Setup finished.");
                GodSDK.getInstance().getDebugger().i("initSDK onIabSetupFinished ===" + mIabHelper);
                GodSDK.getInstance().getDebugger().i("initSDK onIabSetupFinished result.isSuccess ===" + result.isSuccess());
                // Set before the success check, so a failed setup still counts as initialized for
                // `onResume`.
                isAreadyInit = true;
                if (result.isSuccess() && mIabHelper != null) {
                    GodSDK.getInstance().getDebugger().i("Setup successful. Querying inventory.");

                    // A successful setup consumes purchases left owned from earlier sessions.
                    mIabHelper.consumeAllPurchasesAsync();
                }

            }
        });
        // Always returns true, because the setup outcome arrives later in the listener.
        return ret;
    }

    @Override
    public boolean isQuitRequired() {
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener listener) {

    }

    @Override
    public void release(Activity activity) {

    }

    /**
     * Purchase side of the plugin; as an inner class it shares the outer helper, listener and
     * orderId.
     */
    public class CheckOutIAPSDK implements IAPPluginProtocol {

        @Override
        public String getPmode() {
            GodSDK.getInstance().getDebugger().i("CheckOutIAPSDK getPmode.");
            // This payment mode string accompanies every success and failure callback.
            return "12";

        }

        @Override
        public String isLoginRequired() {
            return null;
        }

        @Override
        public void pay(Activity activity, String params, IAPListener listener) {

            // A listener already pending from an earlier `pay` is kept, and the new one is
            // ignored.
            if (mPayListener == null) {
                mPayListener = listener;
            }
            GodSDK.getInstance().getDebugger().i("CheckOutIAPSDK params: " + params);

            try {
                JSONObject jo = new JSONObject(params);
                String productId = jo.getString("productId");
                orderId = jo.getString("orderId");
                GodSDK.getInstance().getDebugger().i("productId:" + productId + ", orderId:" + orderId);
                // `initSDK` must have run first so that `mIabHelper` exists; the result arrives in
                // `mPurchaseFinishedListener`.
                mIabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, mPurchaseFinishedListener, orderId);
            } catch (JSONException e) {
                GodSDK.getInstance().getDebugger().i("CheckOutIAPSDK params error: " + e.getMessage());
                // Malformed JSON or a missing productId/orderId key fails with main and sub status
                // 20103.
                onPayFailed(20103,20103, e.getMessage());
            }

        }

    }

}
