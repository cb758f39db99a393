package com.lanveria.net;

/**
 * One message of the LAN protocol: a text. On TCP it travels as one frame (its length, then its
 * UTF-8 bytes), so each send arrives as one onRecv; on UDP it is one datagram.
 */
public class Packet {
	private final String mText;

	public Packet(String text) {
		mText = text;
	}

	@Override
	public String toString() {
		return mText;
	}
}
