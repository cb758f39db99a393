/*
 * Relays client socket events to Lua. Each instance carries the handle it was created with. Every
 * forwarded event writes that handle into a Dict namespace named after the event and then calls
 * the matching NativeNet function on the Lua thread, so Lua can tell which connection raised it.
 * onSend does nothing.
 */
package com.lanveria.lordland.fb;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.net.Packet;
import com.lanveria.net.SocketBase;

class SocketEventListener implements SocketBase.SocketListener {
	private final int handle;

	SocketEventListener(int handle) {
		this.handle = handle;
	}

	@Override
	public void onClose() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onClientClose", "handle", handle);
				Sys.callLua("NativeNet.onClientClose");
			}
		});
	}

	@Override
	public void onConnect() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onClientConnect", "handle", handle);
				Sys.callLua("NativeNet.onClientConnect");
			}
		});
	}

	@Override
	public void onError(final int error) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onClientError", "handle", handle);
				// The error is stored as an int beside the handle for the Lua handler.
				Dict.setInt("onClientError", "error", error);
				Sys.callLua("NativeNet.onClientError");
			}
		});
	}

	@Override
	public void onOpen() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onClientOpen", "handle", handle);
				Sys.callLua("NativeNet.onClientOpen");
			}
		});
	}

	@Override
	public void onRecv(final Packet packet) {
		// The packet text is taken and trimmed on the receiving thread, and only the resulting
		// string is passed into the Runnable.
		final String packetText = packet.toString().trim();
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onClientRecv", "handle", handle);
				Dict.setString("onClientRecv", "packet", packetText);
				Sys.callLua("NativeNet.onClientRecv");
			}
		});
	}

	@Override
	public void onSend(Packet packet) {
	}

}
