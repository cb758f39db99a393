/*
 * Tests image downloads that Lua asks for, against a LocalServer with a small PNG route and a 404
 * route. download puts the url and name in the chosen table, calls Lua, waits for the completion
 * event and returns the reported file name. One test also reads the running AsyncTask of
 * DownLoadImage2 by reflection, to add pictures just as a task ends.
 */
package com.lanveria.entity.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.php.LocalServer;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class DownLoadImageTest extends GameTestBase {
	/**
	 * Both Lua entry points report through this event, with the url and the saved file name in
	 * ImageDownloadComplete.
	 */
	private static final String DONE = "NativeEvent.onImageDownloadComplete";
	private LocalServer server;

	@Before
	public void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// face.png serves a real 8x8 PNG; gone.png answers 404 with no body.
		server = new LocalServer().on("/face.png", 200, png.toByteArray()).on("/gone.png", 404, new byte[0]);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Lua's DownloadImage (or DownloadImageExt, table DownloadImage2); returns the reported imgPath. */
	private String download(String method, String table, String url, String name) {
		// Clearing luaCalls makes the wait match this download's event, not an earlier one.
		Sys.luaCalls.clear();
		Dict.setString(table, "imgUrl", url);
		Dict.setString(table, "imgName", name);
		lua(method);
		assertTrue(waitForLua(DONE));
		assertEquals(url, Dict.getString("ImageDownloadComplete", "imgUrl"));
		return Dict.getString("ImageDownloadComplete", "imgPath");
	}

	@Test
	public void downloadSavesThePngAndReportsItsName() throws Exception {
		// The name is given without an extension; the file is saved and reported as face1.png.
		assertEquals("face1.png", download("DownloadImage", "DownloadImage", server.url("/face.png"), "face1"));
		assertTrue(new File(game.getImagePath(), "face1.png").length() > 0);
		// cached: reported at once, no second fetch
		assertEquals("face1.png", download("DownloadImage", "DownloadImage", server.url("/face.png"), "face1"));
		// Still one request after the second call, so the existing file was reported without
		// fetching it again.
		assertEquals(1, server.requests.size());

		assertEquals("face2.png", download("DownloadImageExt", "DownloadImage2", server.url("/face.png"), "face2"));
		assertTrue(new File(game.getImagePath(), "face2.png").length() > 0);

		// a picture asked for after the queue ran dry, before the task ended, is still fetched
		DownLoadImage2 loader = DownLoadImage2.getInstance();
		// Waits for the running task to finish, then idles, so the queue is empty and face3 must
		// start a new task.
		runningTask().get(5, TimeUnit.SECONDS);
		idle();
		loader.addData("{\"imgUrl\":\"" + server.url("/face.png") + "\",\"imgName\":\"face3\"}");
		// get returns once the background work is done, but no idle follows, so the task's
		// main-thread completion has not run when face4 is added.
		runningTask().get(5, TimeUnit.SECONDS);
		loader.addData("{\"imgUrl\":\"" + server.url("/face.png") + "\",\"imgName\":\"face4\"}");
		File face4 = new File(game.getImagePath(), "face4.png");
		// Polls up to 250 rounds of 20 ms, idling each round, until face4 is saved.
		for (int i = 0; i < 250 && !face4.exists(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(face4.exists());
	}

	private static AsyncTask<?, ?, ?> runningTask() throws Exception {
		// The running task is read by reflection from the field mDownloadImageTask.
		Field task = DownLoadImage2.class.getDeclaredField("mDownloadImageTask");
		task.setAccessible(true);
		return (AsyncTask<?, ?, ?>) task.get(DownLoadImage2.getInstance());
	}

	@Test
	public void aShortOrFailingUrlReportsFailure() {
		// A url as short as a.png and a 404 both report an empty imgPath, and the 404 leaves no
		// file.
		assertEquals("", download("DownloadImage", "DownloadImage", "a.png", "short"));
		assertEquals("", download("DownloadImage", "DownloadImage", server.url("/gone.png"), "gone"));
		assertTrue(!new File(game.getImagePath(), "gone.png").exists());
	}
}
