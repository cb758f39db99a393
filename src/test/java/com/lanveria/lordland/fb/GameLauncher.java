package com.lanveria.lordland.fb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/**
 * The start: does the host's part, as Android would. It gives the app its signature, launches Game, answers the permission
 * request with a grant, lets the main looper run until onInit has run, and prints what the engine
 * stand-in was told. Run it with: mvn -B -ntp test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	public static ActivityController<Game> launch() {
		// A device has its storage mounted, and an installed app carries its signing certificate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		if (request != null) {
			shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			// the system's permission screen is the host's; it answers as Android does
			Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
			shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() {
		launch();
		System.out.println("android_app_info " + Dict.getTable("android_app_info"));
		System.out.println("app_info " + Dict.getTable("app_info"));
		System.out.println("callLua " + Sys.luaCalls);
	}
}
