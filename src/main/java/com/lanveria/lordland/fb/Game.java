/*
 * Sets the product and platform fields before running the base onCreate, then asks for runtime
 * permissions on API 23 and above. Once they are all granted, afterRequestPermission registers a
 * media mount receiver and restores saved state. onInit starts the feature singletons, and
 * lifecycle callbacks are forwarded to GodSDKHelper. The contact permission path stores the
 * contact list in Dict.
 */
package com.lanveria.lordland.fb;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.GZUtil;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entry.fb.LoginFB;
import com.lanveria.entry.guest.Guset;
import com.lanveria.iap.fet.FetPay;
import com.lanveria.iap.sms.SmsPay;

import java.util.ArrayList;
import java.util.List;

public class Game extends AppGame {
	/**
	 * Kept because state restoration waits until afterRequestPermission, which may run only after
	 * the permission dialog answers.
	 */
	private Bundle mSavedInstanceState;
	/**
	 * Stays null until permissions are granted, which is why onDestroy checks it.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * These request codes route results in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST = 1001;
	private static final int MY_PERMISSIONS_REQUEST_CONTACT = 1002;
	/**
	 * Lets content extend into the short-edge display cutout in fullscreen; it is only called on
	 * API 28 and above.
	 */
	@TargetApi(28)
	private void fixedNotch()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		getWindow().setAttributes(lp);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the base class does.
		GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		SetRes(R.class);
		productName = "ddz_android_facebook";
		projectName = "facebook";
		targetPlatform = "facebook";
		FlurryAppKey = "YOUR_FLURRY_APP_KEY";
		OutScreenWidth = -1;
		OutScreenHeight = -1;

		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)//for android 9.0 and above
			fixedNotch();

		// Below API 23 permissions are granted at install, so setup continues immediately.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission();
		} else {
			afterRequestPermission();
		}
	}

	@Override
	protected void onDestroy() {
		GodSDKHelper.getInstance().onDestroy();
		super.onDestroy();

		// the receiver is only registered once the permissions were granted
		if (mReceiver != null)
			getApplicationContext().unregisterReceiver(mReceiver);

	}

	@Override
	protected void onInit() {
		super.onInit();

		Guset.instance().init();
		AppNotification.instance().init();
		LoginFB.instance().init();
		SmsPay.instance().init();

		FetPay.getmInstance().init();

		GZUtil.instance().initGZ();

		// The first call creates the helper, and onCreate then starts it before the account check.
		GodSDKHelper.getInstance();
		GodSDKHelper.getInstance().onCreate();
		GodSDKHelper.getInstance().AlipaySimpleCheckAccount(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		GodSDKHelper.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GodSDKHelper.getInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GodSDKHelper.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GodSDKHelper.getInstance().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.instance.onSaveInstanceState(outState);
		LuaCallManager.onSaveInstanceState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GodSDKHelper.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GodSDKHelper.getInstance().onStop();
	}

	/**
	 * Collects only the missing permissions. If none are missing, setup continues at once.
	 * Otherwise the answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST, and
	 * a denial sends the user to settings without running afterRequestPermission.
	 */
	@TargetApi(23) private void requestPermission() {
		List <String> mPermissionList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入权限
			mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//文件读取
			mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (mPermissionList.size() == 0)
			afterRequestPermission();
		else {
			String[] perssions = new String[mPermissionList.size()];
			mPermissionList.toArray(perssions);
			ActivityCompat.requestPermissions(this, perssions, MY_PERMISSIONS_REQUEST);
		}
	}

	/**
	 * Shows the reason, then opens this app's system settings page so the user can grant the
	 * permission by hand.
	 */
	private void showNeedPermissionsTips(String s){
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Returns false on the first denial. An empty results array yields true.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		boolean ret = true;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST:
				if (hasAllPermissionsGranted(grantResults)) {
					afterRequestPermission();
				} else {
					showNeedPermissionsTips("需要電話和存儲權限，請在設置中打開相應的權限。");
				}
				break;
			case MY_PERMISSIONS_REQUEST_CONTACT:
				if (hasAllPermissionsGranted(grantResults)) {
					// Same store as the already-granted path in requestPermissionContact.
					Dict.setString("phoneContact", "contact", Utility.getContactList());
				} else {
					showNeedPermissionsTips("需要通訊錄權限，請在設置中打開相應的權限。");
				}
				break;
			case 0x01:
				// storage asked for in AppGameBase.onResume: the process ends once the user has answered
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
		}
	}

	/**
	 * The receiver is registered on the application context, so onDestroy unregisters it from the
	 * same context. The "file" data scheme is required because media mount broadcasts carry a file
	 * URI; without it the filter would not match them.
	 */
	protected void afterRequestPermission() {
		super.afterRequestPermission();
		mReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					SDTools.isSDCardExist();
				}
			}

		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addDataScheme("file");
		getApplicationContext().registerReceiver(mReceiver, iFilter);

		// Restores state only when the activity was recreated from a saved bundle.
		if (mSavedInstanceState != null)
			Utility.instance.onRestoreInstanceState(mSavedInstanceState);
	}

	/**
	 * If the contact permission is already granted, the list is stored at once; otherwise the same
	 * store happens after the grant in onRequestPermissionsResult.
	 */
	public void requestPermissionContact() {
		if (ContextCompat.checkSelfPermission(getInstance(),
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getInstance(),
					new String[]{Manifest.permission.READ_CONTACTS},
					MY_PERMISSIONS_REQUEST_CONTACT);
		}
		else {
			Dict.setString("phoneContact", "contact", Utility.getContactList());
		}
	}
}
