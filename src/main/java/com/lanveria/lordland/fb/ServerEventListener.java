/*
 * Relays server socket events to Lua, tagging each one with the server handle given at
 * construction. On accept, it gives the new client the next handle from a counter in
 * LuaCallManager, stores the client in the client map and attaches a client listener before
 * telling Lua. onConnectFailed does nothing.
 */
package com.lanveria.lordland.fb;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.net.Client;
import com.lanveria.net.Server;

class ServerEventListener implements Server.ServerListener {

	private final int handle;

	ServerEventListener(int handle) {
		this.handle = handle;
	}

	@Override
	public void onAccept(Client newClient) {
		// Increment first, then read: if the counter is 4, the new client gets handle 5.
		LuaCallManager.mClientHandle++;
		final int clientHandle = LuaCallManager.mClientHandle;
		LuaCallManager.mClientMap.put(clientHandle, newClient);
		LuaCallManager.SetClientListener(newClient, clientHandle);
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onServerAccept", "handle", handle);
				Dict.setInt("onServerAccept", "client", clientHandle);
				Sys.callLua("NativeNet.onServerAccept");
			}
		});
	}

	@Override
	public void onClose() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onServerClose", "handle", handle);
				Sys.callLua("NativeNet.onServerClose");
			}
		});
	}

	@Override
	public void onConnectFailed() {
	}

	@Override
	public void onOpen() {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("onServerOpen", "handle", handle);
				Sys.callLua("NativeNet.onServerOpen");
			}
		});
	}

}
