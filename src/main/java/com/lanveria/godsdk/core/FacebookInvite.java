/*
 * Shows the Facebook game request dialog for an invite described by a JSON options string and
 * turns the dialog's outcome into InviteListener callbacks. invite stores the listener, builds the
 * request content, registers the single FacebookCallback on the CallbackManager and shows the
 * dialog, so setCallbackManager has to run first. The callback maps success, cancel and error onto
 * onComplete, onCanceled and onFailed. Each of these posts a CallbackStatus to the stored
 * listener, and sends nothing when no listener is stored.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class FacebookInvite implements InvitePluginProtocol {

    private static final String CHANNEL = "facebook";
    private InviteListener mInviteListener;
    private CallbackManager mCallbackManager;
    /**
     * One callback instance, registered on every dialog; the success message carries the recipient
     * ids the dialog returns.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            GodSDK.getInstance().getDebugger().d("FacebookInvite inivte onSuccess: "+result.getRequestRecipients());
            onComplete("FacebookInvite inivte successed. result="+result.getRequestRecipients());
        }

        @Override
        public void onCancel() {
            GodSDK.getInstance().getDebugger().d("FacebookInvite inivte onCancel.");
            onCanceled("FacebookInvite inivte cancel.");
        }

        @Override
        public void onError(FacebookException e) {
            GodSDK.getInstance().getDebugger().d("FacebookInvite inivte onError: "+e.toString());
            onFailed("FacebookInvite inivte failed. error="+e.toString());
        }
    };

    @Override
    public String getInviteChannel() {
        return CHANNEL;
    }

    /**
     * Stores the listener before parsing, so parse errors also reach it. Invalid JSON or a missing
     * "desc" throws, is caught below and reported through onFailed with the stack trace.
     */
    @Override
    public void invite(Activity act, String options, InviteListener listener) {
        try{
            // The results of this dialog go to this caller's listener.
            mInviteListener = listener;
            JSONObject obj = new JSONObject(options);
            String ids = obj.optString("ids");
            String desc = obj.getString("desc");
            // For example {"desc":"Play","ids":"123"} gives message "Play", title "" and recipient
            // "123"; "ids" and "title" fall back to "" when absent, and the ids string is handed
            // to setTo as one value.
            String title = obj.optString("title");
            // facebook invite用 desc title
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(desc)
                    .setTitle(title)
                    .setTo(ids)
                    .build();
            GameRequestDialog requestDialog = new GameRequestDialog(act);
            // The dialog result reaches mFacebookCallback only through mCallbackManager, which
            // setCallbackManager supplies.
            requestDialog.registerCallback(mCallbackManager,mFacebookCallback);
            requestDialog.show(content);
        }catch (Exception ex){
            GodSDK.getInstance().getDebugger().e("FacebookInvite invite Exception="+printExceptionMsg(ex));
            onFailed(printExceptionMsg(ex));
        }
    }

    /**
     * Posts main and sub status 80200 to onError with the channel tag.
     */
    private void onFailed(final String errorMsg) {
        if (mInviteListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(80200);
                    cs.setSubStatus(80200);
                    cs.setMsg(errorMsg);
                    mInviteListener.onError(cs, CHANNEL);
                }
            });
        }
    }

    /**
     * Posts main and sub status 80000 to onComplete.
     */
    private void onComplete(final String msg) {
        if (mInviteListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(80000);
                    cs.setSubStatus(80000);
                    cs.setMsg(msg);
                    mInviteListener.onComplete(cs, CHANNEL);
                }
            });
        }
    }

    /**
     * Posts main and sub status 80100 to onCancel.
     */
    private void onCanceled(final String msg) {
        if (mInviteListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(80100);
                    cs.setSubStatus(80100);
                    cs.setMsg(msg);
                    mInviteListener.onCancel(cs, CHANNEL);
                }
            });
        }
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.mCallbackManager = callbackManager;
    }

    /**
     * Same trace-and-causes string builder as in the account plugin, used for failure messages.
     */
    public String printExceptionMsg(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while(cause != null){
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }
}
