/*
 * Connects the Facebook Android login SDK to the account plugin interface. login registers a
 * result callback and opens a read-permission login. A successful login is followed by a Graph API
 * "/me" request, and its JSON, with the access token added under "token", is cached in mLoginInfo.
 * That string goes to the AccountListener on login, and to the SpecialMethodListener when
 * getLoginExtraInfos asks for it. Login, logout and the extra-info path share mLoginInfo,
 * isLoginSuccess and the stored listeners, while login state is read from the SDK's current
 * AccessToken instead of being kept here.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAccount implements AccountPluginProtocol {

    /**
     * Channel tag returned by getLoginTag and passed with every AccountListener callback; the same
     * constant object is also the lock held while isLoginSuccess is written.
     */
    private static final String LOGIN_TAG = "facebook";

    /**
     * Read permissions requested by every login call, handed as is to logInWithReadPermissions.
     */
    private List PERMISSIONS = Arrays.asList("public_profile", "user_friends","read_custom_friendlists");
    /**
     * Set only while still null, by login or logout, so the first listener passed in keeps
     * receiving every later login and logout result.
     */
    private AccountListener mAccountListener;
    private CallbackManager callbackManager;
    /**
     * Cached profile JSON with the token added: null before any fetch, "" after a failed login or
     * a logout, and TextUtils.isEmpty treats both the same way.
     */
    private String mLoginInfo;

    /**
     * Holds the last "/me" request built by getUserInfo; each call replaces it.
     */
    private GraphRequest userInfoRequest;

    /**
     * Set by a login onSuccess and cleared when its "/me" request completes; a further onSuccess
     * seen while it is set starts no second profile fetch.
     */
    private volatile boolean isLoginSuccess = false;

    /**
     * Replaced on each call of getLoginExtraInfos(Map, listener) and null until the first one;
     * while null, extra-info results are not sent anywhere.
     */
    private SpecialMethodListener mSecialMethodListener;

    /**
     * Registers the login callback on the CallbackManager set through setCallbackManager, so that
     * setter has to run first. Success defers the outcome to getUserInfo(true), while cancel and
     * error report failure at once with sub status -1.
     */
    @Override
    public void login(Activity act, AccountListener listener) {
        if (mAccountListener == null) {
            mAccountListener = listener;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Skips the fetch when one started by an earlier onSuccess has not yet completed;
                // onCompleted clears the flag again.
                if (!isLoginSuccess) {
                    synchronized (LOGIN_TAG) {
                        isLoginSuccess = true;
                    }
                    GodSDK.getInstance().getDebugger().d("FacebookAccount login onSuccess");
                    getUserInfo(true);
                }
            }

            @Override
            public void onCancel() {
                GodSDK.getInstance().getDebugger().d("FacebookAccount login onCancel");
                // Cancel counts as a login failure, reported the same way as an error.
                onLoginFailed(-1, "FacebookAccount login canel");
            }

            @Override
            public void onError(FacebookException e) {
                onLoginFailed(-1, "FacebookAccount login failed e=" + printExceptionMsg(e));
                GodSDK.getInstance().getDebugger().d("FacebookAccount login onError :" + printExceptionMsg(e));
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(act, PERMISSIONS);
    }

    /**
     * Runs an asynchronous Graph API GET of "/me" with the current token and fields gender,
     * picture url and name. isLogin picks the receiver of the outcome: true sends it to
     * onLoginSuccess or onLoginFailed, false to onSpecialMethodSuccessed or onSpecialMethodFailed.
     */
    private void getUserInfo(final Boolean isLogin){

        userInfoRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Cleared before any parsing, so an empty or throwing response still lets
                        // the next login onSuccess fetch again.
                        synchronized (LOGIN_TAG) {
                            isLoginSuccess = false;
                        }
                        try {
                            GodSDK.getInstance().getDebugger()
                                    .d("FacebookAccount getUserInfo response: "+response.getRawResponse());
                            JSONObject json = response.getJSONObject();
                            // getJSONObject gives null when the response carried no JSON body;
                            // that case is reported with the raw response text.
                            if (null != json) {
                                // The token is read again here because the request completes
                                // later, and by then a logout may have cleared it.
                                if(AccessToken.getCurrentAccessToken() != null) {
                                    // logged before the token is added so it never reaches the log
                                    GodSDK.getInstance().getDebugger()
                                            .d("FacebookAccount getUserInfo json: "+json.toString());
                                    // For example {"name":"A","id":"1"} becomes
                                    // {"name":"A","id":"1","token":"<current token>"}, and that
                                    // string is both cached and delivered.
                                    json.put("token", AccessToken.getCurrentAccessToken().getToken());
                                    mLoginInfo = json.toString();
                                    if (isLogin) {
                                        onLoginSuccess(mLoginInfo);
                                    } else {
                                        GodSDK.getInstance().getDebugger()
                                                .d("FacebookAccount mSecialMethodListener : "+mSecialMethodListener);
                                        // Delivered under the same "loginInfo" key that the cached
                                        // branch of getLoginExtraInfos uses.
                                        Map<String, Object> loginInfos = new HashMap<String, Object>();
                                        loginInfos.put("loginInfo", mLoginInfo);
                                        onSpecialMethodSuccessed("facebook callspecial method success.", loginInfos);
                                    }
                                } else {
                                    GodSDK.getInstance().getDebugger().e( "AccessToken.getCurrentAccessToken() is null.");
                                    getUserInfoFailed(isLogin, "facebook getUserInfo failed, AccessToken.getCurrentAccessToken() is null.");
                                }
                            } else {
                                getUserInfoFailed(isLogin, "facebook getUserInfo failed. response =" + response.getRawResponse());
                            }
                        } catch (Exception e) {
                            // Exceptions while handling the response, such as from json.put, take
                            // the same isLogin routing as the other failures, with the full stack
                            // trace as message.
                            getUserInfoFailed(isLogin, printExceptionMsg(e));
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "gender,picture{url},name");
        userInfoRequest.setParameters(parameters);
        userInfoRequest.executeAsync();
    }

    /**
     * Logs at error level, then routes by isLogin: the login path gets sub status -1, and the
     * extra-info path goes to the special listener.
     */
    private void getUserInfoFailed(boolean isLogin, String errorMsg){
        GodSDK.getInstance().getDebugger().e(errorMsg);
        if(isLogin) {
            onLoginFailed(-1, errorMsg);
        } else {
            onSpecialMethodFailed(errorMsg);
        }
    }

    /**
     * 特殊方法回调
     */
    private void onSpecialMethodFailed(String errorMsg){
        // Skipped when no special listener is stored; otherwise main and sub status are both 30100
        // and the listener is called directly on the current thread, not posted like the login
        // callbacks.
        if(mSecialMethodListener != null){
            CallbackStatus cs = CallbackStatus.obtain();
            cs.setMainStatus(30100);
            cs.setSubStatus(30100);
            cs.setMsg(errorMsg);
            mSecialMethodListener.onCallFailed(cs, null);
        }
    }

    /**
     * 特殊方法回调
     */
    private void onSpecialMethodSuccessed(String succMsg, Map<String, Object> extras){
        // Same pattern with status 30000 and extras holding "loginInfo"; called from
        // getLoginExtraInfos directly or from the "/me" completion.
        if(mSecialMethodListener != null){
            CallbackStatus cs = CallbackStatus.obtain();
            cs.setMainStatus(30000);
            cs.setSubStatus(30000);
            cs.setMsg(succMsg);
            cs.setExtras(extras);
            mSecialMethodListener.onCallSuccess(cs, null);
        }
    }

    @Override
    public String getLoginTag() {
        return LOGIN_TAG;
    }

    /**
     * Nothing is sent without a stored AccountListener; the status, 10000 for both main and sub
     * with result under "loginInfo", is built inside the posted Runnable.
     */
    public void onLoginSuccess(final String result) {
        if (mAccountListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("loginInfo", result);
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(10000);
                    cs.setSubStatus(10000);
                    cs.setMsg("facebook login success.");
                    cs.setExtras(extras);
                    mAccountListener.onLoginSuccess(cs, LOGIN_TAG);
                }
            });
        }
    }

    /**
     * Empties the cache first, so a later getLoginExtraInfos fetches again; errorCode becomes the
     * sub status under main status 10100.
     */
    public void onLoginFailed(final int errorCode, final String errorMsg) {
        mLoginInfo = "";
        if (mAccountListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(10100);
                    cs.setSubStatus(errorCode);
                    cs.setMsg("facebook login failed！errorMsg=" + errorMsg);
                    mAccountListener.onLoginFailed(cs, LOGIN_TAG);
                }
            });
        }
    }

    /**
     * Cached info: the listener is called now and the returned map holds "loginInfo". No cache but
     * an unexpired token: an async fetch starts, the map is empty and the listener hears later. No
     * cache and no valid token: empty map and no callback. The listener is stored before branching
     * so the async path can reach it.
     */
    public Map<String, Object> getLoginExtraInfos(Map<String, Object> loginExtraInfos , SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().d("FacebookAccount special getLoginExtraInfos called.mLoginInfo empty = "+TextUtils.isEmpty(mLoginInfo));
        Map<String,Object> extraInfos = new HashMap<String, Object>();
        mSecialMethodListener = listener;
        if(TextUtils.isEmpty(mLoginInfo)){
            if(AccessToken.getCurrentAccessToken()  != null && !AccessToken.getCurrentAccessToken().isExpired()){
                getUserInfo(false);
            }
        }else {
            extraInfos.put("loginInfo", mLoginInfo);
            onSpecialMethodSuccessed("facebook callspecial method success.", extraInfos);
        }
        return extraInfos;
    }

    /**
     * The map's "loginInfo" is the cache as it stands at the call, possibly null or "". A fetch
     * started here fills the cache for a later call and reports to any special listener stored
     * earlier.
     */
    public Map<String, Object> getLoginExtraInfos(Activity activity) {
        GodSDK.getInstance().getDebugger().d("FacebookAccount getLoginExtraInfos called.");
        Map<String,Object> extraInfos = new HashMap<String, Object>();
        if(TextUtils.isEmpty(mLoginInfo)){
            if(AccessToken.getCurrentAccessToken()  != null && !AccessToken.getCurrentAccessToken().isExpired()){
                getUserInfo(false);
            }
        }
        extraInfos.put("loginInfo", mLoginInfo);
        return extraInfos;
    }

    /**
     * Current token string, or null when the SDK holds no token; expiry is not checked here.
     */
    public String getAccessToken(Activity activity) {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    /**
     * Writes e's stack trace into a string, then walks getCause until null, appending each cause's
     * own trace; used as failure message text.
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

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * True only when a current token exists and has not expired; the token and its expiry are
     * logged at error level.
     */
    @Override
    public boolean isLogined(Activity activity) {
        GodSDK.getInstance().getDebugger()
                .e("FacebookAccount AccessToken.getCurrentAccessToken() :"+AccessToken.getCurrentAccessToken());
        boolean result = false;
        if(AccessToken.getCurrentAccessToken()  != null) {
            GodSDK.getInstance().getDebugger()
                    .e("FacebookAccount AccessToken.getCurrentAccessToken().isExpired() :"+AccessToken.getCurrentAccessToken().isExpired());
            result = !AccessToken.getCurrentAccessToken().isExpired();
        }
        return result;
    }

    @Override
    public String getUserID(Activity act) {
        // User id of the current token, or null when none is held.
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : null;
    }

    @Override
    public boolean isSupportSwitchAccount() {
        return false;
    }

    @Override
    public void switchAccount(Activity act, AccountListener listener) {
        
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    /**
     * An earlier stored listener still wins over the one passed here. logOut ends the SDK session
     * and the cache is emptied; any exception becomes a logout failure with sub status -1.
     */
    @Override
    public void logout(Activity act, AccountListener listener) {
        try{
            if (mAccountListener == null) {
                mAccountListener = listener;
            }
            LoginManager.getInstance().logOut();
            mLoginInfo = "";
            onLogoutSuccess();
        }catch (Exception e){
            String errorMsg = printExceptionMsg(e);
            GodSDK.getInstance().getDebugger().e("FacebookAccount logout exception :"+errorMsg);
            onLogoutFailed(-1, errorMsg);
        }
    }

    @Override
    public boolean isFloatViewRequired() {
        return false;
    }

    @Override
    public void showFloatView(Activity act) {

    }

    @Override
    public void hideFloatView(Activity act) {

    }

    /**
     * Posts main and sub status 10200 when a listener is stored.
     */
    public void onLogoutSuccess() {
        if (mAccountListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(10200);
                    cs.setSubStatus(10200);
                    cs.setMsg("facebook logout success.");
                    mAccountListener.onLogoutSuccess(cs, LOGIN_TAG);
                }
            });
        }
    }

    /**
     * Posts main status 10300 with errorCode as the sub status.
     */
    public void onLogoutFailed(final int errorCode, final String errorMsg) {
        if (mAccountListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(10300);
                    cs.setSubStatus(errorCode);
                    cs.setMsg("facebook logout failed！errorMsg=" + errorMsg);
                    mAccountListener.onLogoutFailed(cs, LOGIN_TAG);
                }
            });
        }
    }
}
