package com.lanveria.entity;

import com.lanveria.entity.core.HandMachine;

/**
 * Hands the text GetContentFromGZ fetched (HandMachine's GETGZ_RESPONSE event) to Lua's
 * event_call under the name GetContentFromGZURLResponse; a failed fetch reports code 1.
 */
public class GZUtil {
	private static GZUtil sInstance = null;

	private final HandMachine.EventFunc mOnResponse = new HandMachine.EventFunc() {
		@Override
		public void run(Object details) {
			HandMachine.getHandMachine().luaCallEvent(HandMachine.GETGZ_RESPONSE, (String) details);
		}
	};

	public static GZUtil instance() {
		if (sInstance == null) {
			sInstance = new GZUtil();
		}
		return sInstance;
	}

	public void initGZ() {
		HandMachine.getHandMachine().removeEventListener(HandMachine.GETGZ_RESPONSE, mOnResponse);
		HandMachine.getHandMachine().addEventListener(HandMachine.GETGZ_RESPONSE, mOnResponse);
	}
}
