/*
 * Sends an SMS payment whose body is the request's token, addressed to its service number. It
 * posts the result to the Handler passed in. smsPay parses the JSON and stores the order fields,
 * then either sends through SmsUtil or posts a failure. Only the success callback forwards the
 * stored order fields and clears orderid.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class twWgSmsPay {

	/**
	 * Set by smsPay and read by the success callback, which is the only place orderid is cleared.
	 */
	private String orderid;
	private int pmode;
	private int proom;
	private Handler mHandler;

	public twWgSmsPay(Handler hander) {
		this.mHandler = hander;
	}

	public void sendSMS(String body, String address) {
		SmsUtil.sendSms(AppGame.mActivity, address, body, new SmsUtil.SendSmsCallBack() {
			@Override
			public void sendSuccesfully() {
				// After the first success, orderid is null, so any later success callback does
				// nothing.
				if (null != orderid) {
					Message msg = new Message();
					msg.what = SmsPay.SMS_PAY_REPORT;
                    Bundle res = new Bundle();
                    res.putString("orderid", orderid);
                    res.putInt("pmode", pmode);
                    res.putInt("proom", proom);
                    msg.setData(res);
					mHandler.sendMessage(msg);
                    // The handler's SMS_PAY_REPORT branch also calls onPayResponse, so this order
                    // is reported twice. This direct call always passes status 0.
                    IapResponse.instance().onPayResponse("P", orderid, "", 0, pmode);
					orderid = null;
				}
			}

			@Override
			public void sendFailed() {
				// Sends an empty message, so the handler uses its own stored order fields. orderid
				// here stays set.
				mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
			}

			@Override
			public void sendCancel() {
				mHandler.sendEmptyMessage(SmsPay.SMS_PAY_CANCEL);
			}
		});
	}

	public void smsPay(String message) {
		try {
			JSONObject json = new JSONObject(message);
			orderid = json.getString("porder");
			pmode = json.getInt("pmode");
			proom = json.getInt("proom");
			// Unlike the east2 sender, the SMS body is the token alone, with no order ID appended.
			String cost = json.getString("token");
			String number = json.getString("servicenum");

			if (number != null && !"".equals(number) && cost != null && !"".equals(cost) && orderid != null && !"".equals(orderid)) {
				sendSMS(cost, number);
			} else {
				mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
