/*
 * Sends an SMS payment request whose body is the consume code and the order ID, and reports the
 * outcome as a message to the Handler passed in. smsPay parses the JSON request and stores the
 * order fields. It then either calls sendSMS or posts an empty failure message. The SmsUtil
 * callbacks copy the stored fields into a Bundle for the Handler and then clear orderid.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class east2PaySmsPay {

	/**
	 * Set by smsPay and read later by the send callbacks. orderid is nulled after each callback.
	 */
	private String orderid;
	private int pmode;
	private int proom;
	private Handler mHandler;

	public east2PaySmsPay(Handler hander) {
		this.mHandler = hander;
	}

	public void sendSMS(String body, String address) {
		SmsUtil.sendSms(AppGame.mActivity, address, body, new SmsUtil.SendSmsCallBack() {
			@Override
			public void sendSuccesfully() {
				// orderid is cleared below, so a repeated success callback for the same request
				// posts nothing more.
				if (null != orderid) {
					Message msg = new Message();
					msg.what = SmsPay.SMS_PAY_REPORT;
                    Bundle res = new Bundle();
                    res.putString("orderid", orderid);
                    res.putInt("pmode", pmode);
                    res.putInt("proom", proom);
                    msg.setData(res);
					mHandler.sendMessage(msg);
					orderid = null;
				}
			}

			@Override
			public void sendFailed() {
				Message msg = new Message();
				msg.what = SmsPay.SMS_PAY_FIALE;
                Bundle res = new Bundle();
                res.putString("orderid", orderid);
                res.putInt("pmode", pmode);
                res.putInt("proom", proom);
                res.putString("msg", "pay_fail");
                msg.setData(res);
				mHandler.sendMessage(msg);
				orderid = null;
			}

			@Override
			public void sendCancel() {
				Message msg = new Message();
				msg.what = SmsPay.SMS_PAY_CANCEL;
                Bundle res = new Bundle();
                res.putString("orderid", orderid);
                res.putInt("pmode", pmode);
                res.putInt("proom", proom);
                msg.setData(res);
				mHandler.sendMessage(msg);
				orderid = null;
			}
		});
		// Runs once per send, whichever callback later fires.
		IapResponse.instance().onPayRequestSend();
	}

	/**
	 * Expects the keys porder, pmode, proom, consumeCode and address. If any is missing, a
	 * JSONException is only logged, and no message reaches the Handler.
	 */
	public void smsPay(String message) {
		try {
			JSONObject json = new JSONObject(message);
			orderid = json.getString("porder");
			pmode = json.getInt("pmode");
			proom = json.getInt("proom");

			String cost = json.getString("consumeCode");
			String number = json.getString("address");

			// Needs a non-empty number, code and order ID. For example, consumeCode "A1" and
			// porder "9001" give the body "A1 9001".
			if (number != null && !"".equals(number) && cost != null && !"".equals(cost) && orderid != null && !"".equals(orderid)) {
				String msg = cost + " " + orderid;
				sendSMS(msg, number);
			} else {
				// An empty message carries no Bundle, so the handler falls back to its stored
				// order fields.
				mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
