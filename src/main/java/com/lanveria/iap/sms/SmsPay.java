/*
 * Turns payment results from the SMS senders into game-side payment responses and on-screen
 * messages. init registers listeners for two event IDs. Each event builds a new sender with the
 * JSON payload, and that sender posts its result back to mHandler. The handler saves and reports
 * successful or sent orders to IapResponse. On failure or cancel it shows a localized message and
 * reports with the order fields kept from an earlier message.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.util.BaseDialog;

public class SmsPay {

	/**
	 * Created on the first call to instance(); later calls return the same object.
	 */
	private static SmsPay mInstance = null;
	/**
	 * Written only by the SMS_PAY_SUCC and SMS_PAY_REPORT branches. The failure and cancel
	 * branches reuse whatever values those branches last stored.
	 */
	private String orderid;
	private int pmode;
	private int proom;
	private Bundle bundle;

	public static SmsPay instance() {
		if (mInstance == null) {
			mInstance = new SmsPay();
		}
		return mInstance;
	}

	/**
	 * Values of Message.what that the senders post to mHandler.
	 */
	public static final int SMS_PAY_SUCC = 0x01;
	public static final int SMS_PAY_FIALE = 0x02;
	public static final int SMS_PAY_CANCEL = 0x03;
	public static final int SMS_PAY_NOSUPPORT = 0x04;
	public static final int SMS_PAY_REPORT = 0x05;

	public SmsPay() {
	}

	/**
	 * Until this runs, HANDLER_WG_PAY and HANDLER_EAST_2_PAY events have no listener here. Each
	 * listener casts its event data to the JSON request string.
	 */
	public void init() {
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_WG_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startWgSmsPay((String) data);
			}
		});
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_EAST_2_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startEast2paySmsPay((String) data);
			}
		});
	}

	/**
	 * 东2的SMS
	 */
	public void startEast2paySmsPay(String paramJson) {
		// A fresh sender per request, so each one's order fields belong to that request alone.
		new east2PaySmsPay(mHandler).smsPay(paramJson);
	}

	public void startWgSmsPay(String paramJson) {

		new twWgSmsPay(mHandler).smsPay(paramJson);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_PAY_SUCC:
				bundle = msg.getData();
				orderid = bundle.getString("orderid");
				pmode = bundle.getInt("pmode");
				proom = bundle.getInt("proom");
				// The save result becomes the 1/0 status passed to onPayResponse.
				boolean result = IapResponse.instance().savePayInfo(0, orderid);
				IapResponse.instance().onPayResponse("P", orderid, "", result ? 1 : 0, pmode);
				// A proom of 1 also shows a success dialog; any other value reports silently.
				if (proom == 1) {
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
				}
				break;
			// These branches never read msg.getData(), so the order ID and mode sent here are
			// those stored by the last success or report message.
			case SMS_PAY_FIALE:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderid, pmode, UtilTool.getMsg(AppGame.GetString("pay_fail")));
				break;
			case SMS_PAY_CANCEL:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C", orderid, pmode);
				break;
			case SMS_PAY_NOSUPPORT:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
				IapResponse.instance().onPayResponseFail("F", orderid, pmode, UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
				break;
			// Same save-and-report steps as SMS_PAY_SUCC, but the optional dialog says the SMS was
			// sent instead of the payment succeeding.
			case SMS_PAY_REPORT:
				bundle = msg.getData();
				orderid = bundle.getString("orderid");
				pmode = bundle.getInt("pmode");
				proom = bundle.getInt("proom");
                boolean result2 = IapResponse.instance().savePayInfo(0, orderid);
                IapResponse.instance().onPayResponse("P", orderid, "", result2 ? 1 : 0, pmode);
				if (proom == 1) {
					BaseDialog.showReportMessage(UtilTool.getMsg(AppGame.GetString("send_sms_success")));
				}
				break;
			default:
				break;
			}
		}
	};

}
