/*
 * Runs font downloads one at a time on a single-thread executor and keeps each running
 * DownloadThread in a synchronized map keyed by font id. A request resolves the font's paths and
 * checks that they lie inside the font folder. It then runs a DownloadThread whose listener
 * reports back here. On completion the .tmp file is renamed to .apk, the state is saved, the font
 * assets are unzipped and a notice is posted. On error the partial files are deleted and the state
 * is reset. UI updates are posted through a Handler to PreviewActivity, and MainActivity's lists
 * are refreshed.
 */
package com.prinerex.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.prinerex.activity.FontApplication;
import com.prinerex.activity.MainActivity;
import com.prinerex.activity.PreviewActivity;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadProviderManager {
	private ExecutorService service;
	private Map<Integer,DownloadThread> taskMap;
	private Context mContext;
	private static DownloadProviderManager instance;
	private DownloadListener listener;
	private Handler handler;
	private ApkNotific apkNotification;
	private Activity activity;
	public boolean isTTFunZipComplete;

	private DownloadProviderManager(Context context){
		this.mContext = context;
		// With a single thread, queued requests run one after another. startDownload calls run()
		// directly, so each download runs on this pool thread.
		this.service = Executors.newFixedThreadPool(1);
		this.taskMap = Collections.synchronizedMap(new HashMap<Integer, DownloadThread> ());
		// Set to false only while downloadComplete renames and unzips a file.
		this.isTTFunZipComplete = true;
		this.listener = new DownloadListenerImpl();
		// Notifications are only fetched here when enabled at creation. If the setting is switched
		// on later, the completion and failure paths fetch them lazily.
		if(FontApplication.getInstance().isNotifyClick()){
			this.apkNotification = ApkNotific.getInstance(context);
		}
		// The no-argument Handler binds to the Looper of the thread that first calls getInstance,
		// so that thread needs a Looper.
		this.handler = new Handler();
	}
	
	public Map<Integer, DownloadThread> getTaskMap() {
		return taskMap;
	}
	/**
	 * Replacing the map also changes the lock that requestDownload takes, because it synchronizes
	 * on the field's current value.
	 */
	public void setTaskMap(Map<Integer, DownloadThread> taskMap) {
		this.taskMap = taskMap;
	}
	
	public synchronized static DownloadProviderManager getInstance(Context context){
		if(instance == null){
			instance = new DownloadProviderManager(context);
		}
		return instance;
	}
	
	public void requestDownload(Download download){ 
		synchronized (taskMap) {
			// The duplicate check sees only tasks that have reached startDownload, because that is
			// where an entry is added. Requests with a null download are ignored.
			if(download !=null && !this.taskMap.containsKey(download.getFontID())){
				DownloadItemThread downT = new DownloadItemThread(download);
				service.execute(downT);
			}
		}
		if(MainActivity.ma != null){
			MainActivity.ma.upDateAllListView();
		}
	}
	
	/**
	 * Registers the thread before running it so that pauseDownload can find it while it runs. The
	 * call blocks until the download returns.
	 */
	public void startDownload(Download download){
		DownloadThread downloadthread = new DownloadThread(mContext,handler,download);
		downloadthread.setDownloadListener(listener);
		this.taskMap.put(download.getFontID(), downloadthread);
		downloadthread.run();
	}
	
	public void pauseDownload(Download download){
		if(this.taskMap.containsKey(download.getFontID())){
			DownloadThread task = this.taskMap.get(download.getFontID());
			if(task != null){
				// Only sets the flag; the DownloadThread decides when to stop.
				task.setPause(true);
			}
		}
		if(MainActivity.ma != null){
			MainActivity.ma.upDateAllListView();
		}
	}
	
	/**
	 * 下载完成
	 */
	private void downloadComplete(final Download download ,Handler handler){
		// Stays false only while renaming and unzipping. The finally block sets it back to true on
		// every outcome, and shows 100% only for a download that did not fail.
		isTTFunZipComplete = false;
		/** 取到正确的apk存放路径 */
		String apkpath = download.getTmpAPKPath().replace(".tmp", ".apk");
		/** 重命名apk名字 */
		FileUtil.renameFile(FileUtil.getSDPath(mContext)+download.getTmpAPKPath(), FileUtil.getSDPath(mContext)+apkpath);
		/** 获取apk包名 */
		download.setApkName(HelpUtil.getApkPackageName(mContext, FileUtil.getSDPath(mContext)+apkpath));
		/** 设置下载状态 */
		download.setDownload_state(3);
		//保存到数据库
		AppDBHelp.getInstance(mContext).saveDownload(download);
		
		// The two asset prefixes are passed to unZip as the entries to extract into the font
		// folder.
		String libName = "assets/fonts,assets/font-en";
		String[] libArr = libName.split(",");
		try {
			ZipUtils.unZip(mContext, apkpath, "/rightyoo_font/font/", libArr);

			if(FontApplication.getInstance().isNotifyClick()){
				if(apkNotification == null){
					apkNotification = ApkNotific.getInstance(mContext);
				}
				apkNotification.downloadCompleteNotification(download.getFontID(), download.getLanguage().getLanguageChildList().get(0).getFontName(),"", download);
			}
			// On success the task leaves the map here. The failure path removes it inside
			// downloadFault.
			taskMap.remove(download.getFontID());
		} catch (IOException e) {
			isTTFunZipComplete = true;
			downloadFault(download);
			e.printStackTrace();
		}finally{
			isTTFunZipComplete = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// downloadFault reset a failed download to state 0 and progress 0.
					if(download.getDownload_state() == 3)
						download.setProgress(100);
					if(activity != null){
						((PreviewActivity)activity).updateDownloadState(download);
					}
				}
			});
		} 
	}
	 
	/**下载失败*/
	private synchronized void downloadFault(Download download){
		// For a temp path ".../x.tmp", this deletes x.apk, x.ttf and x_en.ttf under the SD path.
		// It then saves state 0 with progress 0.
		String apkPath = download.getTmpAPKPath().replace(".tmp", ".apk");
		download.setProgress(0);
		download.setDownload_state(0);
		/** 删除下载失败的安装包 */
		File apkFile = new File(FileUtil.getSDPath(mContext)+apkPath);
		apkFile.delete();
		/** 删除下载失败的中文字库 */
		File ttfFile = new File(FileUtil.getSDPath(mContext)+apkPath.replace(".apk", ".ttf"));
		ttfFile.delete();
		/** 删除下载失败的英文字库 */
		File enTtfFile = new File(FileUtil.getSDPath(mContext)+apkPath.replace(".apk", "_en.ttf"));
		enTtfFile.delete();
		//保存到数据库
		AppDBHelp.getInstance(mContext).saveDownload(download);
		if(FontApplication.getInstance().isNotifyClick()){
			if(apkNotification == null){
				apkNotification = ApkNotific.getInstance(mContext);
			}
			// Passes a fixed failure message, so the default failure text in ApkNotific is not
			// used.
			apkNotification.downloadFaultNotification(download.getFontID(), download.getLanguage().getLanguageChildList().get(0).getFontName(), "下载失败，请重试！", download);
		}
		if(taskMap != null && taskMap.size()>0 && download != null){
			taskMap.remove(download.getFontID());
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test. A path ending in "/../x.tmp"
	 * resolves outside the folder and returns false, and an IOException also returns false.
	 */
	private boolean isInsideFontFolder(String relativePath){
		try {
			String base = new File(FileUtil.getSDPath(mContext) + "/rightyoo_font/font/").getCanonicalPath();
			String target = new File(FileUtil.getSDPath(mContext) + relativePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Lets other code drop a task by font id without going through completion or failure.
	 */
	public void removeTaskMap(int taskID){
		if(taskMap != null && taskMap.size()>0)
			taskMap.remove(taskID);
	}
	private class DownloadItemThread extends Thread{
		private Download download;
		public DownloadItemThread(Download download){
			this.download = download;
		}
		@Override
		public void run() {
			// The font id and both file paths come from the language's first font. A font file
			// "x.apk" gives the temp path "/rightyoo_font/font/x.tmp" and the file name "x".
			download.setFontID(download.getLanguage().getLanguageChildList().get(0).getId());
			String tmpPath = "/rightyoo_font/font/" + download.getLanguage().getLanguageChildList().get(0).getFontFile().replace(".apk", ".tmp");
			// If either path leaves the font folder, the request ends here. Nothing is added to
			// the task map and no notice is posted.
			if(!isInsideFontFolder(tmpPath) || !isInsideFontFolder(tmpPath.replace(".tmp", ".apk"))){
				return;
			}
			download.setTmpAPKPath(tmpPath);
			download.setFontFileName(download.getLanguage().getLanguageChildList().get(0).getFontFile().replace(".apk", ""));
			//开启下载
			startDownload(download);
		}
	}
	/**
	 * Receives the DownloadThread's callbacks. Completion and error both refresh MainActivity's
	 * lists afterwards.
	 */
	private class DownloadListenerImpl implements DownloadListener{

		@Override
		public void onComplete(Download download ,Handler handler) {
			downloadComplete(download,handler);
			if(MainActivity.ma != null){
				MainActivity.ma.upDateAllListView();
			}
		}

		@Override
		public void onStateChanged(Download download) {
			downloadStateChanged(download);
		}

		@Override
		public void onError(Download download) {
			downloadFault(download);
			if(MainActivity.ma != null){
				MainActivity.ma.upDateAllListView();
			}
			
		}
	}
	/**
	 * The activity is cast to PreviewActivity whenever it is used, so only a PreviewActivity or
	 * null may be set.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	/**
	 * 下载状态发生改变  
	 */
	private synchronized void downloadStateChanged(final Download download){
		// Posted to the handler so the update runs on its Looper thread. Progress of 100 is
		// skipped, leaving the final update to downloadComplete.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(activity != null){
					if(download.getProgress()<100)
						((PreviewActivity)activity).updateDownloadState(download);
				}
			}
		});
		
	}
}
