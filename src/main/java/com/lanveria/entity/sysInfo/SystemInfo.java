/*
 * Holds static version fields and helpers that publish a device path and version data into Dict
 * tables, open an update link and set file permissions.
 */
package com.lanveria.entity.sysInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.fb.AppGame;
import com.lanveria.lordland.fb.AppGameBase;

import java.io.File;

public class SystemInfo {
    public static int versionCode = 0;
    public static String versionName = "";
    
    private static final String DICT_NAME = "TerminalInfoTable";
    private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";
    
    /**
     * Runs chmod as a separate process without waiting for it to finish. Any failure is ignored,
     * so callers can't tell whether the mode changed.
     */
    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {
        }
    }
    
    private static String internalUpdatePath = null;
    /**
     * On first use, creates the private apkUpdate directory, makes it readable and searchable by
     * all users (755), and caches its path with a trailing separator so callers can append file
     * names. Later calls return the cached path and don't use context.
     */
    public static String getInternalUpdatePath(Context context) {
    	if(TextUtils.isEmpty(internalUpdatePath)) {
    		File dir = context.getDir("apkUpdate", Context.MODE_PRIVATE);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		chmod("755", dir.getAbsolutePath());
    		internalUpdatePath = dir.getAbsolutePath();
    		if(!(internalUpdatePath.endsWith(File.separator))) {
    			internalUpdatePath = internalUpdatePath + File.separator;
    		}
    	}
    	return internalUpdatePath;
    }
    
    public static void getInternalUpdatePathForLua(Context context) {
    	Dict.setString(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, getInternalUpdatePath(context));
    }
    
    
    public SystemInfo(){
    }
    
    public void setVersion(){
        Dict.setString("Version_sync", "versionCode", ""+AppGame.versionCode);
        Dict.setString("Version_sync", "versionName", AppGame.versionName);
    }
    
    public void updateVersion(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppGameBase.mActivity.startActivity(intent);
        // Finishes the activity right after handing the URL to whatever app handles it.
        AppGameBase.mActivity.finish();
    }
}
