package com.lanveria.godsdk.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The status a plugin reports to a listener: a main status (what happened), a sub status (the
 * plugin's own code), a message and optional extras.
 */
public class CallbackStatus {
	private int mMainStatus;
	private int mSubStatus;
	private String mMsg;
	private Map<String, Object> mExtras = new HashMap<String, Object>();

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mMainStatus;
	}

	public void setMainStatus(int mainStatus) {
		mMainStatus = mainStatus;
	}

	public int getSubStatus() {
		return mSubStatus;
	}

	public void setSubStatus(int subStatus) {
		mSubStatus = subStatus;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	public Map<String, Object> getExtras() {
		return mExtras;
	}

	public void setExtras(Map<String, ?> extras) {
		mExtras = new HashMap<String, Object>(extras);
	}

	@Override
	public String toString() {
		return "CallbackStatus{main=" + mMainStatus + ", sub=" + mSubStatus + ", msg=" + mMsg + ", extras=" + mExtras.keySet() + "}";
	}
}
