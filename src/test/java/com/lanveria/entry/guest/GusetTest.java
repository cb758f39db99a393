package com.lanveria.entry.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class GusetTest extends GameTestBase {

	@Test
	public void guestLoginGivesLuaTheDeviceIdAndName() throws Exception {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ShadowBuild.setModel("Lanveria Phone X2");

		lua("GuestZwLogin");

		assertTrue(Sys.luaCalls.contains("event_call"));
		assertEquals("GuestZwLogin", Dict.getString("LuaEventCall", "LuaEventCall"));
		assertEquals(0, Dict.getInt("GuestZwLogin", "CallResult", -9));
		JSONObject user = new JSONObject(Dict.getString("GuestZwLogin", "GuestZwLogin_result"));
		assertEquals("356938035643809", user.getString("imei"));
		// the last two words of a model of three or more words
		assertEquals("Phone X2", user.getString("name"));
	}
}
