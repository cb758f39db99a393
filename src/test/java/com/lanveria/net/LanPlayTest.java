/*
 * Exercises the LAN calls over loopback: a TCP server and client addressed by handle, and a UDP
 * announcement that a broadcast receiver picks up. Each call answers in Dict before lua returns,
 * while network events arrive later as NativeNet callbacks. Those are awaited with waitForLua or
 * counted in Sys.luaCalls.
 */
package com.lanveria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

public class LanPlayTest extends GameTestBase {

	/**
	 * Binds port 0 to learn a free port number, then closes the socket so NewServer can bind it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Iterates over a copy, so entries that network threads add meanwhile don't disturb the loop.
	 */
	private static int count(String luaCall) {
		int n = 0;
		for (String call : Sys.luaCalls.toArray(new String[0])) {
			n += call.equals(luaCall) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void serverAndClientExchangePackets() throws Exception {
		int port = freePort();
		Dict.setInt("NewServer", "port", port);
		lua("NewServer");
		int server = Dict.getInt("NewServer", "handle", 0);
		assertTrue(waitForLua("NativeNet.onServerOpen"));
		assertEquals(server, Dict.getInt("onServerOpen", "handle", 0));

		Dict.setString("NewClient", "ip", "127.0.0.1");
		Dict.setInt("NewClient", "port", port);
		lua("NewClient");
		int client = Dict.getInt("NewClient", "handle", 0);
		assertTrue(waitForLua("NativeNet.onClientConnect"));
		// Both ends report. The accept carries the handle of the server's accepted socket, which
		// differs from the client handle.
		assertTrue(waitForLua("NativeNet.onServerAccept"));
		int accepted = Dict.getInt("onServerAccept", "client", 0);

		// Two sends, a big one first, arrive as two packets, in order, each whole.
		Dict.setInt("ClientSend", "handle", client);
		// 100000 characters, sent before a short packet; the test expects it to arrive whole and
		// first.
		Dict.setString("ClientSend", "packet", new String(new char[100000]).replace('\0', 'x'));
		lua("ClientSend");
		Dict.setString("ClientSend", "packet", "play 7 8");
		lua("ClientSend");
		assertEquals(1, Dict.getInt("ClientSend", "result", -1));
		// Waits up to 50 rounds for both packets. waitForLua returns at once when an earlier
		// onClientRecv is already listed, so the sleep paces the loop.
		for (int i = 0; i < 50 && count("NativeNet.onClientRecv") < 2; i++) {
			waitForLua("NativeNet.onClientRecv");
			Thread.sleep(20);
		}
		assertEquals(2, count("NativeNet.onClientRecv"));
		assertEquals("play 7 8", Dict.getString("onClientRecv", "packet"));
		// Received data is reported under the accepted handle, on the server's side.
		assertEquals(accepted, Dict.getInt("onClientRecv", "handle", 0));

		// Closing the client closes the accepted end too; then the server closes.
		Dict.setInt("DelClient", "handle", client);
		lua("DelClient");
		assertEquals(1, Dict.getInt("DelClient", "result", -1));
		for (int i = 0; i < 50 && count("NativeNet.onClientClose") < 2; i++) {
			waitForLua("NativeNet.onClientClose");
			Thread.sleep(20);
		}
		assertEquals(2, count("NativeNet.onClientClose"));
		Dict.setInt("DelServer", "handle", server);
		lua("DelServer");
		assertEquals(1, Dict.getInt("DelServer", "result", -1));
		assertTrue(waitForLua("NativeNet.onServerClose"));

		// Bad handles and port 0.
		Dict.setInt("DelServer", "handle", server);
		lua("DelServer");
		assertEquals(0, Dict.getInt("DelServer", "result", -1));
		lua("DelClient");
		assertEquals(0, Dict.getInt("DelClient", "result", -1));
		lua("ClientSend");
		assertEquals(0, Dict.getInt("ClientSend", "result", -1));
		Dict.setInt("NewServer", "port", 0);
		// Presetting result to -1 shows that the 0 afterwards was written by NewServer. handle
		// stays the old server's, so a failed open writes no new handle.
		Dict.setInt("NewServer", "result", -1);
		lua("NewServer");
		assertEquals(0, Dict.getInt("NewServer", "result", -1));
		assertEquals(server, Dict.getInt("NewServer", "handle", 0));
	}

	@Test
	public void broadcastFindsTheServer() throws Exception {
		// Wi-Fi 127.0.0.1/8: the announcements go to 127.255.255.255, the loopback broadcast.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		int castPort;
		// A free UDP port is found the same way: bound, then released.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			castPort = socket.getLocalPort();
		}
		Dict.setInt("StartRecvBroadcast", "port", castPort);
		lua("StartRecvBroadcast");
		Dict.setInt("StartBroadcast", "port", 4321);
		Dict.setInt("StartBroadcast", "cast_port", castPort);
		lua("StartBroadcast");
		assertTrue(waitForLua("NativeNet.onRecvBroadcast"));
		// The sender's address and its announced port land in StartRecvBroadcast, and the raw
		// packet text in onRecvBroadcast.
		assertEquals("127.0.0.1", Dict.getString("StartRecvBroadcast", "ip"));
		assertEquals("4321", Dict.getString("StartRecvBroadcast", "port"));
		assertEquals("4321", Dict.getString("onRecvBroadcast", "packet"));

		// StopRecvBroadcast frees the port; after StopBroadcast nothing more is announced.
		lua("StopRecvBroadcast");
		// Tries to bind for up to 50 rounds of 20 ms; a bind that succeeds shows the receiver has
		// let the port go.
		for (int i = 0; ; i++) {
			try {
				new DatagramSocket(castPort, InetAddress.getLoopbackAddress()).close();
				break;
			} catch (BindException e) {
				// the JDK frees the port once the receiving thread has left receive()
				assertTrue(i < 50);
				Thread.sleep(20);
			}
		}
		lua("StopBroadcast");
		// 1.2 s passes after StopBroadcast before listening again. The log is cleared only once
		// the receiver runs, so 1.5 s with no onRecvBroadcast shows the announcements have
		// stopped.
		Thread.sleep(1200);
		Dict.setInt("StartRecvBroadcast", "port", castPort);
		lua("StartRecvBroadcast");
		Sys.luaCalls.clear();
		Thread.sleep(1500);
		idle();
		assertFalse(Sys.luaCalls.contains("NativeNet.onRecvBroadcast"));
		// Stops the receiver so the port is not held into later tests.
		lua("StopRecvBroadcast");
	}
}
