package com.lanveria.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.engine.made.AppActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Announces a game server: its port, as text, once a second to the broadcast address of the
 * Wi-Fi network on the broadcast port, until stopBroadcast.
 */
public class BroadCastHelper {
	private static DatagramSocket sSocket;

	public static synchronized void startBroadcast(final int port, final int castPort) {
		stopBroadcast();
		final DatagramSocket socket;
		final InetAddress address;
		try {
			address = broadcastAddress();
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		sSocket = socket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = String.valueOf(port).getBytes(SocketBase.UTF8);
				try {
					while (true) {
						socket.send(new DatagramPacket(data, data.length, address, castPort));
						Thread.sleep(1000);
					}
				} catch (IOException | InterruptedException e) {
					// stopBroadcast closed the socket
				}
			}
		}).start();
	}

	public static synchronized void stopBroadcast() {
		if (sSocket != null) {
			sSocket.close();
			sSocket = null;
		}
	}

	/** The Wi-Fi network's broadcast address: its ip with every host bit set (DhcpInfo is little-endian). */
	private static InetAddress broadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) AppActivity.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = dhcp.ipAddress | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) (broadcast >> (k * 8));
		}
		return InetAddress.getByAddress(quads);
	}
}
