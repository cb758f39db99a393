/*
 * Guest login for a singleton plugin. `init` subscribes to the shared `HandMachine`
 * `GUESTZW_LOGIN` event so that it calls `login` with the callback name "GuestZwLogin". `login`
 * sends the screen density to Lua, builds a JSON object with the device ID and a short device
 * name, and passes it to the Lua callback named by `func`. The `logout`, `pay`, `freunde` and
 * `Share` methods do nothing and return 0.
 */
package com.lanveria.entry.guest;

import android.os.Build;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.LuaCallManager;
import com.lanveria.util.SimUtil;

import java.util.TreeMap;

public class Guset implements IThirdPartySdk{
	private static Guset mInstance = null;
	public Guset() {
	}
	public static Guset instance() {
		if (mInstance == null) mInstance = new Guset();
		return mInstance;
	}
	
	public void init() {		
		HandMachine.getHandMachine().addEventListener(HandMachine.GUESTZW_LOGIN, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				login("GuestZwLogin", null);
			}
		});
	}

	/**
	 *@brief登录 */
	@Override
	public int login(String func, String info) {
		LuaCallManager.onSendDensity(""+AppGameBase.density);
		String model = Build.MODEL;
		// This default name is kept only when `Build.MODEL` is null.
		String deviceName = "Guest_";
		if(model!=null){
			String [] devices = model.split(" ");
		    int len = devices.length;
			// A model with three or more space-separated words keeps only its last two; for
			// example "A B C D" becomes "C D". Shorter models are used whole.
			deviceName = len>=3?devices[len-2]+" "+devices[len-1]:model;
		}
		// A `TreeMap` keeps the keys sorted, so the JSON lists "imei" before "name".
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("imei", SimUtil.getDeviceId());
		map.put("name", deviceName);
		
		String userinfo = new JsonUtil(map).toString();
		HandMachine.getHandMachine().luaCallEvent(func, userinfo);
		return 0;		
	}
	
	public void GuestLoginZh() {
	}

	@Override
	public int logout(String key, String info) {
		return 0;
	}

	@Override
	public int pay(String key, String info) {
		return 0;
	}

	
	@Override
	public int freunde(String invite, String content) {
		return 0;
	}

	@Override
	public int Share(String key, String info) {
		return 0;
	}
}
