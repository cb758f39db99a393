/*
 * Passes payment events from Java to the Lua side of the game. Each method posts a Runnable
 * through AppGameBase.mActivity.runOnLuaThread. On that thread the Runnable writes the event's
 * values into a named Dict table, and only then calls the matching NativeEvent Lua function by
 * name, so the values are set before Lua runs. The table is "IAPResponseInfo", or
 * "IAPResponseRecord" for savePayInfo. One shared instance comes from instance(). Some methods
 * copy arguments into fields that the Runnable reads when it runs, not when it is posted, so a
 * second call made before the first Runnable runs changes what the first one writes.
 */
package com.lanveria.iap;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.Log;
import com.lanveria.lordland.fb.AppGameBase;

public class IapResponse {
	public static IapResponse mInstance = null;

	private String mResult;
	private String mMsg;
	private String orderId = "";
	private int state;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}

		return mInstance;
	}

	public void onPayRequestSend() {

		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayRequestSend");
			}
		});
	}

	/**
	 * Success event without an order serial. Result, order id and msg are read back from the
	 * fields at run time, while report and pmode are captured from the final parameters.
	 */
	public void onPayResponse(final String result, final String strOrderId,
			String msg, final int report, final int pmode) {
		this.mResult = result;
		this.orderId = strOrderId;
		this.mMsg = msg;

		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", mResult);
				Dict.setString("IAPResponseInfo", "serialNumber", orderId);
				Dict.setString("IAPResponseInfo", "msg", mMsg);
				Dict.setInt("IAPResponseInfo", "report", report);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponse");
			}
		});
	}

	/**
	 * Same as the five-argument overload, plus an "ordersn" string entry written before the Lua
	 * call.
	 */
	public void onPayResponse(final String result, final String strOrderId,
			String msg, final String strOrdersn, final int report, final int pmode) {
		this.mResult = result;
		this.orderId = strOrderId;
		this.mMsg = msg;

		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", mResult);
				Dict.setString("IAPResponseInfo", "serialNumber", orderId);
				Dict.setString("IAPResponseInfo", "msg", mMsg);
				Dict.setInt("IAPResponseInfo", "report", report);
				Dict.setString("IAPResponseInfo", "ordersn", strOrdersn);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Log.i("VENDOR", "VENDOR Test...------------>odersn = " + strOrdersn);
				Sys.callLua("NativeEvent.onPayResponse");
			}
		});
	}

	public void onPayResponseCancel() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayResponseCancel");
			}
		});
	}

	/**
	 * Reads its parameters directly rather than the shared fields, so overlapping calls do not
	 * change each other's values; it writes no msg or report entry.
	 */
	public void onPayResponseCancel(final String strResult,
			final String strOrderId, final int pmode) {

		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", strResult);
				Dict.setString("IAPResponseInfo", "serialNumber", strOrderId);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponseCancel");
			}
		});

	}

	public void onPayResponseFail() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent.onPayResponseFail");
			}
		});
	}

	public void onPayResponseFail(final String strResult,
			final String strOrderId, final int pmode, final String msg) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("IAPResponseInfo", "result", strResult);
				Dict.setString("IAPResponseInfo", "serialNumber", strOrderId);
				Dict.setString("IAPResponseInfo", "msg", msg);
				Dict.setInt("IAPResponseInfo", "pmode", pmode);
				Sys.callLua("NativeEvent.onPayResponseFail");
			}
		});
	}

	/**
	 * Records an order state under "IAPResponseRecord" and asks Lua to save it. It returns true as
	 * soon as the Runnable is posted, before it runs, so the result says nothing about whether the
	 * save happened.
	 */
	public boolean savePayInfo(final int state, final String strOrderId) {

		this.orderId = strOrderId;
		this.state = state;
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("IAPResponseRecord", "pstate", IapResponse.this.state);
				Dict.setString("IAPResponseRecord", "serialNumber", orderId);
				Sys.callLua("NativeEvent.savaRecord");
			}
		});
		return true;
	}
}
