/*
 * Switches the device between hosting a Wi-Fi access point, joining a named network as a client,
 * and returning to its earlier Wi-Fi or mobile data, and reports each outcome through toasts and
 * Lua calls. Every method is static and uses one WifiManager, fetched from AppGameBase.mActivity
 * when the class is initialized, so that activity must exist before first use. The hidden access
 * point and mobile data APIs are reached by reflection, and failures there are printed and
 * swallowed. Each switching method starts a background thread that polls state once per second
 * within a budget based on NET_WAIT, then closes the Lua loading dialog or signals Lua and shows a
 * result toast.
 */
package com.lanveria.hotpot;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class HotPotSetting {
	/**
	 * Set during class initialization through getWifiManager, so AppGameBase.mActivity must
	 * already be set.
	 */
	private static WifiManager wifiManager = getWifiManager();
	private static String hotName = null;
	private static String hotSecret = null;
	
	/**
	 * -1 means this class has no client network registered. conLanveriaWifi and reconFromByWifi
	 * remove the stored id before reusing it.
	 */
	private static int netID = -1;
	/**
	 * Base for every polling budget, counted in one-second steps. With 6: starting the access
	 * point allows 31 checks (NET_WAIT*5 counted down through 0), connecting and reconnecting
	 * allow 7, and mobile data waits 3 sleeps (6/3 = 2, counted down through 0).
	 */
	static int NET_WAIT = 6;
	/**
	 * Holds the last network name passed to conLanveriaWifi, and feedBackRecon treats reconnecting
	 * to it as failure.
	 */
	static String LANVERIA_WIFI_NAME = "LANVERIA_WIFI_FIGHT";
	/**
	 * Set and cleared by the connect feedback thread, and conLanveriaWifi does nothing while it is
	 * true.
	 */
	static boolean ISNETCONNING = false;
	
	/**
	 * Turns the access point off by calling the hidden setWifiApEnabled with an empty
	 * configuration and false. The toast is shown even if that call threw.
	 */
	public static void closeHotpot() {
		// 关闭热点
		try {
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			WifiConfiguration netConfig = new WifiConfiguration();
			
			method.invoke(wifiManager, netConfig,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HotPotSetting.showMessageOnUi(UtilTool
				.getMsg(AppGame.GetString("hot_close")));
	}
	
	public static void closeWifi() {
		// 关闭Wifi
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * Adds a WPA-PSK/TKIP client configuration, asks the system to connect to it, and hands the
	 * result check to a feedback thread.
	 */
	public static void conLanveriaWifi(String lanveriaWifiName, String wifiPwd) {
		// 连接掌游Wifi
		if (!ISNETCONNING) {
			// Removing the configuration added earlier keeps at most one network from this class
			// registered.
			if (-1!=netID) {
				wifiManager.removeNetwork(netID);
			}
			
			WifiConfiguration wc = new WifiConfiguration();  
	        // Client configurations take the SSID and key wrapped in double quotes, so the name
	        // abc is stored as "abc" with the quotes included.
	        wc.SSID =  "\"" + lanveriaWifiName + "\"";  
	        wc.preSharedKey = "\"" + wifiPwd + "\"";
	        // hiddenSSID makes the system scan for this name directly, so the network is found
	        // even if its access point does not broadcast its name.
	        wc.hiddenSSID = true;  
	        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);  
	        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);  
	        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);  
	        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);  
	        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  
	        wc.status = WifiConfiguration.Status.ENABLED;  
	        netID = wifiManager.addNetwork(wc);
	        // 前提是wifi可用，也就是在系统中已经识别到该wifi
	        // 调用此方法后，会自动连接传入参数中的netId所对应的wifi热点
	        wifiManager.enableNetwork(netID, true);
	        
	        // 检测是否完成连接
	        feedBackConBYWifi(lanveriaWifiName);
	        
	        // Stored so that feedBackRecon can later tell a return to this network apart from a
	        // return to the earlier one.
	        LANVERIA_WIFI_NAME = lanveriaWifiName;
		}
	}
	
	// 开启热点与关闭Wifi后，通过检测热点状态反馈操作成功
	private static void feedBackCheck() {
		// Polls isHotpotOpen every second until it reports true or the budget runs out. On
		// success, Lua is asked to create the Wi-Fi server. On failure, Lua only closes the
		// loading dialog, and no toast is shown.
		new Thread(){
			public void run() {
				int num = NET_WAIT * 5;
				while (num-- >= 0 && !isHotpotOpen()) {
					try {
						sleep(1000);
					} catch (Exception e) {}
				}
				// This final check decides the outcome, so an access point that comes up right
				// after the last poll still counts as success.
				if (isHotpotOpen()) {
					HotPotSetting.showMessageOnUi(UtilTool
								.getMsg(AppGame.GetString("hot_open")));
					//开启成功创建wifisocket
					AppGameBase.mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							 	Sys.callLua("NativeEvent.createWifiServer");
						}
					});
				}else{
					AppGameBase.mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							 	Sys.callLua("NativeEvent.closeLoadingDialog");
						}
					});
				}
				
			};
		}.start();
	}
	
	// 连接掌游Wifi后，通过检测是否连接上了掌游Wifi反馈操作成功
	private static void feedBackConBYWifi(final String lanveriaWifiName) {
		// Stops polling as soon as the current network name equals the target, after at most
		// NET_WAIT+1 checks.
		new Thread(){
			public void run() {
				ISNETCONNING = true;
				int num = NET_WAIT;
				while (num-- >= 0 ) {
					if (isWifiConnected(lanveriaWifiName)) {
						break;
					}
					
					try {
						sleep(1000);
					} catch (InterruptedException e) {}
				}
				//点击连接时就调用网络已连接
				AppGameBase.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						 Sys.callLua("NativeEvent.closeLoadingDialog");
						 Sys.callLua("NativeEvent.hotConnected");	
					}
				});
				if (isWifiConnected(lanveriaWifiName)) {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("wifi_open")) + "网络名：" + lanveriaWifiName) ;
				} else {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("wifi_disopen")));
				}
				// Cleared only when this thread ends. Until then, conLanveriaWifi calls are ignored.
				ISNETCONNING = false;
			};
		}.start();
	}

	// 开启wifi与关闭热点后，通过检测wifi重连状态反馈操作成功
	private static void feedBackRecon() {
		// Polls while getConWifiName returns the string "null". The finally block closes the
		// loading dialog even if a sleep is interrupted.
		new Thread(){
			public void run() {
				int num = NET_WAIT;
				try {
					while (num-- >= 0 && "null".equals(getConWifiName()) ) {
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					AppGameBase.mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							 Sys.callLua("NativeEvent.closeLoadingDialog");
						}
					});
				}
				
				
				String recoName =  getConWifiName();
				// Landing back on the network last joined through conLanveriaWifi counts as
				// failure, because the aim is to return to the previous network.
				if ("null".equals(recoName)
						|| LANVERIA_WIFI_NAME.equals(recoName)) {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("wifi_disrecon")));
				} else {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("wifi_recon")) + "网络名：" + recoName);
				}
			};
		}.start();
	}
	
	// 开启移动数据后，通过检测数据重连状态反馈操作成功
	private static void feedBackDataRecon() {
		// Does not poll. It sleeps a fixed NET_WAIT/3+1 seconds, which is 3 with the default, and
		// then reads the mobile data switch once.
		new Thread(){
			public void run() {
				int num = NET_WAIT / 3;
				try {
					while (num-- >= 0 ) {
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					AppGameBase.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							 Sys.callLua("NativeEvent.closeLoadingDialog");
						}
					});
				}
				
				if (getDataConStatus()) {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("data_recon")));
				} else {
					HotPotSetting.showMessageOnUi(UtilTool
							.getMsg(AppGame.GetString("data_disrecon")));
				}
			};
		}.start();
	}
	
	/**
	 * Returns the literal string "null", not a null reference, for every no-connection case, and
	 * callers compare against that string. Otherwise it returns the SSID with all double quotes
	 * removed, so a reported "abc" with quotes becomes abc.
	 */
	public static String getConWifiName() {
		// 获取当前连接的Wifi名字
		if (!wifiManager.isWifiEnabled() || !isConnectedOrConnecting()) {
			return "null";
		}
		if (!Utility.instance.isNetworkAvailable()) {
			return "null";
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		if (wifiinfo != null && wifiinfo.getSSID() != null) {
			String ssidString = wifiinfo.getSSID();
			return ssidString.replaceAll("\"","");
		}
		return "null";
	}
	
	/**
	 * Reads the private mService field of ConnectivityManager and invokes its getMobileDataEnabled
	 * method by reflection. Any failure on that path, such as the field or method being absent,
	 * yields false.
	 */
	public static boolean getDataConStatus() {
		// 获取移动数据开关状态
		boolean isOpen = false;
		ConnectivityManager cm = (ConnectivityManager) AppGameBase.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Field field = cmClass.getDeclaredField("mService");
			field.setAccessible(true);
			Object iConnectivityManager = field.get(cm);
			
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method getMobileDataEnabled = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabled.setAccessible(true);
			
			isOpen = (Boolean) getMobileDataEnabled.invoke(iConnectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	/**
	 * Returns the signal strength in dBm of the current Wi-Fi connection, as reported by WifiInfo.
	 */
	public static int getRssi() {
		// 获取当前连接的Wifi信号强度
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getRssi();
	}
	
	public static WifiManager getWifiManager() {
		// 获取WifiManager
        return (WifiManager) AppGameBase.mActivity.getSystemService(Context.WIFI_SERVICE);
    }
	
	/**
	 * Turns Wi-Fi on, requests a scan, and searches the scan list case-insensitively. startScan
	 * only requests a new scan, so the list read here holds whatever results are stored at that
	 * moment.
	 */
	public static boolean hasLanveriaWifi(String wifiName) {
		// 检测是否搜的到掌游Wifi
		wifiManager.setWifiEnabled(true);
		// If the scan request is refused, the method returns false without looking at the stored
		// results.
		if (!wifiManager.startScan()) {
			return false;
		}
		List<ScanResult> scanRes = wifiManager.getScanResults();
		for(int i=0;i<scanRes.size();i++)
		{
			if(scanRes.get(i).SSID.equalsIgnoreCase(wifiName)==true)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only the Wi-Fi network type, so an active mobile data connection does not count here.
	 */
	public static boolean isConnectedOrConnecting() {
		// 判是否连网
		ConnectivityManager conManager = (ConnectivityManager) AppGameBase.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Calls the hidden isWifiApEnabled by reflection, and any reflection failure is logged and
	 * reported as closed.
	 */
	public static boolean isHotpotOpen(){
		// 热点开关状态
		boolean isOpen = false;
		try {
			Method method = WifiManager.class.getMethod("isWifiApEnabled");
			method.setAccessible(true);
			isOpen = (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	/**
	 * Compares exactly and case-sensitively against the quote-stripped name from getConWifiName.
	 * When nothing is connected, that name is the string "null".
	 */
	public static boolean isWifiConnected(String wifiName) {
		// 检测是否连接到掌游Wifi
		String conWifiName = getConWifiName();
		if (conWifiName != null) {
			return conWifiName.equals(wifiName);
		}
		return false;
	}
	
	/**
	 * Returns true when this device hosts the access point or is connected or connecting over
	 * Wi-Fi.
	 */
	public static boolean isWifiConnectedOrHotOpen() {
		//检测是否连网
		if (isHotpotOpen()) {
			return true;
		}
		return isConnectedOrConnecting();
	}
	
	public static Boolean isWifiEnabled() {
		// Wifi开关状态
		 return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Does nothing if the access point is already on. Otherwise it turns Wi-Fi off, stores the
	 * name and key, and enables the access point with WPA/RSN PSK, allowing both CCMP and TKIP
	 * ciphers.
	 */
	public static void openHotpot(String hotName,String hotSecret) {
		// 开启热点
		if (!isHotpotOpen()) {
			closeWifi();
			
			HotPotSetting.hotSecret = hotSecret;
			HotPotSetting.hotName = hotName;
			try {
				Method method = wifiManager.getClass().getMethod(
						"setWifiApEnabled", WifiConfiguration.class, boolean.class);
				WifiConfiguration netConfig = new WifiConfiguration();
				
				// Unlike the client configuration in conLanveriaWifi, the access point name and key
				// are passed without quotes.
				netConfig.SSID = HotPotSetting.hotName;
				netConfig.preSharedKey = HotPotSetting.hotSecret;
				netConfig.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				netConfig.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				
				// 设置加密为WPA2_PSK，AES
				netConfig
						.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				netConfig
						.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				netConfig.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				netConfig.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				
				method.invoke(wifiManager, netConfig,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 检测是否完成打开热点
			netID = -1;
			// netID is reset to -1 just before this, so later calls no longer remove the client
			// configuration added earlier.
			feedBackCheck();
		}
	}
	
	/**
	 * Disables the access point first and waits 500 ms before enabling Wi-Fi. If the reflective
	 * call throws, the wait is skipped, but Wi-Fi is still enabled.
	 */
	public static void openWifi() {
		// 开启Wifi
		//1.如果有热点，把热点关闭
		try {
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			WifiConfiguration netConfig = new WifiConfiguration();
			
			method.invoke(wifiManager, netConfig,false);
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		wifiManager.setWifiEnabled(true);
	}
	
	/**
	 * With isOpenData set, Wi-Fi is turned off and mobile data is enabled only if it is off, so no
	 * feedback thread runs when data is already on. Otherwise the added client network is removed,
	 * Wi-Fi is reopened, and a reconnect check starts.
	 */
	public static void reconFromByWifi(boolean isOpenData) {
		// 切换前一网络
		closeWifi();
		
		if (isOpenData) {
			if (!getDataConStatus()) {
				setMobileDataStatus(true);
			}
		} else {
			if (-1 != netID) {
				wifiManager.removeNetwork(netID);
			}
			
			openWifi();
			
			// 检测Wifi是否连接成功
			feedBackRecon();
		}
	}
	
	/**
	 * Takes the same reflective path as getDataConStatus but invokes setMobileDataEnabled. The
	 * feedback thread starts even if that call failed.
	 */
	public static void setMobileDataStatus(boolean onOff) {
		//手机移动网络开关设置
		ConnectivityManager cm = (ConnectivityManager) AppGameBase.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Field field = cmClass.getDeclaredField("mService");
			field.setAccessible(true);
			Object iConnectivityManager = field.get(cm);
			
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabled = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",boolean.class);
			setMobileDataEnabled.setAccessible(true);
			
			setMobileDataEnabled.invoke(iConnectivityManager,onOff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 检测移动数据重连状态
		feedBackDataRecon();
	}

	/**
	 * Posts the toast to the UI thread, so the background feedback threads can call this directly.
	 */
	public static void showMessageOnUi(final String content) {
		// Toast
		AppGameBase.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppGameBase.mActivity.getApplicationContext(), content,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Opens the system Wi-Fi settings screen from the game activity.
	 */
	public static void switchWifi() {
		// 打开系统Wifi界面
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		AppGameBase.mActivity.startActivity(intent);
	}
}
