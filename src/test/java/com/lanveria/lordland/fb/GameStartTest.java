/*
 * Exercises Game after GameTestBase has launched it. It covers the start dialog, the app info
 * written to Dict, lifecycle events reported to Lua, and several methods Lua calls: text
 * measuring, OS timeouts, the back key and Exit, volumes, version sync and the update folder. Each
 * method is run through lua(), which names it under LuaCallEvent and idles the main looper;
 * results are read back from the Dict tables the method writes. Delays are advanced with idleFor
 * on the main looper, and work that finishes elsewhere is polled for with short sleeps.
 */
package com.lanveria.lordland.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;

import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GameStartTest extends GameTestBase {

	@Test
	public void startShowsTheStartScreenPublishesInfoAndReachesLua() {
		// Set once launch has let onInit run.
		assertTrue(AppGameBase.mActivityInited);
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start instanceof AppStartDialog);
		assertTrue(start.isShowing());
		assertEquals("com.lanveria.lordland.fb", Dict.getString("android_app_info", "packages"));
		assertEquals(game.mImagePath, Dict.getString("app_info", "savePath"));
		assertEquals("facebook", Dict.getString("app_info", "target_platform"));
		// startGame reset the version statics to 0 and an empty string before launch, so these
		// values were read again from the package.
		assertEquals(1, Dict.getInt("app_info", "version_code", 0));
		assertEquals("1.0", Dict.getString("app_info", "bundle_version"));

		lua("CloseStartScreen");
		idle();
		assertFalse(start.isShowing());

		// Each of pause and resume reports an event to Lua once the looper runs.
		controller.pause();
		idle();
		assertTrue(Sys.luaCalls.contains("NativeEvent.onResignActive"));
		controller.resume();
		idle();
		assertTrue(Sys.luaCalls.contains("NativeEvent.onBecomeActive"));
		// the Facebook app-events session starts again with each resume
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AppEventsLogger");
		// Only the newest AppEventsLogger entry is checked, so it must be activateApp after this
		// resume.
		assertEquals("activateApp", events.get(events.size() - 1).msg);

		// without writable storage a resume asks for it; the process ends only once the user answers
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShadowProcess.clearKilledProcesses();
		// With storage unmounted, the resume shows an AlertDialog; its positive button alone does
		// not end the process.
		controller.pause().resume();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// 0x01: the request code AppGameBase asks with
		game.onRequestPermissionsResult(0x01, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// The process ends on the permission result, even though the permission was granted.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void luaCallEventRunsTheNamedMethod() {
		Dict.setString("getTextBounds", "text", "Hi");
		Dict.setInt("getTextBounds", "fontSize", 20);
		Dict.setInt("getTextBounds", "widthLimit", 1000);
		lua("getTextBounds");
		// A limit of 1000 is far wider than Hi at size 20, so the text comes back whole.
		assertEquals("Hi", Dict.getString("getTextBounds", "string"));

		Dict.setString("LuaCallEvent", "LuaCallEvent", "");
		// An empty method name runs nothing and yields an empty string.
		assertEquals("", LuaCallManager.getInstance().startLuaCall());
	}

	@Test
	public void timeoutCallsLuaWithItsIdUnlessClearedOrOutOfRange() {
		// Three timeouts follow, all with ms 500: 1001, then 1002, which ClearOSTimeout removes by
		// reading the current id, then 2000, which never calls back.
		Dict.setInt("OSTimeout", "id", 1001);
		Dict.setInt("OSTimeout", "ms", 500);
		lua("SetOSTimeout");
		Dict.setInt("OSTimeout", "id", 1002);
		lua("SetOSTimeout");
		lua("ClearOSTimeout");
		Dict.setInt("OSTimeout", "id", 2000);
		lua("SetOSTimeout");
		assertFalse(Sys.luaCalls.contains("OSTimeoutCallback"));

		// 600 ms passes the 500 ms delay, so exactly one callback fires, and its id 1001 is
		// written back to OSTimeout.
		shadowOf(game.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertEquals(1, java.util.Collections.frequency(Sys.luaCalls, "OSTimeoutCallback"));
		assertEquals(1001, Dict.getInt("OSTimeout", "id", 0));

		// 1003 is also the activity-result event, which a picture pick listens to
		Dict.setString("UploadImage", "UploadImage", "avatar");
		// With a picture pick pending, a 1003 timeout still fires as a timeout: the count goes
		// from 1 to 2 and the id reads 1003.
		lua("UpLoadImage");
		Dict.setInt("OSTimeout", "id", 1003);
		Dict.setInt("OSTimeout", "ms", 10);
		lua("SetOSTimeout");
		shadowOf(game.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		assertEquals(2, java.util.Collections.frequency(Sys.luaCalls, "OSTimeoutCallback"));
		assertEquals(1003, Dict.getInt("OSTimeout", "id", 0));
	}

	@Test
	public void backKeyReachesLuaAndExitQuits() {
		// The back key is consumed, and Lua hears of it under KeyDown with key BackKey.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertTrue(Sys.luaCalls.contains("NativeEvent.onKeyDown"));
		assertEquals("BackKey", Dict.getString("KeyDown", "key"));

		lua("Exit");
		assertTrue(game.isFinishing());
	}

	@Test
	public void volumesAndVersionSync() throws Exception {
		Dict.setString("setBgMusic", "bgMusic__sync", "0.3");
		lua("setBgMusic");
		// The text 0.3 is parsed into the music volume.
		assertEquals(0.3f, AppSound.musicVolume, 0.001f);
		Dict.setString("setBgSound", "bgSound__sync", "loud");
		lua("setBgSound");
		// A value that is not a number leaves the effect volume at 0.5.
		assertEquals(0.5f, AppSound.effectVolume, 0.001f);

		lua("Version_sync");
		// versionCode is stored as the string 1.
		assertEquals("1", Dict.getString("Version_sync", "versionCode"));
		assertEquals("1.0", Dict.getString("Version_sync", "versionName"));

		// the update folder is readable by the installer but writable by this app alone
		Path dir = game.getDir("apkUpdate", Context.MODE_PRIVATE).toPath();
		// Starts with owner-only rights so that the widening to rwxr-xr-x can be observed.
		Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwx------"));
		lua("getInternalUpdatePathForLua");
		String updatePath = Dict.getString("TerminalInfoTable", "internal_update_path");
		assertTrue(updatePath, updatePath.endsWith("apkUpdate/") && new java.io.File(updatePath).isDirectory());
		Set<PosixFilePermission> rights = Files.getPosixFilePermissions(dir);
		// The rights change lands later; this polls up to 250 times at 20 ms, about five seconds.
		for (int i = 0; i < 250 && !rights.contains(PosixFilePermission.OTHERS_READ); i++) {
			Thread.sleep(20);
			rights = Files.getPosixFilePermissions(dir);
		}
		assertEquals(PosixFilePermissions.fromString("rwxr-xr-x"), rights);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textBoundsCutsTextWiderThanTheLimit() {
		Dict.setString("getTextBounds", "text", "a rather long line of text");
		Dict.setString("getTextBounds", "fontName", "");
		Dict.setInt("getTextBounds", "fontSize", 20);
		Dict.setInt("getTextBounds", "widthLimit", 40);
		lua("getTextBounds");
		String cut = Dict.getString("getTextBounds", "string");
		assertNotNull(cut);
		// The full text is 26 characters long; a 40-pixel limit at size 20 forces a shorter string
		// ending in three dots.
		assertTrue(cut, cut.endsWith("...") && cut.length() < 26);
		// The method also stores a positive result alongside the cut string.
		assertTrue(Dict.getInt("getTextBounds", "result", 0) > 0);
	}
}
