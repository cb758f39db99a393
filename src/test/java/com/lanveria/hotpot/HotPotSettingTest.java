package com.lanveria.hotpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

public class HotPotSettingTest extends GameTestBase {

	private static void waitToast(String text) throws InterruptedException {
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private void connectTo(WifiManager wifi, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(-42);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		for (Context context : new Context[] {game, game.getApplicationContext()}) {
			ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
			cm.setActiveNetworkInfo(network);
		}
	}

	@Test
	public void hotspotCallsDriveWifi() throws Exception {
		WifiManager wifi = HotPotSetting.getWifiManager();
		HotPotSetting.closeWifi();
		assertFalse(wifi.isWifiEnabled());
		HotPotSetting.openWifi();
		assertTrue(wifi.isWifiEnabled());
		HotPotSetting.closeHotpot();
		waitToast("Hotspot closed.");

		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("LANVERIA_WIFI_FIGHT", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412)));
		assertTrue(HotPotSetting.hasLanveriaWifi("lanveria_wifi_fight"));
		assertFalse(HotPotSetting.hasLanveriaWifi("Cafe"));
		assertEquals("null", HotPotSetting.getConWifiName());
		assertFalse(HotPotSetting.isWifiConnectedOrHotOpen());

		// Joining the game network tells Lua and shows its name.
		connectTo(wifi, "LANVERIA_WIFI_FIGHT");
		assertEquals(-42, HotPotSetting.getRssi());
		assertTrue(HotPotSetting.isWifiConnectedOrHotOpen());
		HotPotSetting.conLanveriaWifi("LANVERIA_WIFI_FIGHT", "secret");
		assertTrue(waitForLua("NativeEvent.hotConnected"));
		assertTrue(waitForLua("NativeEvent.closeLoadingDialog"));
		waitToast("Wi-Fi opened.网络名：LANVERIA_WIFI_FIGHT");
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("\"LANVERIA_WIFI_FIGHT\"", wifi.getConfiguredNetworks().get(0).SSID);

		// Going back removes the game network; Wi-Fi rejoins the home network.
		connectTo(wifi, "HomeNet");
		HotPotSetting.reconFromByWifi(false);
		waitToast("Wi-Fi reconnected.网络名：HomeNet");
		assertTrue(wifi.isWifiEnabled());
		assertEquals(0, wifi.getConfiguredNetworks().size());

		HotPotSetting.switchWifi();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
	}
}
