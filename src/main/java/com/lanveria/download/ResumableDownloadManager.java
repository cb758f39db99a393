/*
 * Keeps one Task per URL and runs each download on that task's single-thread worker, writing bytes
 * to <download dir>/<name>.part and, when the stream ends, renaming it to <download dir>/<name
 * without extension>/<name>. Public calls set the task's status and either queue a new Run (launch
 * from zero, resume from the part file's length) or flag the current Run as paused, which the
 * worker notices at its next read. Every listener callback is posted to the main looper. Status
 * and progress queries read the task's volatile fields, which the worker updates as it copies.
 */
package com.lanveria.download;

import android.os.Handler;
import android.os.Looper;

import com.lanveria.engine.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP downloads that can be paused and resumed: the bytes received so far stay in a ".part" file
 * in the download folder, and resuming asks for the rest with a Range request. A finished
 * download is moved into a folder of its own (named after the file, without its extension) in
 * the download folder. Listeners are called on the main looper.
 */
public class ResumableDownloadManager {

	/**
	 * Download events. Two sets of callbacks name the same events; the manager calls both, so a
	 * listener overrides the set it uses.
	 */
	public static class DownloadEventListener {
		/**
		 * fileSize is -1 when the reply has no Content-Length; canResume is true for a 206 reply
		 * or one that sends "Accept-Ranges: bytes".
		 */
		public void onDownloadStart(String url, long fileSize, boolean canResume) {
		}

		public void onDownloadProccess(String url, long downloadedSize, long totalSize) {
		}

		public void onDownloadSuccess(String url) {
		}

		public void onDownloadException(String url, DownloadException e) {
		}

		public void onDownloadTaskNotExist(String url) {
		}

		public void onStart(String url) {
		}

		public void onProgressUpdate(String url, int progress) {
		}

		public void onFinish(String url, String savePath) {
		}

		/**
		 * errorCode is the HTTP status, ERROR_IO or ERROR_TASK_NOT_EXIST.
		 */
		public void onError(String url, int errorCode) {
		}

		/**
		 * Also heard by a run's listener when launchNewDownloadTask replaces that run.
		 */
		public void onPause(String url) {
		}
	}

	/** queryDownloadStatus values. */
	private static final int STATUS_NOT_EXIST = 0;
	private static final int STATUS_DOWNLOADING = 1;
	private static final int STATUS_PAUSED = 2;
	private static final int STATUS_FINISHED = 3;
	private static final int STATUS_FAILED = 4;
	/** onError codes besides the HTTP status. */
	private static final int ERROR_IO = -1;
	private static final int ERROR_TASK_NOT_EXIST = -2;

	private static ResumableDownloadManager sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by the exact URL string; a finished or failed task stays here until deleteDownloadTask
	 * removes it.
	 */
	private final HashMap<String, Task> mTasks = new HashMap<String, Task>();

	/** One download; its runs (launch, resumes) take turns on its own worker thread. */
	private static class Task {
		final String url;
		/**
		 * Zero core threads and one maximum thread over an unbounded queue make runs execute one
		 * after another, so a relaunch deletes the part file only after the stopped run has
		 * returned.
		 */
		final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		volatile int status = STATUS_DOWNLOADING;
		volatile long downloaded;
		volatile long total = -1;
		/**
		 * The latest run; start replaces it before queueing, so a stop that follows at once still
		 * reaches the new run, and an older run keeps its own listener.
		 */
		volatile Run run;

		Task(String url) {
			this.url = url;
		}
	}

	private static class Run {
		final DownloadEventListener listener;
		/**
		 * Set from the caller's thread; the worker reads it before connecting, after each read and
		 * after the stream closes.
		 */
		volatile boolean paused;

		Run(DownloadEventListener listener) {
			this.listener = listener;
		}
	}

