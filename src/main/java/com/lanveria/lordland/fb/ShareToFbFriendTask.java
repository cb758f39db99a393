/*
 * Reads the link, name, description and picture from the ShareToFbFriend Dict namespace on the Lua
 * thread, puts them into a Bundle and sends the share-to-friend message.
 */
package com.lanveria.lordland.fb;

import android.os.Bundle;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.core.HandMachine;

class ShareToFbFriendTask implements Runnable{
	
	@Override
	public void run() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {			
			@Override
			public void run() {
				System.out.println("lucionliu ShareToFbFriend");
				
				Bundle data = new Bundle();
				String link = Dict.getString("ShareToFbFriend","link");
				String name = Dict.getString("ShareToFbFriend","name");
				// Lua writes the description under desciption, and it is passed on under the same
				// key.
				String message = Dict.getString("ShareToFbFriend","desciption");
				String pic = Dict.getString("ShareToFbFriend","pic");
				
				data.putString("link", link);
				data.putString("name", name);
				data.putString("desciption", message);
				data.putString("pic", pic);
				

				//②调用facebook分享给好友
				LuaCallManager.sendMessage(HandMachine.HANDLER__FACEBOOK_SHARE_FRIEND, data);
			}
		});
	}

}
