package com.lanveria.net;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A TCP connection carrying framed packets. Connecting and sending run in order on the socket's
 * own worker thread, receiving on a reader thread; the listener is called on the main looper.
 */
public class SocketBase {

	public interface SocketListener {
		void onOpen();

		void onConnect();

		void onRecv(Packet packet);

		void onSend(Packet packet);

		void onError(int error);

		void onClose();
	}

	/** Error codes given to onError. */
	static final int ERROR_CONNECT = 1;
	private static final int ERROR_SEND = 2;
	private static final int ERROR_RECV = 3;

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	interface Event {
		void fire(SocketListener listener);
	}

	private volatile SocketListener mListener;
	private volatile Socket mSocket;
	private volatile boolean mClosed;
	// One worker thread at most, which ends when idle: connect and sends keep their order.
	private final ThreadPoolExecutor mWorker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public void setSocketListener(SocketListener listener) {
		mListener = listener;
	}

	public void send(final Packet packet) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (mClosed) {
					return;
				}
				byte[] data = packet.toString().getBytes(UTF8);
				try {
					mSocket.getOutputStream().write(
							ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array());
					deliver(l -> l.onSend(packet));
				} catch (IOException e) {
					fail(ERROR_SEND);
				}
			}
		});
	}

	public synchronized void close() {
		if (mClosed) {
			return;
		}
		mClosed = true;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
		}
		deliver(SocketListener::onClose);
	}

	void execute(Runnable task) {
		mWorker.execute(task);
	}

	/** The listener read when the event runs, so one set in onAccept hears everything after. */
	void deliver(final Event event) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					event.fire(mListener);
				}
			}
		});
	}

	synchronized void attach(Socket socket) throws IOException {
		mSocket = socket;
		if (mClosed) {
			socket.close();
		}
	}

	synchronized void fail(int error) {
		if (!mClosed) {
			deliver(l -> l.onError(error));
			close();
		}
	}

	/** Starts the reader thread: each frame becomes one onRecv; the peer closing closes this. */
	void startReading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
					while (true) {
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						final Packet packet = new Packet(new String(data, UTF8));
						deliver(l -> l.onRecv(packet));
					}
				} catch (EOFException e) {
					close();
				} catch (IOException e) {
					fail(ERROR_RECV);
				}
			}
		}).start();
	}
}
