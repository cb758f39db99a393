/*
 * Runs the accept loop on its own thread and reports to the listener on the main looper. close may
 * come before, during or after open's setup, so the synchronized mClosed flag is checked when the
 * socket is attached: a late open then closes its socket, and closing the socket ends a blocked
 * accept. An accept error after close is not reported as a failure.
 */
package com.lanveria.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP game server. It listens on every address of the device (players join over the LAN or the
 * hotspot) and hands each accepted connection to the listener as a Client.
 */
public class Server {

	public interface ServerListener {
		void onOpen();

		void onAccept(Client client);

		void onConnectFailed();

		void onClose();
	}

	private final int mPort;
	private volatile ServerListener mListener;
	private ServerSocket mServerSocket;
	private boolean mClosed;

	public Server(int port) {
		mPort = port;
	}

	public void setServerListener(ServerListener listener) {
		mListener = listener;
	}

	public void open() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServerSocket serverSocket = new ServerSocket(mPort);
					if (!attach(serverSocket)) {
						return;
					}
					post(ServerListener::onOpen);
					while (true) {
						final Client client = new Client(serverSocket.accept());
						// Posted before startReading, so onAccept runs ahead of any of the
						// client's events on the main queue.
						post(l -> l.onAccept(client));
						client.startReading();
					}
				} catch (IOException e) {
					if (!isClosed()) {
						post(ServerListener::onConnectFailed);
					}
				}
			}
		}).start();
	}

	public synchronized void close() {
		if (mClosed) {
			return;
		}
		mClosed = true;
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
		}
		post(ServerListener::onClose);
	}

	private synchronized boolean attach(ServerSocket serverSocket) throws IOException {
		mServerSocket = serverSocket;
		// close ran before the socket existed, so it could not close it.
		if (mClosed) {
			serverSocket.close();
		}
		return !mClosed;
	}

	private synchronized boolean isClosed() {
		return mClosed;
	}

	private interface Event {
		void fire(ServerListener listener);
	}

	private void post(final Event event) {
		SocketBase.MAIN.post(new Runnable() {
			@Override
			public void run() {
				// Read when the event runs; with no listener set, the event is dropped.
				if (mListener != null) {
					event.fire(mListener);
				}
			}
		});
	}
}
