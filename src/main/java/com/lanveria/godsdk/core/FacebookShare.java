/*
 * Shares a link, photo or local video through the Facebook share dialog and lists invitable
 * friends through the Graph API, reporting to a ShareListener. share reads a JSON string, picks a
 * content builder from its shareType and shows a new ShareDialog whose result reaches
 * mFacebookCallback through the CallbackManager set by setCallbackManager. listFriend sends its
 * own async Graph request. Both paths store the listener in one field and report through
 * onComplete, onCanceled and onFailed, which post a CallbackStatus with an action value: 2 for
 * listFriend and 9 for share.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.protocol.SharePluginProtocol;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare implements SharePluginProtocol {
    /**
     * Values of "shareType" in the share JSON: 0 builds link content, 1 photo content and 2 video
     * content.
     */
    private static final int T_LINK = 0;
    private static final int T_PHOTOS = 1;
    private static final int T_VIDEOS = 2;

    private static final String CHANNEL = "facebook";

    private CallbackManager mCallbackManager;
    private ShareListener mShareListener;
    /**
     * Every share outcome, from any dialog, is reported with action 9, the same value the share
     * JSON-error path uses.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<Sharer.Result>(){

        @Override
        public void onSuccess(Sharer.Result result) {
            GodSDK.getInstance().getDebugger().d("FacebookShare onSuccess result ="+result.toString());
            onComplete(9, "facebook share success. response="+result.toString());
        }

        @Override
        public void onCancel() {
            GodSDK.getInstance().getDebugger().d("FacebookShare onCancel.");
            onCanceled(9, "facebook share cancel");
        }

        @Override
        public void onError(FacebookException e) {
            GodSDK.getInstance().getDebugger().d("FacebookShare onError error ="+e.toString());
            onFailed(9, "facebook share failed. errorMessage="+printExceptionMsg(e));
        }
    };


    @Override
    public String getShareChannel() {
        return CHANNEL;
    }

    @Override
    public void authorize(Activity act, String options, ShareListener listener) {

    }

    /**
     * Returns null; authorize and followFriend are empty as well.
     */
    @Override
    public Map<String, Object> getUserInfo(Activity act, String options, ShareListener listener) {
        return null;
    }

    @Override
    public void followFriend(Activity act, String options, ShareListener listener) {

    }

    /**
     * GETs "/me/invitable_friends" asynchronously with the current token and reports the outcome
     * with action 2.
     */
    @Override
    public void listFriend(Activity act, String options, ShareListener listener) {
        // The results go to this caller's listener.
        try {
            mShareListener = listener;
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            GodSDK.getInstance().getDebugger().d("FacebookShare listFriend response="+response.toString());
                            FacebookRequestError error = response.getError();
                            // With no request error, the whole JSON body as a string becomes the
                            // success message.
                            if(error == null){
                                String result = response.getJSONObject().toString();
                                onComplete(2, result);
                            }else {
                                onFailed(2, "facebook listFriend failed. errorMessage=" + error.toString());
                            }
                        }
                    }
            );
            request.executeAsync();
        }catch (Exception ex){
            String strException = printExceptionMsg(ex);
            GodSDK.getInstance().getDebugger().e("FacebookShare listFriend Exception="+strException);
            onFailed(2, "facebook listFriend failed. Exception="+strException);
        }
    }



    @Override
    public void share(Activity act, String shareInfo, ShareListener listener) {
        // The results go to this caller's listener, the same rule as in listFriend.
        mShareListener = listener;
        try{
            ShareContent shareContent = null;
            JSONObject shareJson = new JSONObject(shareInfo);
            // getInt throws when the key is missing or not a number, ending in the JSONException
            // catch.
            int shareType = shareJson.getInt("shareType");
            // The null fallback makes absent keys reach the builders as null, not "".
            String imgUrl = shareJson.optString("imgUrl",null);
            String contentDesc = shareJson.optString("contentDesc",null);
            String placeId = shareJson.optString("placeId",null);
            String ref = shareJson.optString("ref",null);
            String title = shareJson.optString("title",null);
            String contentUrl = shareJson.optString("contentUrl",null);
            switch (shareType){
                case T_LINK:// 分享链接
                    ShareLinkContent.Builder buidler = new ShareLinkContent.Builder()
                            .setContentDescription(contentDesc)
                            .setContentTitle(title)
                            .setPlaceId(placeId)
                            .setRef(ref)
                            .setContentUrl(Uri.parse(contentUrl));
                    // The image url is set only when present and non-empty.
                    if(!TextUtils.isEmpty(imgUrl)) {
                        buidler.setImageUrl(Uri.parse(imgUrl));
                    }
                    shareContent = buidler.build();
                    break;
                case T_PHOTOS: // 分享图片
                    // caption defaults to "" and userGenerated to false. imgUrl is required, and
                    // getString throws JSONException when the key is missing.
                    String caption = shareJson.optString("caption");
                    boolean isUserGenerated = shareJson.optBoolean("userGenerated",false);
                    SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(shareJson.getString("imgUrl")))
                            .setCaption(caption)
                            .setUserGenerated(isUserGenerated)
                            .build();
                    // Photo content holds exactly the one photo built above.
                    shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                    break;
                case T_VIDEOS://分享视频,这里需要本地地址
                    // get throws JSONException when "videoUrl" is missing; the value is used as a
                    // local file Uri through setLocalUrl.
                    String videoUrl = (String)shareJson.get("videoUrl");
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.parse(videoUrl)).build();
                    shareContent = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();
                    break;
                default:
                    break;
            }
            // A new dialog on each call, with the shared callback registered on mCallbackManager
            // before show.
            ShareDialog shareDialog = new ShareDialog(act);
            shareDialog.registerCallback(mCallbackManager,mFacebookCallback);
            shareDialog.show(shareContent);
        }catch (JSONException e) {
            // JSON errors end here and are reported as a failed share.
            e.printStackTrace();
            onFailed(9, "facebook share failed. Exception="+printExceptionMsg(e));
        }
    }

    /**
     * Posts main and sub status 70200 to onError along with the action value.
     */
    private void onFailed(final int action, final String errorMsg) {
        if (mShareListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(70200);
                    cs.setSubStatus(70200);
                    cs.setMsg(errorMsg);
                    mShareListener.onError(cs, CHANNEL, action);
                }
            });
        }
    }

    /**
     * Posts main and sub status 70000 to onComplete along with the action value.
     */
    private void onComplete(final int action, final String msg) {
        if (mShareListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(70000);
                    cs.setSubStatus(70000);
                    cs.setMsg(msg);
                    mShareListener.onComplete(cs, CHANNEL, action);
                }
            });
        }
    }

    /**
     * Posts main and sub status 70100 to onCancel along with the action value.
     */
    private void onCanceled(final int action, final String msg) {
        if (mShareListener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallbackStatus cs = CallbackStatus.obtain();
                    cs.setMainStatus(70100);
                    cs.setSubStatus(70100);
                    cs.setMsg(msg);
                    mShareListener.onCancel(cs, CHANNEL, action);
                }
            });
        }
    }


    public void setCallbackManager(CallbackManager callbackManager) {
        this.mCallbackManager = callbackManager;
    }

    /**
     * Writes the trace of e and then each cause's trace in turn into one string for failure
     * messages.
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
