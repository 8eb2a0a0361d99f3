/*
 * Downloads one file into local storage through a single HTTP range request, resuming from the
 * byte count stored in the database under its id. run() reads or creates that record and seeks the
 * file to the saved offset. It then copies the stream, reporting each new total to the
 * NewFileDownloaderHelper through append(). A pause from setPause() or a failure saves the count
 * back to the database, and a complete download deletes the record.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread
{
	private Context context;// 上下文对象
	private DatabaseUtil databaseUtil;

	private Boolean isFinished = false;// 整个文件是否下载完成
	/**
	 * Volatile because setPause() is called from another thread while run() loops; the flag is
	 * checked before each read.
	 */
	private volatile Boolean isPause = false;// 停止文件下载
	private int downloadLength = 0;// 已经下载文件的长度
	private String urlStr;// 文件网络地址
	private int startPosition;// 文件开始位置
	private int endPosition;// 文件结束位置
	private RandomAccessFile accessFile;// 随机存取对象
	private File saveFile;// 文件对象
	private int threadId;// 线程id
	private final int BUFF_SIZE = 8192;// 缓冲区大小
	private NewFileDownloaderHelper fileDownloader;
	private long startTime, usedTime = 0;

	public DownloadThread(Context context, NewFileDownloaderHelper fileDownloader, String urlStr, File saveFile,
			int endPosition, int downloadId)
	{
		this.context = context;
		this.fileDownloader = fileDownloader;// 上级对象
		this.urlStr = urlStr;// 文件地址
		this.saveFile = saveFile;// 文件路径
		this.threadId = downloadId;// 线程id
		// The start is always recomputed from the stored count in run(), so 0 here is only an
		// initial value.
		this.startPosition = 0;
		this.endPosition = endPosition;// 文件结束位置
	}

	public DownloadThread(String urlStr)
	{
		this.urlStr = urlStr;
	}
	@Override
	public void run()
	{
		try
		{
			databaseUtil = new DatabaseUtil(context);// 数据库对象
			ItemRecord record = databaseUtil.query(threadId);
			// 父对象记录该线程
			if (record != null) // 该线程有下载操作
			{
				downloadLength = record.getDownloadLength();// 更新已经下载长度
				fileDownloader.append(downloadLength);// 通知父对象该线程已经下载了多少
			} else
			// 没有下载记录
			{
				databaseUtil.insert(urlStr, threadId, downloadLength, 0);
			}

			// A stored count equal to the end position means nothing is left, so no connection is
			// made.
			if (downloadLength == endPosition)// --------------------已经下载完成退出
			{
				isFinished = true;
			}

			fileDownloader.append(downloadLength);// 通知父对象该线程已经下载了多少
			Log.d("EduAppStore", threadId + "该软件已下载" + downloadLength);

			// 本地访问文件
			accessFile = new RandomAccessFile(saveFile, "rwd");

			if (!isFinished)// 未下载完成
			{
				startPosition = downloadLength;// 当前下载长度
				Log.d("EduAppStore", "----该软件大小----" + endPosition);
				accessFile.seek(startPosition);// 文件指针定位当前下载到多少
				URL url = new URL(urlStr);// 文件网络路径
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 网络连接对象
				conn.setConnectTimeout(3 * 1000);// 连接超时时间
				conn.setRequestMethod("GET");// 下载方式设置
				// Range 为HTTP协议的范围 定位到那个字节
				conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
				// Only a 206 partial reply is read; any other status skips the copy, the file is
				// closed and the record stays as it was.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
				{
					InputStream inStream = conn.getInputStream();// 获取输入流
					byte[] buffer = new byte[BUFF_SIZE];// 定义缓存变量

					int len = 0;// 单次写入缓存文件的大小

					startTime = System.currentTimeMillis();// 获取系统时间
					while (!isFinished)// 文件未下载完成
					{
						// Pausing saves the count so that the next run resumes at that offset,
						// then returns without notifying the helper further.
						if (isPause)
						// 如果是暂停下载
						{
							Log.d("EduAppStore", "---用户暂停下载文件下载进度----");
							databaseUtil.update(urlStr, threadId, downloadLength);
							inStream.close();
							accessFile.close();
							return;
						}
						if ((len = inStream.read(buffer)) != -1)
						{
							accessFile.write(buffer, 0, len);// 将缓存写入文件
							// The count is clamped to endPosition: with endPosition 1000, a count
							// of 900 and a 200-byte read, it becomes 1000 and the loop ends.
							if ((downloadLength + len) > endPosition)
							{
								downloadLength = endPosition;
								isFinished = true;
							} else
								downloadLength = downloadLength + len;
							fileDownloader.append(downloadLength);// 通知父对象该线程已经下载了多少，父对象在记录该信息
						}

						else
						{
							break;
						}
					}
					inStream.close();
					usedTime = System.currentTimeMillis();

					// Reaching endPosition exactly is the only success; the record is then
					// deleted, so a later run starts from zero.
					if (downloadLength == endPosition)
					{
						isFinished = true;
						Log.d("EduAppStore", "---文件已下载成功----");
						databaseUtil.delete(urlStr, threadId);// 下载完成之后 删除下载信息
					} else
					{
						throw new IOException("连接在下载完成前断开");// 与读写出错一样处理
					}
					Log.d("EduAppStore", "下载时长---" + (usedTime - startTime) / 1000 + "s");
				}

			}
			accessFile.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			// 出错时保存进度并暂停，界面显示继续，可从已下载处继续
			databaseUtil.update(urlStr, threadId, downloadLength);
			fileDownloader.setPause();
		}
	}

	// 判断指定线程是否完成下载
	public Boolean isFinished()
	{
		return isFinished;
	}

	// 设置暂停操作
	public void setPause()
	{
		isPause = true;
	}
}
