/*
 * Checks the info calls that answer Lua at once from system services: SIM, network and GPS
 * details, SHA-1 and JSON unescaping, and an MD5 check of a new apk. It also covers a screenshot
 * whose callback comes later from a saving thread. Each test sets shadow state or Dict inputs,
 * runs the call and reads the answer back from Dict.
 */
package com.lanveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;
import com.lanveria.lordland.fb.LuaCallManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class InfoCallsTest extends GameTestBase {

	@Test
	public void deviceInfoCallsAnswerFromTheSystem() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// getSubscriberId answers with this operator code, as the assertion on SimSubscriberId
		// shows.
		shadowOf(tm).setSimOperator("46601");
		shadowOf(tm).setSimOperatorName("FET");
		// a Wi-Fi network as Android describes it (Robolectric's default one has no type name)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set through reflection because the shadow's newInstance leaves it
		// empty.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Granted so the last known GPS fix can be read.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(25.5);
		loc.setLongitude(121.25);
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);

		// The answers land in tables named differently from the methods: SimCardType,
		// SimSubscriberId, networkType and gps_info.
		lua("getSimCardType");
		lua("getSimCardOperator");
		lua("getSubscriberId");
		lua("getNetworkType");
		lua("getGPS");
		assertEquals(TelephonyManager.PHONE_TYPE_GSM, Dict.getInt("SimCardType", "type", -1));
		assertEquals("FET", Dict.getString("SimCardOperator", "operator"));
		assertEquals("46601", Dict.getString("SimSubscriberId", "id"));
		// The type name WIFI comes back in lower case.
		assertEquals("wifi", Dict.getString("networkType", "type"));
		// Latitude and longitude are joined by a comma, with no space.
		assertEquals("25.5,121.25", Dict.getString("gps_info", "gps_pos"));
	}

	@Test
	public void textCallsAnswerInDict() {
		Dict.setString("sha1", "input", "abc");
		lua("sha1");
		// The Lua call and Sha1.Encrypt must give the same lower-case hex digest for "abc".
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Dict.getString("sha1", "output"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1.Encrypt("abc"));

		Dict.setString("DecodeJsonUnicode", "str", "{\"n\":\"\\u724c\"}");
		lua("DecodeJsonUnicode");
		assertEquals("{\"n\":\"\u724c\"}", Dict.getString("DecodeJsonUnicode", "result"));
		Dict.setString("DecodeJsonUnicode", "str", "[\"\\u724c\"]");
		lua("DecodeJsonUnicode");
		assertEquals("[\"\u724c\"]", Dict.getString("DecodeJsonUnicode", "result"));
		Dict.setString("DecodeJsonUnicode", "str", "not json");
		lua("DecodeJsonUnicode");
		assertEquals("not json", Dict.getString("DecodeJsonUnicode", "result"));
	}

	@Test
	public void verifyMD5ChecksTheNewApk() throws Exception {
		File apk = new File(game.getFilesDir(), "new.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		Dict.setString("patchUpdate", "newApkPath", apk.getPath());
		// The expected digest of the 3-byte file is written in upper-case hex and still gives 1. A
		// different digest or a missing file gives 0.
		Dict.setString("patchUpdate", "md5", "900150983CD24FB0D6963F7D28E17F72");
		lua("VerifyMD5");
		assertEquals(1, Dict.getInt("patchUpdate", "md5Result", -1));
		Dict.setString("patchUpdate", "md5", "00000000000000000000000000000000");
		lua("VerifyMD5");
		assertEquals(0, Dict.getInt("patchUpdate", "md5Result", -1));
		Dict.setString("patchUpdate", "newApkPath", apk.getPath() + ".missing");
		lua("VerifyMD5");
		assertEquals(0, Dict.getInt("patchUpdate", "md5Result", -1));
	}

	@Test
	public void screenShotSavesThePngForLua() throws Exception {
		// the saving thread leaves Lua to its own thread
		Dict.setString("LuaCallEvent", "LuaCallEvent", "screenShot");
		// Called directly rather than through lua, so the main looper is not idled and the saving
		// thread works on its own.
		LuaCallManager.getInstance().startLuaCall();
		File saved = new File(game.mImagePath + "ScreenShot.png");
		// Waits up to 250 rounds of 20 ms for the file, then 300 ms more. The callback must still
		// be absent, since it is expected only once the main looper runs.
		for (int i = 0; i < 250 && !saved.exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertFalse(Sys.luaCalls.contains("NativeEvent.FirstScreenShot"));
		assertTrue(waitForLua("NativeEvent.FirstScreenShot"));
		String path = Dict.getString("FirstScreenShot", "path");
		assertTrue(path, path.startsWith(game.getImagePath()));
		Bitmap png = BitmapFactory.decodeFile(path);
		// The saved screenshot is as wide as the display.
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, png.getWidth());
	}
}
