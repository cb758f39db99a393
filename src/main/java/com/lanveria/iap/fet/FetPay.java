/*
 * Runs one payment channel. init registers a HandMachine listener for HANDLER_FET_PAY, whose
 * string data goes to startfetPay. startfetPay parses the order JSON and opens FetPayPopupDialog
 * with mHandler, and the dialog later reports the outcome as one of the FET_PAY_* codes. mHandler
 * shows a message to the user and forwards the outcome to IapResponse. The order fields live on
 * the singleton and are read by mHandler, so they describe the most recently started order.
 */
package com.lanveria.iap.fet;

import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.util.BaseDialog;

import org.json.JSONObject;

public class FetPay {
	public static final int FET_PAY_SUCC = 1;
	public static final int FET_PAY_FIALE = 2;
	public static final int FET_PAY_SUCC_SAVE_ORDER = 3;
	public static final int FET_PAY_NOSUPPORT = 4;
	public static final int FET_PAY_CANCEL = 5;
	private static FetPay mInstance;
	int pmode;
	int proom;
	private String orderid;
	private String cfMid;

	public static FetPay getmInstance() {
		if (mInstance == null) {
			mInstance = new FetPay();
		}
		return mInstance;
	}

	public void init() {
		System.out.println("FetPay init data = ");
		HandMachine.getHandMachine().addEventListener(
				HandMachine.HANDLER_FET_PAY, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						startfetPay((String) data);
					}
				});
	}

	public void startfetPay(String data) {
		System.out.println("FetPay startfetPay data = " + data);
		try {
			// A missing key makes getString or getInt throw. The catch below only prints the
			// exception, so no failure reaches Lua, and fields parsed before the missing key keep
			// their new values.
			JSONObject json = new JSONObject(data);
			orderid = json.getString("porder");
			pmode = json.getInt("pmode");
			proom = json.getInt("proom");
			cfMid = json.getString("cfmid");
			// An empty porder or cfmid fails at once, without opening the dialog.
			if (cfMid == null || "".equals(cfMid) || orderid == null
					|| "".equals(orderid)) {
				mHandler.sendEmptyMessage(FET_PAY_FIALE);
			} else {
				FetPayPopupDialog dialog = new FetPayPopupDialog(
						AppGameBase.mActivity, cfMid, mHandler);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
	 * handleMessage runs on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FET_PAY_CANCEL:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame
						.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C",
						orderid, pmode);
				break;
			// The record is posted before the response. It uses state 0, report 0 and a fixed
			// pmode of 12 rather than the parsed pmode; FET_PAY_SUCC_SAVE_ORDER does the same but
			// shows a different message.
			case FET_PAY_SUCC:
				IapResponse.instance().savePayInfo(0, orderid);
				IapResponse.instance().onPayResponse("P", orderid,
						"", 0, 12);
				BaseDialog.showMessage(UtilTool.getMsg(AppGame
						.GetString("pay_delivery")));
				break;
			case FET_PAY_FIALE:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame
						.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F",
						orderid, pmode,
						UtilTool.getMsg(AppGame.GetString("pay_fail")));
				break;
			case FET_PAY_SUCC_SAVE_ORDER:
				IapResponse.instance().savePayInfo(0, orderid);
				IapResponse.instance().onPayResponse("P", orderid,
						"", 0, 12);
				BaseDialog.showMessage(UtilTool.getMsg(AppGame
						.GetString("pay_success")));
				break;
			case FET_PAY_NOSUPPORT:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame
						.GetString("pay_nonsupport")));
				IapResponse.instance().onPayResponseFail("F",
						orderid, pmode,
						UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
				break;
			}
		}
	};
}
