/*
 * Tests the resumable download flow that Lua drives through Dict tables and lua calls, against a
 * loopback HttpServer serving 100000 seeded random bytes. The server's first answer stops after
 * half the data and waits on a latch, so the test can pause at a known point; the ranged answer to
 * the resume sends the rest with 206. The test then checks events, progress, status codes, the
 * saved bytes and the Range header, and after that deletion, a task never launched and a 404.
 */
package com.lanveria.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.fb.GameTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ResumableDownloadTest extends GameTestBase {
	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Each Lua download method reads its url from the Dict table named after that method, so the
	 * url is set there before the call.
	 */
	private static void call(String method, String url) {
		Dict.setString(method, "url", url);
		lua(method);
	}

	@Test
	public void downloadPausesResumesWithRangeAndIsDeleted() throws Exception {
		final byte[] data = new byte[100000];
		new Random(7).nextBytes(data);
		final CountDownLatch release = new CountDownLatch(1);
		final String[] range = new String[1];
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/exp/pack.zip", exchange -> {
			String header = exchange.getRequestHeaders().getFirst("Range");
			// Every non-digit is stripped from the header, so "bytes=50000-" gives a start offset
			// of 50000; with no header the start is 0.
			int from = header == null ? 0 : Integer.parseInt(header.replaceAll("\\D", ""));
			range[0] = header;
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			exchange.sendResponseHeaders(header == null ? 200 : 206, data.length - from);
			OutputStream out = exchange.getResponseBody();
			try {
				// The first answer stops halfway until the test has paused the download.
				int half = header == null ? data.length / 2 : data.length;
				// half is 50000 on the first answer and the full length on a ranged one, so a
				// resumed request gets all bytes from its offset to the end in one write.
				out.write(data, from, half - from);
				out.flush();
				if (header == null) {
					release.await(5, TimeUnit.SECONDS);
					out.write(data, half, data.length - half);
				}
			} catch (Exception e) {
				// the paused client has gone
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String url = base + "/exp/pack.zip";

		call("launchNewDownloadTask", url);
		assertTrue(waitForLua("NativeEvent.DownloadStart"));
		assertEquals(100000, Dict.getInt("DownloadStart", "fileSize", 0));
		assertEquals(1, Dict.getInt("DownloadStart", "canResume", 0));
		// Polls up to 250 times, sleeping 20 ms each round, until the reported size reaches the
		// 50000 bytes the stalled server has sent.
		for (int i = 0; i < 250 && Dict.getInt("DownloadProccess", "downloadedSize", 0) < 50000; i++) {
			waitForLua("NativeEvent.DownloadProccess");
			Thread.sleep(20);
		}
		assertEquals(50000, Dict.getInt("DownloadProccess", "downloadedSize", 0));
		call("queryDownloadProgress", url);
		// 50000 of 100000 bytes gives progress 50.
		assertEquals(50, Dict.getInt("queryDownloadProgress", "progress", -1));
		call("pauseDownloadTask", url);
		call("queryDownloadStatus", url);
		// Status 2 after the pause; the latch is released only after this, so the first connection
		// cannot deliver the second half.
		assertEquals(2, Dict.getInt("queryDownloadStatus", "status", -1));
		release.countDown();

		call("resumeDownloadTask", url);
		assertTrue(waitForLua("NativeEvent.DownloadSuccess"));
		// The resume asked only for the bytes after the 50000 already saved, so the partial file
		// was kept.
		assertEquals("bytes=50000-", range[0]);
		File saved = new File(ResumableDownloadManager.getInstance().getDownloadDir(), "pack/pack.zip");
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		call("queryDownloadStatus", url);
		assertEquals(3, Dict.getInt("queryDownloadStatus", "status", -1));
		call("queryDownloadProgress", url);
		assertEquals(100, Dict.getInt("queryDownloadProgress", "progress", -1));
		lua("getDownloadedInterExpList");
		// The list ends each downloaded name with a space; here it has only pack.
		assertEquals("pack ", Dict.getString("getDownloadedInterExpList", "ret"));

		call("deleteDownloadTask", url);
		assertEquals(1, Dict.getInt("deleteDownloadTask", "ret", -1));
		assertFalse(saved.getParentFile().exists());
		// A second delete finds nothing and returns 0.
		call("deleteDownloadTask", url);
		assertEquals(0, Dict.getInt("deleteDownloadTask", "ret", -1));
		call("queryDownloadStatus", url);
		assertEquals(0, Dict.getInt("queryDownloadStatus", "status", -1));

		// A task never launched does not exist; a 404 is an exception.
		call("resumeDownloadTask", base + "/other.zip");
		assertTrue(waitForLua("NativeEvent.DownloadTaskNotExist"));
		assertEquals(base + "/other.zip", Dict.getString("DownloadTaskNotExist", "url"));
		call("launchNewDownloadTask", base + "/missing.zip");
		assertTrue(waitForLua("NativeEvent.DownloadException"));
		assertTrue(Dict.getString("DownloadException", "Error").contains("404"));
	}
}
