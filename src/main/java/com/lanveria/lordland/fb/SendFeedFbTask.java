/*
 * Reads the share-feed fields that Lua wrote into the SendFeedFB Dict namespace, packs them into a
 * Bundle and sends them as a share-feed message. All of this runs on the Lua thread, where the
 * Dict values are read.
 */
package com.lanveria.lordland.fb;

import android.os.Bundle;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.core.HandMachine;

/**
 * Java调用FB分享feed
 */
class SendFeedFbTask implements Runnable {

	@Override
	public void run() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {			
			@Override
			public void run() {
				System.out.println("lucionliu SendFeedFB");
				String name = Dict.getString("SendFeedFB","name");
				String link = Dict.getString("SendFeedFB","link");
				String pic = Dict.getString("SendFeedFB","pic");
				String message = Dict.getString("SendFeedFB","message");
				
				Bundle data = new Bundle();
				data.putString("name", name);
				data.putString("link", link);
				data.putString("pic", pic);
				// The Lua key message is stored under the Bundle key desciption.
				data.putString("desciption", message);
				
				//①调用facebook分享feed
				LuaCallManager.sendMessage(HandMachine.HANDLER__SHARE_FEEDDLG, data);
			}
		});
		
	}

}
