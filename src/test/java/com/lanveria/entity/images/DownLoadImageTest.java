package com.lanveria.entity.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.php.LocalServer;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class DownLoadImageTest extends GameTestBase {
	private static final String DONE = "NativeEvent.onImageDownloadComplete";
	private LocalServer server;

	@Before
	public void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server = new LocalServer().on("/face.png", 200, png.toByteArray()).on("/gone.png", 404, new byte[0]);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Lua's DownloadImage (or DownloadImageExt, table DownloadImage2); returns the reported imgPath. */
	private String download(String method, String table, String url, String name) {
		Sys.luaCalls.clear();
		Dict.setString(table, "imgUrl", url);
		Dict.setString(table, "imgName", name);
		lua(method);
		assertTrue(waitForLua(DONE));
		assertEquals(url, Dict.getString("ImageDownloadComplete", "imgUrl"));
		return Dict.getString("ImageDownloadComplete", "imgPath");
	}

	@Test
	public void downloadSavesThePngAndReportsItsName() {
		assertEquals("face1.png", download("DownloadImage", "DownloadImage", server.url("/face.png"), "face1"));
		assertTrue(new File(game.getImagePath(), "face1.png").length() > 0);
		// cached: reported at once, no second fetch
		assertEquals("face1.png", download("DownloadImage", "DownloadImage", server.url("/face.png"), "face1"));
		assertEquals(1, server.requests.size());

		assertEquals("face2.png", download("DownloadImageExt", "DownloadImage2", server.url("/face.png"), "face2"));
		assertTrue(new File(game.getImagePath(), "face2.png").length() > 0);
	}

	@Test
	public void aShortOrFailingUrlReportsFailure() {
		assertEquals("", download("DownloadImage", "DownloadImage", "a.png", "short"));
		assertEquals("", download("DownloadImage", "DownloadImage", server.url("/gone.png"), "gone"));
		assertTrue(!new File(game.getImagePath(), "gone.png").exists());
	}
}
