package com.lanveria.lordland.fb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Game as GameLauncher does, then lets a test call Java as Lua does and wait for the calls
 * back into Lua.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<Game> controller;
	protected Game game;

	@Before
	public void startGame() {
		// statics outlive a test here; a new process has read no version yet
		AppGame.versionCode = 0;
		AppGame.versionName = "";
		controller = GameLauncher.launch();
		game = controller.get();
		Sys.luaCalls.clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lua names a method under LuaCallEvent and the engine asks LuaCallManager to run it. */
	protected static void lua(String method) {
		Dict.setString("LuaCallEvent", "LuaCallEvent", method);
		LuaCallManager.getInstance().startLuaCall();
		idle();
	}

	/**
	 * As lua, but from the engine's own thread, as on a device: Lua reads what the call wrote as
	 * soon as it returns. The main looper runs only while the call waits for it.
	 */
	protected static void luaOnItsThread(final String method) throws InterruptedException {
		Thread engine = new Thread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("LuaCallEvent", "LuaCallEvent", method);
				LuaCallManager.getInstance().startLuaCall();
			}
		});
		engine.start();
		engine.join(100);
		while (engine.isAlive()) {
			idle();
			engine.join(10);
		}
	}

	/** Runs the main looper until Lua has been called with this name, for up to five seconds. */
	protected static boolean waitForLua(String luaFunction) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (Sys.luaCalls.contains(luaFunction)) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
