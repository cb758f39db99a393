/*
 * Downloads a zip archive over HTTP into a temporary file on a background thread, then unpacks it
 * into the game's image folder. setDownInfo must be called before execute, because downLoad reads
 * uri and tempPath and doInBackground reads folderPath. doInBackground resets the retry count and
 * the done flag, then runs downLoad. It unpacks only when downLoad has set isDownloadDone.
 */
package com.lanveria.entity.resdown;

import android.os.AsyncTask;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResDownTask extends AsyncTask<Integer, Integer, Integer>{

	private HttpURLConnection conn = null;

	private int offset;
	private String tempPath = null;
	private String uri = null;

	InputStream is;
	private static final int RECON = 5;
	/**
	 * Counts attempts after the first; with RECON at 5 there are at most six attempts in all.
	 */
	private int recon = 0;

	private String folderPath;

	private boolean isDownloadDone = false;

	/**
	 * 从uri下载文件并写入tempPath
	 * 出现IO异常时最多重试RECON次
	 */
	private void downLoad(){

		File file = null;
		RandomAccessFile fos = null;
		try{
			// Each attempt starts from 0, so the Range header asks for the whole file and
			// setLength(0) drops any bytes an earlier attempt left in the file.
			offset = 0;
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setRequestProperty("Range", "bytes=" + offset + "-");
			conn.setDoInput(true);
			// get contentSize
			int contentSize = conn.getContentLength();
			conn.connect();

			is = conn.getInputStream();		//阻塞，等待服务器分配数据

			// download
			file = new File(tempPath);
			if(!file.exists())
				file.createNewFile();

			fos = new RandomAccessFile(file, "rw");
			fos.seek(offset);
			fos.setLength(offset);

			byte[] buf = new byte[1024];
			int len = -1;
			int percent = 0;
			while (-1 != (len = is.read(buf, 0, buf.length))) {
				fos.write(buf, 0, len);

				offset += len;		//记录当前文件写入的位置

				// with no length given (-1, chunked) or 0, the end of the data ends the download
				percent = contentSize > 0 ? (int) (offset * 100L / contentSize) : 100;

				publishProgress(percent);
			}

			// The download counts as done only when the last chunk reaches the reported length.
			// For example, 2048 bytes reported with 1024-byte reads gives 50, then 100. A stream
			// that closes early, or sends no bytes, leaves the flag false and nothing is unpacked.
			if(100 <= percent) {
				isDownloadDone = true;
			}

			fos.close();
		}catch(IOException e){
			e.printStackTrace();
			Log.i("LANVERIA", "reconnect...");
			// Retries by calling itself, and a failing retry can retry again until recon passes
			// RECON.
			if (recon++ < RECON){
				downLoad();
			}
		} finally {
			conn.disconnect();
			try {
				if(is!= null)
					is.close();
				if(fos != null)
					fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    offset = 0;
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		recon = 0;
		isDownloadDone = false;
		downLoad();

		if(isDownloadDone) {
			ZipUtil.Unzip(tempPath, AppGameBase.mActivity.getImagePath());
			SDTools.isFolderEmpty(folderPath);
			SDTools.deleteFile(tempPath);
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public void setDownInfo(String strurl, String filepath, String zipPath){
		uri = strurl;
		tempPath = filepath;
		this.folderPath = zipPath;
	}
}
