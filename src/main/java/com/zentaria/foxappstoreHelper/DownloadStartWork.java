/*
 * Keeps one shared download coordinator that starts each app download on a background pool, tracks
 * its state per id and passes progress on to registered UI handlers. AddOneDownloadTask records
 * the item in the static downData list and runs a NewFileDownloaderHelper that reports back
 * through downloadUpdateHandler. That handler stores file length and percent progress, saves the
 * item to disk and forwards messages to every handler in uiUpdateHandlerMap. Pause and resume come
 * either as direct calls or as messages sent to getHandler(), and all of them read the per-id
 * state in downItemList: START_LOAD on add, 0 while running, 1 when paused, 3 while resuming, 5
 * when finished.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("UseSparseArrays")
public class DownloadStartWork
{
	/**
	 * Suspend acts only on state 0 and SetContinue only on state 1, so every transition has to
	 * pass through these values.
	 */
	public Map<Integer, Integer> downItemList = new HashMap<Integer, Integer>();// 下载列表信息
	/**
	 * Holds the helper for each running or paused download; an entry is added when the task's
	 * runnable starts and removed on finish, so pause and resume ignore ids not present here.
	 */
	public Map<Integer, NewFileDownloaderHelper> downItemThreadList = new HashMap<Integer, NewFileDownloaderHelper>();// 下载列表的线程信息
	/**
	 * UI handlers that receive progress and finish messages; their handleMessage is called
	 * directly, so they run synchronously on the thread that dispatches downloadUpdateHandler.
	 */
	public List<Handler> uiUpdateHandlerMap = new ArrayList<Handler>();
	/**
	 * Total size per id, stored from the TOTALSIZE message; the progress case divides by it.
	 */
	public Map<Integer, Integer> filelength = new HashMap<Integer, Integer>();
	/**
	 * Last percent (0 to 100) reported for each id.
	 */
	public Map<Integer, Integer> downloadingItemprogress = new HashMap<Integer, Integer>();
	/**
	 * Static, so every caller shares the list of unfinished download items; each map must carry an
	 * "id" value, and finished items are removed from it.
	 */
	public static List<Map<String, Object>> downData = new ArrayList<Map<String, Object>>();

	public static List<Map<String, Object>> downDataFinish = new ArrayList<Map<String, Object>>();
	private int id;
	private String urlString;
	private Context context;
	private Map<String, Object> downDataItemMap;
	private int position;

	/**
	 * Message codes understood by downloadUpdateHandler; the public ones (4 to 7) let other code
	 * ask for pause or resume through getHandler().
	 */
	private static final int UPDATE_PROGRESSBAR_TOTALSIZE = 0;
	private static final int UPDATE_PROGRESSBAR_SHOW = 1;
	private static final int UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	private static final int START_LOAD = 3;
	public static final int LOADING_STOP = 4;
	public static final int STOPING_LOAD = 5;
	public static final int LOADING_STOP_ALL = 6;
	public static final int STOPING_LOAD_ALL = 7;

	/**
	 * Created once in getInstance with two core and two maximum threads over the fair 100-slot
	 * queue below.
	 */
	public static ThreadPoolExecutor threadPool;
	private static ArrayBlockingQueue<Runnable> arrayBlockingQueue = new ArrayBlockingQueue<Runnable>(100, true);

	private ExecutorService pool = Executors.newFixedThreadPool(2);
	private ExecutorService poolService = Executors.newCachedThreadPool();

	private DownloadStartWork()
	{

	}

	public Handler getHandler()
	{
		return downloadUpdateHandler;
	}

	private static DownloadStartWork instance = null;

	/**
	 * Lazily creates the single instance and its thread pool on the first call; later calls return
	 * the same object, so all the per-id maps are shared by every caller.
	 */
	public static DownloadStartWork getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadStartWork();
			threadPool = new ThreadPoolExecutor(2, 2, 1000, TimeUnit.HOURS, arrayBlockingQueue);
		}
		return instance;
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadUpdateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Reads the id from the data bundle; a message without one yields 0, and the pause and
			// resume cases take their id from msg.obj instead.
			int id = msg.getData().getInt("id");
			Message message = new Message();
			switch (msg.what)
			{
				case UPDATE_PROGRESSBAR_TOTALSIZE:
					filelength.put(id, msg.getData().getInt("filelength"));
					break;
				case UPDATE_PROGRESSBAR_SHOW:
					downItemList.put(id, 0);// 讲当前线程置为为继续状态
					// Percent is currentlength divided by the stored total: 2500 of 10000 bytes
					// gives 0.25, stored and sent as 25. This relies on the TOTALSIZE message for
					// this id having arrived first.
					float currProcessfloat = Float.parseFloat(msg.getData().getInt("currentlength") + "")
							/ Float.parseFloat("" + String.valueOf(filelength.get(id)));
					int currProcess = (int) (currProcessfloat * 100);
					boolean isPause = msg.getData().getBoolean("isPause");
					downloadingItemprogress.put(id, currProcess);
					message.what = UPDATE_PROGRESSBAR_SHOW;
					message.getData().putInt("currProcess", currProcess);
					message.getData().putInt("id", id);
					message.getData().putBoolean("isPause", isPause);
					// A progress message flagged as paused moves the state to 1, so SetContinue
					// will accept this id.
					if (isPause)
					{
						downItemList.put(id, 1);// 讲当前线程置为停止状态
					}
					// A fresh message carries the percent to the UI handlers instead of the raw
					// byte counts.
					for (int i = 0; i < uiUpdateHandlerMap.size(); i++)
					{
						uiUpdateHandlerMap.get(i).handleMessage(message);
					}
					// Every item holding the id as a key is saved to DowningInfo.dat on each
					// progress step.
					for (Map<String, Object> tmpMap : downData)
					{
						if (tmpMap.containsKey(id + ""))
						{
							DownLoadManager.saveListData(context, tmpMap, DownLoadManager.getEduAppStorePath()
									+ "/DowningInfo.dat");
						}
					}

					break;
				case UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD:
					// On finish the state becomes 5 and the helper is dropped, so later pause or
					// resume calls for this id do nothing.
					downItemList.put(id, 5);
					downItemThreadList.remove(id);
					for (int j = 0; j < downData.size(); j++)
					{
						// The finished item is appended to DownPackageInfo.dat and its package
						// name is marked "false" in the info.state map, which is created empty
						// when none is stored. The item then leaves downData.
						if (Integer.parseInt(downData.get(j).get("id").toString()) == id)
						{
							DownLoadManager.saveListData(context, downData.get(j), DownLoadManager.getEduAppStorePath()
									+ "/DownPackageInfo.dat");
							Map<String, Object> stateMap = (Map<String, Object>) DownLoadManager.getData(context,
									DownLoadManager.getEduAppStorePath() + "/info.state");
							if (stateMap == null)
								stateMap = new HashMap<String, Object>();
							stateMap.put((String) downData.get(j).get("packageName"), "false");
							DownLoadManager.saveData(stateMap, DownLoadManager.getEduAppStorePath() + "/info.state");
							downData.remove(j);
						}
					}
					// Finish is forwarded as the original message, so the UI handlers keep its
					// data bundle.
					for (int i = 0; i < uiUpdateHandlerMap.size(); i++)
					{
						uiUpdateHandlerMap.get(i).handleMessage(msg);
					}
					break;
				case LOADING_STOP:
					// msg.obj must be a map whose "id" value parses as an int.
					Map<String, Object> tempPauseMap = (Map<String, Object>) msg.obj;
					Suspend(Integer.parseInt(tempPauseMap.get("id").toString()));
					break;
				case STOPING_LOAD:
					Map<String, Object> tempContinueMap = (Map<String, Object>) msg.obj;
					SetContinue(Integer.parseInt(tempContinueMap.get("id").toString()));
					break;
				case LOADING_STOP_ALL:
					SuspendAll();
					break;
				case STOPING_LOAD_ALL:
					SetContinueAll();
					break;
				default:
					break;
			}
		}
	};

	// 仅创建下载任务
	public void OnlyAddDownloadTask(final Context context, final Handler handler, final String urlString)
	{
		// Runs a one-off download on a plain thread with the fixed id 666666, reporting straight
		// to the caller's handler. It is not recorded in downItemList or downItemThreadList, so
		// Suspend and SetContinue cannot reach it.
		Thread thread = new Thread(new Runnable()
		{
			@Override

			public void run()
			{
				try
				{
					NewFileDownloaderHelper downloadThread = new NewFileDownloaderHelper(urlString, handler, context,
							666666);
					downloadThread.download(new NewFileDownloaderHelper.CompleteListener()
					{
						@Override
						public void isComplete(int size)
						{
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void AddOneDownloadTask(Context appContext, final Map<String, Object> downData)
	{
		// The item map must hold "id" and "downLoadPath"; both are stored in instance fields that
		// the next call overwrites.
		id = Integer.parseInt(downData.get("id").toString());// id
		urlString = downData.get("downLoadPath").toString();// ---下载路径
		context = appContext;
		downDataItemMap = downData;
		DownloadStartWork.downData.add(downDataItemMap);
		Log.i("TAG", urlString);
		Log.i("TAG", context.toString());
		Log.i("TAG", position + "");
		Log.i("TAG", id + "");
		// State starts as START_LOAD and becomes 0 once the runnable has built its helper, so a
		// Suspend arriving before that does nothing.
		downItemList.put(id, START_LOAD);
		// The task keeps its own id and address: the fields change with the next task added.
		final int id = this.id;
		final String urlString = this.urlString;

		Runnable runnable = new Runnable()
		{
			public void run()
			{
				synchronized (this)
				{
					try
					{
						final NewFileDownloaderHelper downloadThread = new NewFileDownloaderHelper(urlString,
								downloadUpdateHandler, context, id);
						// Registering the helper before download() lets Suspend find it while the
						// transfer runs on this pool thread.
						downItemThreadList.put(id, downloadThread);

						Log.d("EduAppStore", "----下载APP id----" + id);
						Log.d("EduAppStore", "----threadId----" + Thread.currentThread().getName());

						downItemList.put(id, UPDATE_PROGRESSBAR_TOTALSIZE);
						final DatabaseUtil databaseUtil = new DatabaseUtil(context);
						downloadThread.download(new NewFileDownloaderHelper.CompleteListener()
						{
							@Override
							public void isComplete(int size)
							{
								// A size of -1 leaves the stored record untouched; any other size
								// is written to the database for this address and id.
								if (size != -1)
								{
									databaseUtil.update(urlString, id, size);
								}
							}
						});
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// The cached pool gives each task its own thread, so any number of downloads can run at
		// once.
		poolService.execute(runnable);
	}

	// 暂停下载
	public void Suspend(int id)
	{
		// 如果线程在当夜id中则置当前线程状态为暂停状态
		if (downItemThreadList.containsKey(id))
		{
			if (downItemList.get(id) == UPDATE_PROGRESSBAR_TOTALSIZE)// 如果当前线程处于文件下载中则执行
			{
				downItemThreadList.get(id).setPause();
				downItemList.put(id, 1);// 将当前线程置为暂停状态
			}
		}
	}

	public void SuspendAll()// 将当前下载列表里的所有正在下载线程停止
	{
		Iterator<Map.Entry<Integer, Integer>> iter = downItemList.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, Integer> entry = iter.next();
			int id = entry.getKey();
			int state = entry.getValue();
			// Only running ids that still have a helper are paused; replacing the value of an
			// existing key does not break the iterator.
			if (state == UPDATE_PROGRESSBAR_TOTALSIZE && downItemThreadList.containsKey(id))
			{
				downItemThreadList.get(id).setPause();
				downItemList.put(id, 1);// 将当前线程置为暂停状态
			}
		}
	}

	// 继续下载
	public void SetContinue(final int id)
	{
		if (downItemThreadList.containsKey(id))
		{
			if (downItemList.get(id) == 1)// 从暂停状态继续
			{
				// State 3 marks the resume as in progress, so a second SetContinue before the
				// helper reports again is ignored.
				downItemList.put(id, 3);
				// The Thread object is only handed to the pool as a Runnable; its own start() is
				// never called.
				Thread thread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							// setResume runs on a pool thread, so this method returns at once.
							downItemThreadList.get(id).setResume(new NewFileDownloaderHelper.CompleteListener()
							{
								@Override
								public void isComplete(int size)
								{

								}
							});
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				poolService.execute(thread);
			}
		}
	}

	// 继续下载
	public void SetContinueAll()// 将当前下载列表里的所有暂停的线程继续下载
	{
		Iterator<Map.Entry<Integer, Integer>> iter = downItemList.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, Integer> entry = iter.next();
			int id = entry.getKey();
			int state = entry.getValue();
			// SetContinue writes state 3 to an existing key, which the iterator tolerates.
			if (state == 1)
			{
				SetContinue(id);
			}
		}
	}
}
