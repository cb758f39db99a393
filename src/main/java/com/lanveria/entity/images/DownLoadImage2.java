/*
 * A single shared instance queues JSON image requests and downloads them one after another on at
 * most one DownloadImageTask at a time. addData reports images already on disk right away. Any
 * other request is queued, and a task is started if none is draining the queue. The task polls
 * each message, downloads and saves the bitmap, and reports through sendImageName to the Lua
 * thread. mCurrentDownloadThreadId tracks the task state: -1 means idle, 0 means starting, and any
 * other value is the id set in onPreExecute.
 */
package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.LuaCallManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载图片的类
 * 
 */
public class DownLoadImage2 {
	public static final String TAG = DownLoadImage2.class.getSimpleName();

	private static DownLoadImage2 sInstance = null;

	private Queue<String> mDataQueue = null;
	private long mCurrentDownloadThreadId = -1;

	private String imageName = "";
	private String imageUrl;
	private String strImagPath;
	private DownloadImageTask mDownloadImageTask = null;

	private DownLoadImage2() {
		mDataQueue = new ConcurrentLinkedQueue<String>();
		strImagPath = AppGameBase.mActivity.getImagePath();
	}

	/**
	 * The first call builds the instance and reads the activity's image path, so
	 * AppGameBase.mActivity must already be set.
	 */
	public static DownLoadImage2 getInstance() {
		if (sInstance == null) {
			sInstance = new DownLoadImage2();
		}
		return sInstance;
	}

	public void addData(String message) {
		try {
			JSONObject obj = new JSONObject(message);
			String imgName = obj.getString("imgName");
			String imgUrl = obj.getString("imgUrl");

			// Already cached on disk: report it right away
			if (SDTools.isExist(AppGameBase.mActivity, strImagPath, imgName)) {
				sendImageName(imgUrl, imgName, true);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the AsyncTask class cannot be loaded, the method returns before queuing, so this
		// message is neither downloaded nor reported.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		mDataQueue.add(message);

		// -1 means no task is draining the queue. Setting 0 before execute makes later calls only
		// enqueue, and onPostExecute resets it to -1 or starts a task for what is still queued.
		if (mCurrentDownloadThreadId == -1) {
			mCurrentDownloadThreadId = 0;
			try {
				mDownloadImageTask = new DownloadImageTask();
				mDownloadImageTask.execute();
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}
		}
	}

	private class DownloadImageTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String message;
			// poll returns null once the queue is empty, which ends this run of the task.
			while ((message = mDataQueue.poll()) != null) {
				try {
					JSONObject obj = new JSONObject(message);
					imageName = obj.getString("imgName");
					imageUrl = obj.getString("imgUrl");
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}

				Bitmap bitmap = PHPPost.loadPic(imageUrl);
				// A null bitmap gives no report for that URL, and the loop moves on to the next
				// message.
				if (bitmap != null) {
					boolean saveSuccess = SDTools.saveBitmap(
							AppGameBase.mActivity, strImagPath, imageName,
							bitmap);
					bitmap.recycle();
					sendImageName(imageUrl, imageName, saveSuccess);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCurrentDownloadThreadId = -1;
			// a message added after the loop ended but before this reset found a task running
			if (!mDataQueue.isEmpty()) {
				mCurrentDownloadThreadId = 0;
				mDownloadImageTask = new DownloadImageTask();
				mDownloadImageTask.execute();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// This replaces the 0 set before execute with the id of the thread that called
			// execute. Any value other than -1 keeps addData from starting a second task.
			mCurrentDownloadThreadId = Thread.currentThread().getId();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Unlike the per-instance fields, url and name are captured at the time of the call. Later
	 * messages handled by the task therefore cannot change what this runnable reports.
	 */
	public void sendImageName(final String url, final String name,
			final boolean savesucess) {

		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				if (savesucess) {
					LuaCallManager.onImageDownloadComplete(url, name + ".png");
				} else {
					LuaCallManager.onImageDownloadComplete(url, null);
				}
			}
		});
	}
}
