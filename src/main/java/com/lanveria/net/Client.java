package com.lanveria.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A TCP connection to a game server, or one a Server accepted. */
public class Client extends SocketBase {
	private final String mIp;
	private final int mPort;

	public Client(String ip, int port) {
		mIp = ip;
		mPort = port;
	}

	/** An accepted connection; the Server starts its reading once onAccept has been posted. */
	Client(Socket socket) throws IOException {
		this(socket.getInetAddress().getHostAddress(), socket.getPort());
		attach(socket);
	}

	public void open() {
		deliver(SocketListener::onOpen);
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					attach(socket);
					socket.connect(new InetSocketAddress(mIp, mPort));
					deliver(SocketListener::onConnect);
					startReading();
				} catch (IOException e) {
					fail(ERROR_CONNECT);
				}
			}
		});
	}
}
