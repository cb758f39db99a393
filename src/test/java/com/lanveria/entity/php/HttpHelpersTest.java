/*
 * Tests the HTTP helpers (PHPPost, PHPRequest, the GetContentFromGZURL Lua call and ResDownTask)
 * against a LocalServer whose routes return JSON, plain text, an error JSON or a 404. Each test
 * checks what was sent in the server's request log, and what came back in the result objects or
 * Dict tables. A socket that never answers tests loadPic's timeout, and a chunked server tests a
 * download with no length.
 */
package com.lanveria.entity.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.resdown.ResDownTask;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HttpHelpersTest extends GameTestBase {
	private LocalServer server;

	@Before
	public void serve() throws Exception {
		// /ok answers with a success JSON, /text with plain text, /err with an error JSON, and
		// /gone with a 404 and no body.
		server = new LocalServer()
				.on("/ok", 200, "{\"success\":{\"msg\":\"hi\"}}".getBytes())
				.on("/text", 200, "plain".getBytes())
				.on("/err", 200, "{\"error\":{\"msg\":\"bad sign\"}}".getBytes())
				.on("/gone", 404, new byte[0]);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void phpPostSendsTheFormAndReturnsTheBody() throws Exception {
		PHPResult r = PHPPost.post(game, server.url("/text"), "a=1&b=2", 5000);
		assertEquals(0, r.code);
		// post returns the body with a newline appended: plain becomes "plain\n".
		assertEquals("plain\n", r.retStr);
		// The server logs each request as its path, a space, then the body, so the form appears as
		// sent.
		assertEquals("/text a=1&b=2", server.requests.get(0));
		assertEquals(404, PHPPost.post(game, server.url("/gone"), "a=1", 5000).code);

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uid", "7 & a=b");
		r = PHPPost.postUrl(game, server.url("/ok"), form, 5000);
		assertEquals(0, r.code);
		// postUrl form-encodes values: a space becomes +, & becomes %26 and = becomes %3D; index 2
		// because /gone was the second request.
		assertEquals("/ok uid=7+%26+a%3Db", server.requests.get(2));

		// httpGetFile saves the exact body to a file, with no added newline, and returns null on a
		// 404.
		File file = PHPPost.httpGetFile(server.url("/text"), 1);
		assertEquals("plain", new String(LocalServer.read(new FileInputStream(file))));
		file.delete();
		assertNull(PHPPost.httpGetFile(server.url("/gone"), 1));
	}

	@Test
	public void loadPicGivesUpOnAServerThatNeverAnswers() throws Exception {
		// The system completes the connection into the backlog, but nothing ever reads or writes
		// on it, so only a timeout can end loadPic.
		final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			Future<Bitmap> pic = pool.submit(() -> PHPPost.loadPic("http://127.0.0.1:" + silent.getLocalPort() + "/a.png"));
			// loadPic runs on another thread so the wait is capped at TIMEOUT plus 5 s; null means
			// it gave up.
			assertNull(pic.get(PHPPost.TIMEOUT + 5000, TimeUnit.MILLISECONDS));
		} finally {
			silent.close();
			// shutdownNow interrupts the worker if loadPic is still blocked.
			pool.shutdownNow();
		}
	}

	@Test
	public void phpRequestCodes() {
		// TreeMap keeps keys sorted, so the form is a=1 then name; 牌 encodes as UTF-8 %E7%89%8C
		// and the space as +.
		TreeMap<String, String> form = new TreeMap<String, String>();
		form.put("a", "1");
		form.put("name", "A&B=C 牌");
		PHPResult r = new PHPResult();
		PHPRequest request = new PHPRequest();
		request.postURL(server.url("/ok"), r, form, 5000);
		assertEquals(0, r.code);
		assertEquals("/ok a=1&name=A%26B%3DC+%E7%89%8C", server.requests.get(0));
		assertEquals("hi", r.obj.optJSONObject("success").optString("msg"));
		request.postURL(server.url("/gone"), r, form, 5000);
		// The same PHPResult is reused; a 404 gives -1 with the status as the error text.
		assertEquals(-1, r.code);
		assertEquals("404", r.error);
		request.postURL(server.url("/text"), r, form, 5000);
		// A body that is not JSON gives -2.
		assertEquals(-2, r.code);
		request.postURL(server.url("/err"), r, form, 5000);
		// A JSON error object gives -3, and its msg becomes the error.
		assertEquals(-3, r.code);
		assertEquals("bad sign", r.error);
		// postXmlURL does not parse: code 0 and the raw body, newline added, in json.
		request.postXmlURL(server.url("/text"), r, form, 5000);
		assertEquals(0, r.code);
		assertEquals("plain\n", r.json);
	}

	@Test
	public void gzContentReachesLua() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gz);
		// JSON and a non-ASCII character in one gzipped body test both decompression and UTF-8
		// decoding.
		out.write("{\"rooms\":[1,2]} 牌".getBytes("UTF-8"));
		out.close();
		server.on("/list.gz", 200, gz.toByteArray());
		String key = "GetContentFromGZURLResponse";
		gz("/list.gz");
		assertEquals(0, Dict.getInt(key, "CallResult", -9));
		// The result key is the response table's name plus _result; a 404 then gives CallResult 1.
		assertEquals("{\"rooms\":[1,2]} 牌", Dict.getString(key, key + "_result"));
		gz("/gone");
		assertEquals(1, Dict.getInt(key, "CallResult", -9));
	}

	private void gz(String path) {
		Sys.luaCalls.clear();
		Dict.setString("GetContentFromGZURL", "url", server.url(path));
		lua("GetContentFromGZURL");
		assertTrue(waitForLua("event_call"));
		// LuaEventCall names the table that holds the answer.
		assertEquals("GetContentFromGZURLResponse", Dict.getString("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void resDownTaskUnzipsIntoTheImagePath() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("emotion/smile.txt"));
		out.write("smile".getBytes());
		out.close();
		assertEquals("smile", resDown(server, zip.toByteArray(), "emotion/smile.txt"));

		// no length given: the end of the data ends the download
		LocalServer chunked = new LocalServer();
		chunked.chunked = true;
		zip.reset();
		out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("emotion/cry.txt"));
		out.write("cry".getBytes());
		out.close();
		try {
			assertEquals("cry", resDown(chunked, zip.toByteArray(), "emotion/cry.txt"));
		} finally {
			chunked.stop();
		}
	}

	/** Serves the zip, lets ResDownTask fetch it into a temp file and unzip it; the entry's text. */
	private String resDown(LocalServer from, byte[] zip, String entry) throws Exception {
		from.on("/res.zip", 200, zip);
		File temp = new File(game.getCacheDir(), "res.zip");
		File unzipped = new File(game.getImagePath(), entry);
		ResDownTask task = new ResDownTask();
		// The arguments are the url, the temp file for the zip, and the folder to unzip into; the
		// entry is expected at the image path plus its full name.
		task.setDownInfo(from.url("/res.zip"), temp.getPath(), game.getImagePath() + "emotion");
		task.execute();
		// Done means the temp zip is gone and the entry exists; up to 250 rounds of 20 ms, idling
		// so the task's main-thread steps run.
		for (int i = 0; i < 250 && (temp.exists() || !unzipped.exists()); i++) {
			Thread.sleep(20);
			idle();
		}
		// The downloaded zip must be deleted after unzipping.
		assertTrue(!temp.exists());
		return new String(LocalServer.read(new FileInputStream(unzipped)));
	}
}
