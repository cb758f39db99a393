/*
 * Connects the game's Facebook login, logout, share and invite requests to GodSDK. init registers
 * HandMachine listeners that route each event to login, logout, sendFeed or sendToFriend. login
 * stores the request key in mKey. The SDK's later results come back through onLoginBack or
 * onLoginFailed, which report them under that key on the Lua thread. The single shared instance
 * keeps mKey between the request and its callback, so login must run before either callback.
 * freunde, Share and pay return 0 without doing anything.
 */
package com.lanveria.entry.fb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.GodSDKInvite;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.Game;
import com.lanveria.lordland.fb.LuaCallManager;
import com.lanveria.lordland.fb.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.simple.JSONObject;

//Facebook
public class LoginFB implements IThirdPartySdk{

	private static LoginFB mInstance = null;
    
	private String mKey; 
	public String mAccessToken;
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static LoginFB instance()
	{    	
		if( mInstance == null )
			mInstance = new LoginFB();
    	return mInstance;
	}
    
    
    @Override
	public int login(String key, final String info) {
        System.out.println("devuser 请求登陆");
        LuaCallManager.onSendDensity(AppGameBase.density+"");
		mKey = key;
		 GodSDKHelper.getInstance().requestLogin(key);
		return 0;
	}

	@Override
	public int logout(String key, String info) {
        System.out.println("devuser 请求登出");
		GodSDKHelper.getInstance().requestLogout();
		return 0;
	}

	@Override
	public int freunde(String message, String feedType) {
		return 0;
	}

	@Override
	public int Share(String message, String feedType) {
		return 0;
	}
	
	public void onLoginFailed()
	{
		Utility.instance.hideLoading();
		// Reports failure to Lua with null data, under the key saved by login.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail(mKey, null);				
			}
		});
	}
	
	public void onLoginBack(String key, final String loginInfo) {
System.out.println("devuser onLoginBack");
		System.out.println("devuser 登陆回调 loginInfo = "+loginInfo+"---------------mKey="+mKey);
		
        //成功登录后隐藏
        Utility.instance.hideLoading();
        // loginInfo is final so the Runnable can capture it; the result is passed to Lua under
        // mKey.
        AppGameBase.mActivity.runOnLuaThread(new Runnable()
        {

			public void run()
			{
		        HandMachine.getHandMachine().luaCallEvent(mKey, loginInfo);
			}

		});
	}
	
	
    public static void onSendFeedSuccessed()
    {
    	// 0 signals success to Lua; onSendFeedFailed sends 1 instead.
    	LuaCallManager.onSendFeed(0);
    }
    
    public static void onSendFeedFailed()
    {
    	LuaCallManager.onSendFeed(1);
    }
	
	/*
	 * 从指定路径获得Bitmap
	 */
	public static Bitmap readBitMap(String pathName)
	{
		// Decodes at 4 bytes per pixel (ARGB_8888). Returns null when the file is missing or
		// decoding runs out of memory, and in the second case a garbage collection is requested.
		// The stream is closed in every case.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	Bitmap bitmap = null;
    	FileInputStream stream = null;

    	try {
			stream = new FileInputStream(pathName);
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom){
			oom.printStackTrace();
			System.gc();
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
        return bitmap;  
        
	}

	public void onCreateUihelper(Bundle savedInstanceState) {
	}

	public void onActivityResultUihelper(int requestCode, int resultCode,
			Intent data) {}

	public void onResumeUihelper() {}

	public void onPauseUihelper() {}

	public void onDestroyUihelper() {}

	public void onSaveInstanceStatetUihelper(Bundle outState) {}

	public void init() {
		// Listener data must be a String for login and a Bundle for share and invite; any other
		// type fails the cast with ClassCastException.
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_FB_LOGIN, new HandMachine.EventFunc(){
            @Override
            public void run(Object data) {
                login("FBLogin", (String)data);
            }});
		//退出
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_FB_LOGOUT, new HandMachine.EventFunc(){
            @Override
            public void run(Object data) {
                logout("FBLogout", "");
            }});
      //分享
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER__SHARE_FEEDDLG, new HandMachine.EventFunc(){
            @Override
            public void run(Object data) {
            	sendFeed((Bundle)data);
            }});
      //邀请好友
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER__FACEBOOK_SHARE_FRIEND, new HandMachine.EventFunc(){
            @Override
            public void run(Object data) {
                sendToFriend((Bundle)data);
            }});
        
	}

	@Override
	public int pay(String mCodes, String key) {
		return 0;
	}
	
	
	public void sendFeed(Bundle bundle) {
    	String title = bundle.getString("name");
    	String pic = bundle.getString("pic");
    	// Only an empty pic gets the default result image under mImagePath. A missing key gives
    	// null, which is passed through unchanged.
    	if("".equals(pic))
    	{
    		pic = AppGameBase.mActivity.mImagePath +"sns_share/"+"game_result_share.png";  	
    	}
    	// The key is read as "desciption", so the sender must use that spelling.
    	String description = bundle.getString("desciption");
    	final String shareValue = bundle.getString("shareValue");
		String link = "http://share.example/";
		
		System.out.println("devuser loginfb sendFeed,title="+title+",pic="+pic+",description="+description+",link="+link+",shareValue="+shareValue);
		int shareType = 0;
		System.out.println("devuser shareType = "+shareType);

		JSONObject param = new JSONObject();
		// shareType is always 0. The other fields map the Bundle values to the SDK's JSON names,
		// with a fixed link as contentUrl.
		param.put("shareType", 0);
		param.put("title", title);
		param.put("contentDesc", description);
		param.put("contentUrl", link);
		param.put("imgUrl", pic);
		
		GodSDKShare.getInstance().share(Game.mActivity, param.toString(), "facebook");
		System.out.println("devuser 调用了分享的代码");
		
    }
	
	
	public void sendToFriend(Bundle bundle) {
		
    	String name = bundle.getString("name"); //游戏中称呼名
    	String description = bundle.getString("desciption"); //游戏中所给的描述
      
    	System.out.println("devuser loginfb sendToFriend");
		JSONObject param = new JSONObject();
		// The description is prefixed with a fixed short link and a space.
		param.put("desc", "http://dwz.cn/2UyzXr"+" "+description);
		param.put("title", name);

		GodSDKInvite.getInstance().invite(Game.mActivity, param.toString(), "facebook");
		
    }	
	
}
