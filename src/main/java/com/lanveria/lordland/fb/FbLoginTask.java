/*
 * Starts the login flow. With no network it shows a toast, hides the loading indicator and cancels
 * the pending FBLogin event on the Lua thread; otherwise it sends the FBLogin message on the Lua
 * thread.
 */
package com.lanveria.lordland.fb;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

class FbLoginTask implements Runnable{

	@Override
	public void run() {
		if(!Utility.instance.isNetworkAvailable()){
			UtilTool.showToast(AppGame.GetString("net_no_ready"));
			Utility.instance.hideLoading();
			
			/*Lua状态事件机制，取消*/
			AppGameBase.mActivity.runOnLuaThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	HandMachine.getHandMachine().luaCallEventCancel("FBLogin");
        	    }
        	});
			
			// Returning here keeps the login message from being sent while offline.
			return;
		}
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				LuaCallManager.sendMessage("FBLogin",HandMachine.HANDLER_FB_LOGIN);
			}});
	}

}
