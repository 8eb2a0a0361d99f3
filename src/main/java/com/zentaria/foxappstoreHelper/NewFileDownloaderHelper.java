/*
 * Downloads one file over HTTP into a file under DownLoadManager.getEduDownPath() and reports
 * progress for one app id through a Handler. The constructor asks the server for the content
 * length and preallocates the file. download sends the total size, starts a DownloadThread, then
 * polls once a second until the download is paused or finished. Each poll sends the last length
 * stored through append and calls the listener; at the end it sends the finish message and calls
 * the listener with -1. download blocks its caller. setPause sets a flag and pauses the thread;
 * setResume clears the flag and runs download again.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewFileDownloaderHelper {
	private int downloadLength = 0;
	private String urlStr;
	private Handler handler;
	private Context context;
	private int fileLength;
	private File saveFile;
	private Boolean isFinished = false;
	private volatile Boolean isPause = false;
	private int appId;
	private RandomAccessFile accessFile;
	private DownloadThread loadThreads;
	public static final int UPDATE_PROGRESSBAR_TOTALSIZE = 0;
	public static final int UPDATE_PROGRESSBAR_SHOW = 1;
	public static final int UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	
	public NewFileDownloaderHelper(String urlStr, Handler handler,
			Context context, int id) {
		// The stored URL is decoded, but this constructor connects with the raw argument.
		this.urlStr = Uri.decode(urlStr);
		this.handler = handler;
		this.context = context;
		this.appId = id;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			// On any other status, fileLength stays 0 and saveFile stays null; exceptions here are
			// printed and swallowed.
			if (conn.getResponseCode() == 200) {
				this.fileLength = conn.getContentLength();
				// The file name is the text after the last '/' of the raw URL, so "…/my%20app.apk"
				// is saved as "my%20app.apk".
				String tmpFile = urlStr.substring(urlStr
						.lastIndexOf('/') + 1);
				this.saveFile = new File(DownLoadManager.getEduDownPath(),
						tmpFile);
				this.accessFile = new RandomAccessFile(saveFile, "rws");
				// Sets the file to its full size before any bytes arrive; a length of -1 from
				// getContentLength makes setLength throw, and the catch below takes it.
				this.accessFile.setLength(this.fileLength);
				this.accessFile.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 申明同步，用于更新已下载的数据
	protected synchronized void append(int size) 
	{
		// Replaces the stored length with the value given instead of adding to it; the polling
		// loop reads it once a second.
		this.downloadLength = size;

	}

	/**
	 * 根据监听器不断地取得下载数据
	 */
	public void download(final CompleteListener listener) throws Exception
	{
		urlStr = Uri.decode(urlStr);
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		Log.i("tag01", "-----------NewFileDownloaderHelper---download" + urlStr);
		if (conn.getResponseCode() == 200) 
		{
			// The total-size message is sent before the thread starts, so the receiver knows the
			// length before any progress arrives.
			Message msg = Message.obtain();
			msg.what = UPDATE_PROGRESSBAR_TOTALSIZE;
			msg.getData().putInt("filelength", this.fileLength);
			msg.getData().putInt("id", this.appId);
			this.handler.sendMessage(msg);

			this.loadThreads = new DownloadThread(context, this, urlStr,
					this.saveFile, this.fileLength, this.appId);
			loadThreads.start();

			// isPause is volatile, so a setPause call from another thread is seen. If the pause
			// comes during the sleep, one more progress message with isPause true is sent before
			// the loop ends.
			while (!isPause && !isFinished) {
				isFinished = false;
				Thread.sleep(1000);

				// Completion is decided only by the DownloadThread's own isFinished flag.
				if (this.loadThreads != null && this.loadThreads.isFinished()) {
					isFinished = true;
				}

				if (!isFinished) {
					Message msg1 = Message.obtain();
					msg1.what = UPDATE_PROGRESSBAR_SHOW;
					msg1.getData().putInt("currentlength", this.downloadLength);
					msg1.getData().putInt("id", this.appId);
					msg1.getData().putBoolean("isPause", this.isPause);
					msg1.getData().putBoolean("isFinished", this.isFinished);
					this.handler.sendMessage(msg1);
					listener.isComplete(this.downloadLength);
				} 
				else {
					Message msg2 = Message.obtain();
					msg2.what = UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD;
					msg2.getData().putInt("id", this.appId);
					msg2.getData().putBoolean("isFinished", this.isFinished);
					msg2.getData().putString("urlstr",saveFile.getName());// 保存的文件名(地址中未解码的名称)
					this.handler.sendMessage(msg2);

					break;
				}
			}

			// A size of -1 tells the listener the download has finished.
			if (isFinished && listener != null) {
				listener.isComplete(-1);
			}
		}
	}

	/**
	 * The polling loop sees the flag only after its current one-second sleep ends.
	 */
	public void setPause() {
		this.isPause = true;

		if (loadThreads != null && !loadThreads.isFinished()) 
		{

			loadThreads.setPause();
			Log.i("tag01",
					"-----------NewFileDownloaderHelper---download暂停暂停");
		}

	}

	/**
	 * Resets the reported length to 0 and runs download again, which starts a new DownloadThread
	 * and blocks until a pause or completion.
	 */
	public void setResume(final CompleteListener listener) throws Exception 
	{

		this.isPause = false;
		downloadLength = 0;
		download(new CompleteListener() {
			@Override
			public void isComplete(int size) {

				listener.isComplete(size);

			}

		});

	}

	public Boolean isFinished() {
		return this.isFinished;

	}

	/**
	 * Called with the current downloaded length on each poll, and with -1 once the download has
	 * finished.
	 */
	public interface CompleteListener {
		public void isComplete(int size);
	}

}