	public static synchronized ResumableDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResumableDownloadManager();
		}
		return sInstance;
	}

	public void launchNewDownloadTask(String url, DownloadEventListener listener) {
		// An existing task, even a finished one, is stopped and started over from zero.
		Task task = mTasks.get(url);
		if (task == null) {
			task = new Task(url);
			mTasks.put(url, task);
		} else {
			stop(task);
		}
		start(task, listener, true);
	}

	public void pauseDownloadTask(String url) {
		Task task = mTasks.get(url);
		// Paused, failed or finished tasks keep their status.
		if (task != null && task.status == STATUS_DOWNLOADING) {
			task.status = STATUS_PAUSED;
			stop(task);
		}
	}

	public void resumeDownloadTask(final String url, final DownloadEventListener listener) {
		Task task = mTasks.get(url);
		if (task == null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadTaskNotExist(url);
					listener.onError(url, ERROR_TASK_NOT_EXIST);
				}
			});
		} else if (task.status == STATUS_PAUSED || task.status == STATUS_FAILED) {
			// Continues from the part file's current length.
			start(task, listener, false);
		}
	}

	public int queryDownloadStatus(String url) {
		Task task = mTasks.get(url);
		return task == null ? STATUS_NOT_EXIST : task.status;
	}

	public int queryDownloadProgress(String url) {
		Task task = mTasks.get(url);
		return task == null ? 0 : percent(task);
	}

	public boolean deleteDownloadTask(String url) {
		// Removed first, so queries report STATUS_NOT_EXIST at once while a running run may still
		// write until it sees the flag.
		Task task = mTasks.remove(url);
		if (task == null) {
			return false;
		}
		stop(task);
		partFile(url).delete();
		File folder = folder(url);
		// listFiles is null when the folder is missing; only entries directly inside are deleted,
		// so a subfolder keeps the folder in place.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		folder.delete();
		return true;
	}

	public String getDownloadDir() {
		File dir = new File(AppActivity.getInstance().getFilesDir(), "download");
		// Created on every call, so paths built on it always have an existing parent.
		dir.mkdirs();
		return dir.getPath();
	}

	private void start(final Task task, DownloadEventListener listener, final boolean fromStart) {
		final Run run = new Run(listener);
		task.run = run;
		task.status = STATUS_DOWNLOADING;
		task.worker.execute(new Runnable() {
			@Override
			public void run() {
				download(task, run, fromStart);
			}
		});
	}

	/** Ends the task's current run at its next read: it keeps the bytes it has and reports the pause. */
	private void stop(Task task) {
		task.run.paused = true;
	}

	private void download(final Task task, final Run run, boolean fromStart) {
		final String url = task.url;
		final DownloadEventListener l = run.listener;
		File part = partFile(url);
		// Launch discards earlier bytes; resume keeps them.
		if (fromStart) {
			part.delete();
		}
		try {
			// A run stopped while still queued ends here without connecting and reports onPause.
			if (run.paused) {
				throw new IOException("paused");
			}
			long offset = part.length();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// For example, 1000 bytes on disk asks for "bytes=1000-".
				if (offset > 0) {
					connection.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new DownloadException("HTTP " + code + " " + url, code);
				}
				// A 200 answer to a Range request carries the whole file, so the part is rewritten
				// (append is false) and counting restarts at 0.
				boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
				final boolean canResume = resumed || "bytes".equals(connection.getHeaderField("Accept-Ranges"));
				String length = connection.getHeaderField("Content-Length");
				task.downloaded = resumed ? offset : 0;
				// Content-Length counts only this reply: 1000 bytes on disk plus 3000 sent gives
				// 4000.
				task.total = length == null ? -1 : task.downloaded + Long.parseLong(length);
				final long total = task.total;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onDownloadStart(url, total, canResume);
						l.onStart(url);
					}
				});
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part, resumed);
				try {
					byte[] buffer = new byte[8192];
					int lastPercent = -1;
					int n;
					// Tested after each read, so a pause drops at most the buffer just read; the
					// part file keeps every byte written before it.
					while ((n = in.read(buffer)) != -1 && !run.paused) {
						out.write(buffer, 0, n);
						task.downloaded += n;
						final long downloaded = task.downloaded;
						final int percent = percent(task);
						// Posts only when the whole percent changes; with an unknown total percent
						// stays 0, so it posts once.
						if (percent != lastPercent) {
							lastPercent = percent;
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									l.onDownloadProccess(url, downloaded, total);
									l.onProgressUpdate(url, percent);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			// A pause that came during the last read still counts, and the part file is not moved.
			if (run.paused) {
				throw new IOException("paused");
			}
			File folder = folder(url);
			folder.mkdirs();
			// Strips the 5 characters of ".part": game.zip.part becomes game.zip inside folder
			// game.
			final File saved = new File(folder, part.getName().substring(0, part.getName().length() - 5));
			// Clears a file left by an earlier download so it does not block the rename.
			saved.delete();
			part.renameTo(saved);
			// Makes percent report 100.
			task.total = task.downloaded;
			task.status = STATUS_FINISHED;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					l.onDownloadSuccess(url);
					l.onFinish(url, saved.getPath());
				}
			});
		} catch (IOException e) {
			// Any IOException of a paused run is reported as a pause; otherwise it fails with
			// ERROR_IO and the exception text.
			if (run.paused) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onPause(url);
					}
				});
			} else {
				fail(task, l, new DownloadException(e.toString(), ERROR_IO));
			}
		} catch (DownloadException e) {
			// A status other than 200 or 206 fails with that status as the code.
			fail(task, l, e);
		}
	}

	private void fail(Task task, final DownloadEventListener l, final DownloadException e) {
		final String url = task.url;
		task.status = STATUS_FAILED;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onDownloadException(url, e);
				l.onError(url, e.getErrorCode());
			}
		});
	}

	private static int percent(Task task) {
		// 512 of 2048 bytes gives 25; an unknown or zero total gives 0.
		return task.total > 0 ? (int) (task.downloaded * 100 / task.total) : 0;
	}

	private static String fileName(String url) {
		String path = url.replaceAll("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private File partFile(String url) {
		return new File(getDownloadDir(), fileName(url) + ".part");
	}

	private File folder(String url) {
		String name = fileName(url);
		int dot = name.lastIndexOf('.');
		// A name without a dot, or whose only dot is first (".cache"), is used whole.
		return new File(getDownloadDir(), dot > 0 ? name.substring(0, dot) : name);
	}
}
