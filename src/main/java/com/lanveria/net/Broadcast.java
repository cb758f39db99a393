package com.lanveria.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Receives the UDP announcements of game servers (see BroadCastHelper): each one names the
 * announcer (its address, and the server port it carries) to Shared.onLinked, and is handed as a
 * packet to the broadcast listener. Both are called on the main looper.
 */
public class Broadcast {

	public interface BroadcastListener {
		void receive(Packet packet);
	}

	public interface Shared {
		void onError();

		void onLinked(String ip, String port);
	}

	private static volatile BroadcastListener sListener;
	private static DatagramSocket sSocket;

	public static void setBroadcastListener(BroadcastListener listener) {
		sListener = listener;
	}

	public static synchronized void startRecv(int port, final Shared shared) {
		stopRecv();
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			SocketBase.MAIN.post(shared::onError);
			return;
		}
		sSocket = socket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					while (true) {
						DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
						socket.receive(datagram);
						final String ip = datagram.getAddress().getHostAddress();
						final Packet packet = new Packet(new String(datagram.getData(), 0, datagram.getLength(),
								SocketBase.UTF8));
						SocketBase.MAIN.post(new Runnable() {
							@Override
							public void run() {
								shared.onLinked(ip, packet.toString());
								if (sListener != null) {
									sListener.receive(packet);
								}
							}
						});
					}
				} catch (IOException e) {
					if (!socket.isClosed()) {
						SocketBase.MAIN.post(shared::onError);
					}
				}
			}
		}).start();
	}

	public static synchronized void stopRecv() {
		if (sSocket != null) {
			sSocket.close();
			sSocket = null;
		}
	}
}
