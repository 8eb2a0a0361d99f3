/*
 * Downloads one file over HTTP into a local file that is sized in advance, resuming from the byte
 * count stored for its threadId. The constructor requests the URL once to learn the content
 * length, and then creates the target file under DownLoadManager.getEduDownPath() at that length.
 * down() reads the saved progress from DatabaseUtil, requests only the remaining byte range,
 * writes from that offset and reports each step through DownProgressListener. setPause sets a
 * volatile flag that the read loop checks before every buffer, so a pause takes effect after the
 * current read. Call the constructor first and down() after it; saveFile is set only when the
 * constructor's request answered 200.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * FileDownHelper  文件下载工具类
 *
 */
public class FileDownHelper {
	private Context context;
	private File saveFile;
	private DatabaseUtil databaseUtil;
	private String urlStr;
	private RandomAccessFile accessFile;
	private int downloadLength = 0;
	private Boolean isFinished = false;
	/**
	 * Volatile so that setPause or setResume called on another thread is seen by the read loop in
	 * down().
	 */
	private volatile Boolean isPause = false;
	private final int BUFF_SIZE = 8192;
	private int threadId;
	// 文件长度
	private int fileLength;
	private long startTime;
	private long usedTime = 0;

	public FileDownHelper(String urlStr, Context context, int threadId) {
		this.urlStr = Uri.decode(urlStr);
		this.context = context;
		this.threadId = threadId;
		try {
			URL url = new URL(this.urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				this.fileLength = conn.getContentLength();
				// Uses the undecoded argument, not this.urlStr; for example, ".../apps/a.apk"
				// gives "a.apk".
				String tmpFile = urlStr.substring(urlStr.lastIndexOf('/') + 1);
				this.saveFile = new File(DownLoadManager.getEduDownPath(),
						tmpFile);
				this.accessFile = new RandomAccessFile(this.saveFile, "rws");
				//在指定位置处设置文件的长度
				this.accessFile.setLength(this.fileLength);
				this.accessFile.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setPause() {
		isPause = true;
	}

	public void setResume() {
		isPause = false;
	}

	public void down(DownProgressListener downProcessListener) {

		try {
			this.urlStr = Uri.decode(this.urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setAllowUserInteraction(true);
			// 先取已下载的长度，再从那里请求并写入
			this.databaseUtil = new DatabaseUtil(context);
			// A null record means no saved progress for this threadId, so downloadLength keeps its
			// current value, which is 0 on a new instance.
			ItemRecord record = databaseUtil.query(threadId);
			if (null != record)
			{
				this.downloadLength = record.getDownloadLength();
			}
			//设置下载起点和终点.
			conn.setRequestProperty("Range", "bytes=" + downloadLength + "-"
					+ this.fileLength);
			// Only a 206 partial response is processed; any other status leaves the method without
			// writing.
			if (conn.getResponseCode() == 206) {
				if (null == record)
				{
					databaseUtil.insert(urlStr, threadId, downloadLength, 0);
				}
				if(downloadLength == fileLength){isFinished = true;}
				//访问本地文件          
				this.accessFile = new RandomAccessFile(this.saveFile, "rwd");
				this.accessFile.seek(downloadLength);
				downProcessListener.fileLength(threadId, this.fileLength);
				downProcessListener.downLength(threadId, this.downloadLength,
						isPause, isFinished);
				InputStream in = conn.getInputStream();
				//设置缓存
				byte[] buffer = new byte[BUFF_SIZE];
				this.startTime = System.currentTimeMillis();
				int readLength = -1;
				//开始下载
				while (!isFinished && !isPause && (readLength = in.read(buffer)) != -1) {
					this.accessFile.write(buffer, 0, readLength);
					// Caps progress at fileLength; for example, 9000 + 2000 > 10000 sets 10000 and
					// ends the loop.
					if((downloadLength+readLength)>fileLength)
					{
						downloadLength = fileLength;
						isFinished = true;
					}
					else
					{
						downloadLength = downloadLength + readLength;
					}
					downProcessListener.downLength(threadId, downloadLength, isPause,
							isFinished);
				}
				// Success is reported only when the full length is reached, so a paused download
				// ends without this callback.
				if (downloadLength == fileLength) {
					downProcessListener.isDownSucc(threadId, true,this.urlStr);
				}
				this.usedTime = System.currentTimeMillis();
				Log.d("EduAppStore", "下载时长---"+(this.usedTime - this.startTime) / 1000+"s");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public interface DownProgressListener {
		public void fileLength(int threadId, int fileLength);

		public void downLength(int threadId, int downLength, boolean isPause,
				boolean isFinished);
		
		public void isDownSucc(int threadId, boolean isDownSucc,String url);
	}
}
