/*
 * Relays each received broadcast packet to Lua by storing its trimmed text under onRecvBroadcast
 * and calling the Lua handler on the Lua thread.
 */
package com.lanveria.lordland.fb;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Packet;

class BroadcastEventListener implements Broadcast.BroadcastListener {

	@Override
	public void receive(final Packet packet) {
		final String packetText = packet.toString().trim();
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				// The Dict entry must be set before callLua so the handler can read it.
				Dict.setString("onRecvBroadcast", "packet", packetText);
				Sys.callLua("NativeNet.onRecvBroadcast");
			}
		});
	}

}
