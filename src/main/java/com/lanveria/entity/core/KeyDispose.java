/*
 * Carries out HandMachine's key actions: back and home forward their arguments to
 * LuaCallManager.onKeyDown, while exit ignores both and quits.
 */
package com.lanveria.entity.core;

import com.lanveria.lordland.fb.LuaCallManager;
import com.lanveria.lordland.fb.Utility;

/**
 * 按键处理类
 * 
 */
public class KeyDispose {

	/**
	 * 按返回键通知Lua层
	 */
	public void back(String event, String api) {
		LuaCallManager.onKeyDown(event, api);
	}

	/**
	 * 直接退出应用
	 */
	public void exit(String event, String api) {
		Utility.instance.exitApp();
	}

	/**
	 * 按Home键通知Lua层
	 */
	public void home(String event, String api) {
		LuaCallManager.onKeyDown(event, api);
	}

}
