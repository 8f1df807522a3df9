/*
 * Posts and removes status-bar notifications for font downloads: progress while a download runs,
 * then a completion or failure notice. The single instance comes from getInstance, or from
 * onCreate when the system starts the service, and onCreate replaces any earlier instance.
 * notificationMap holds the downloads that may show progress. errNotificationMap holds the
 * downloads that already got a failure notice. Every NotificationInfo here is built with the same
 * id as its map key, so font id, map key and notification id are always the same number. A tap on
 * any of these notifications sends a "PREVIEWACTIVITY_START" broadcast that carries the Download.
 */
package com.prinerex.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.prinerex.activity.FontApplication;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;

import java.util.Hashtable;
import java.util.Set;

public class ApkNotific extends Service{
	protected static final byte notification_flg = 1;
	private Context context;
	private NotificationManager notificationManager;
	private Resources res;
	/**
	 * Shared by getInstance and onCreate. Whichever assigned it last wins, along with that
	 * instance's maps.
	 */
	private static ApkNotific instance;
	private  Hashtable<Integer,NotificationInfo> notificationMap;
	/**
	 * Maps a font id to the notification id that was moved out of notificationMap when a failure
	 * was posted. A present key blocks further failure notices for that font.
	 */
	private  Hashtable<Integer,Integer> errNotificationMap;
	
	/**
	 * The system creates the service through this constructor. The service's own fields stay null,
	 * and onCreate stores a separate, fully built instance in the static field.
	 */
	public ApkNotific(){}
	private ApkNotific(Context context){
		this.context = context;
		res = context.getResources();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMap = new Hashtable<Integer, NotificationInfo>();
		errNotificationMap = new Hashtable<Integer, Integer>();
	}
	/**
	 * Synchronized so that concurrent first calls build only one instance. The context of the
	 * first caller is kept for the life of the instance.
	 */
	public synchronized static ApkNotific getInstance(Context context){
		if(instance==null){
			instance = new ApkNotific(context);
		}
		return instance;
	}
	
	/**
	 * 用于存放需要去通知的apk
	 * @param download
	 */
	public void registNotification(Download download){
		// Registering a font id that is already present keeps the existing entry. In every case an
		// old failure record is dropped, so a retried download can get a new failure notice.
		if (!notificationMap.containsKey(download.getFontID())){
			NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(), download.getLanguage().getLanguageChildList().get(0).getFontName());
			notificationMap.put(download.getFontID(), notificationinfo);
		}
		errNotificationMap.remove(download.getFontID());
	}
	public void registNotificationBYSplash(Download download){
		if (!notificationMap.containsKey(download.getFontID())){
			// Same as registNotification, but the stored name comes from getFontFileName instead
			// of the language's first font.
			NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(), download.getFontFileName());
			notificationMap.put(download.getFontID(), notificationinfo);
		}
		errNotificationMap.remove(download.getFontID());
	}
	/**
	 * 在状态栏显示下载进度
	 * @param download
	 */
	public void updateDownloadingAtStatusBar(Download download){
		// Progress is posted only for a registered font id, or when nothing is registered, in
		// which case this download is registered first. For example, with only id 7 registered, an
		// update for id 9 shows nothing.
		if((notificationMap != null && notificationMap.size()<1) || (notificationMap.containsKey(download.getFontID()))){
			if(notificationMap != null && notificationMap.size()<1){
				NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(),download.getLanguage().getLanguageChildList().get(0).getFontName());
				notificationMap.put(download.getFontID(), notificationinfo);
			}
			final Notification n = new Notification();
			n.icon = android.R.drawable.stat_sys_download;
			n.defaults |= Notification.DEFAULT_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.when = System.currentTimeMillis();
			RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
			remoteviews.setTextViewText(R.id.title, download.getLanguage().getLanguageChildList().get(0).getFontName());
			// The bar's maximum is 100, so getProgress is read as a percentage.
			remoteviews.setProgressBar(R.id.progress_bar, 100, download.getProgress(), false);
			remoteviews.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
			String percentDecri = null;
			String msg = "";
			
			/************************************************** 百分比 ***********************************************/
			switch(download.getDownload_state()){
				// State 5 shows the stop text with no message. Every other state shows the
				// percentage.
				case 5:
					percentDecri = context.getString(R.string.stop);msg="";
					break;
				default:
					percentDecri = download.getProgress() + "%";
					// Counts every task in the manager's map, this one included. With 3 tasks, msg
					// is "2" followed by the downloadingcount string; with 1 task, msg is empty.
					int taskCount = DownloadProviderManager.getInstance(context).getTaskMap().size();
					msg=taskCount<2?"":(taskCount-1) + context.getString(R.string.downloadingcount);
					// At 100% the Download's own state is set to 3 as a side effect of posting
					// progress.
					if(percentDecri.indexOf("100%")>-1){
						//百分之100为下载安装期间
						download.setDownload_state(3);
					}
					break;
			}
			remoteviews.setTextViewText(R.id.msg, msg);
			remoteviews.setTextViewText(R.id.progress_text, percentDecri);
			
			// 更新
			n.contentView = remoteviews;
			// Using the post time as the request code gives each progress post its own
			// PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras if two codes match.
			n.contentIntent = PendingIntent.getBroadcast(context, (int) n.when, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);	
			// The font id is the notification id, so each post replaces the last progress
			// notification for the font. The completion and failure notices reuse this same id.
			notificationManager.notify(download.getFontID(), n);
		}
	}
	private Integer getNotificationID(int softId){
		 NotificationInfo notificationinfo = notificationMap.get(softId);
		 // Returns null when the font id is not registered; that is why the result is boxed.
		 return (notificationinfo != null) ? notificationinfo.notificationId : null ;
	}
	/**
	 * 取消下载通知;如果发布的是错误通知，则将错误通知一并取消
	 * @param taskId 
	 * @param isSucess 是否是成功下载结束取消
	 */
	public synchronized void cancelDownloadNotification(int taskId,boolean isSucess){
			// nid equals taskId, because every NotificationInfo is keyed by its own id, so
			// removing by nid removes this task's entry.
			Integer nid = getNotificationID(taskId);
			if (nid != null) {
				notificationMap.remove(nid);
				// On a non-successful end the entry is removed but the posted notification stays
				// visible. The failure notice is also cancelled only on success.
				if(isSucess) notificationManager.cancel(nid);
				Integer error_nid = errNotificationMap.get(nid);
				if(error_nid !=null && isSucess)
					notificationManager.cancel(error_nid);
			}
	}
	/**
	 * 清除过期的notification
	 */
	public void cancelNotification(int taskId){
		// Uses the task id directly as the notification id.
		notificationManager.cancel(taskId);
	}
	
	/**
	 * 清除所有的通知
	 */
	public void cancelAllNotification(){
		// Cancels each registered notification but leaves the map entries in place.
		if(notificationMap != null){
			Set<Integer> idSet = notificationMap.keySet();
			for (Integer id : idSet) {
				cancelNotification(id);
			}
		}
	}
	/**
	 * 发布apk下载完成提示  
	 * @param apkName 文件名称
	 * @param installPath 保存路径
	 */
	public void downloadCompleteNotification(int taskId,String apkName,String installPath,Download download){
		String tickText  = res.getString(R.string.notification_download_complete_ticker,apkName);
		Notification notification = new Notification(android.R.drawable.stat_sys_download_done,tickText,System.currentTimeMillis());
		String contentText = res.getString(R.string.notification_download_complete_content);
		// The content intent is passed as null here and set on the field further down, before
		// notify.
		notification.setLatestEventInfo(context, apkName, contentText, null);
		//是否需要声音
		if(FontApplication.getInstance().isSoundClick()){
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击通知后通知即刻消失
		// Cancels the progress notification with the same id before the completion notice takes
		// its place.
		notificationManager.cancel(taskId);
		// The font id as request code gives each font its own PendingIntent, so a later post does
		// not replace the extras of an earlier one.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, taskId, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		// Registers the completion notice so that cancelDownloadNotification can find it and
		// cancel it later.
		notificationMap.put(taskId, new NotificationInfo(taskId,apkName));
		notificationManager.notify(taskId, notification);
	}
	
	/**
	 * 发布下载失败提示
	 * @param apkName   文件名称
	 * @param errorMsg	显示的错误信息
	 */
	public synchronized void downloadFaultNotification(Integer taskId,String apkName,String errorMsg,Download download){
		// Only one failure notice is posted per font until registNotification clears the font from
		// errNotificationMap.
		if(!errNotificationMap.containsKey(taskId)){
			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.tickerText =  res.getString(R.string.notification_download_fault_ticker, apkName);
			notification.icon = android.R.drawable.stat_notify_error; 
			notification.flags |= Notification.FLAG_AUTO_CANCEL; 
			notification.when = System.currentTimeMillis();
			// A null or empty errorMsg falls back to the default failure text.
			String information = TextUtils.isEmpty(errorMsg)?res.getString(R.string.notification_download_fault_content):errorMsg;
			notificationManager.cancel(taskId);
			notification.setLatestEventInfo(context, apkName ,information,null);
			
			// A registered font is moved from notificationMap to errNotificationMap. An
			// unregistered font still gets the notice but is not recorded, so its next failure
			// posts again.
			Integer nid = getNotificationID(taskId);
			if(nid !=null){
				notificationMap.remove(taskId);
				errNotificationMap.put(taskId, nid);
			}
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, taskId, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notificationManager.notify(taskId, notification);
		}
	}

	/**
	 * The whole Download travels as an extra, so it has to be Parcelable or Serializable.
	 */
	private Intent gotoIntent(Download download){
		Intent intent = new Intent("PREVIEWACTIVITY_START");
		intent.putExtra("download", download);
		intent.putExtra("ABC", "YES");
		return intent;
	}
	class NotificationInfo {
		/** 对应的NotificationID */
		private int notificationId; 
		
		/** 通知消息的摘要信息 */
		private String apkName;
		
		private NotificationInfo(int nid,String apkName){
			this.notificationId = nid;
			this.apkName = apkName;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it only builds the shared instance in onCreate.
		return null;
	}
	
	@Override
	public void onCreate() {
		// Replaces any instance that getInstance built earlier, and with it that instance's maps
		// and their entries.
		instance = new ApkNotific(getApplicationContext());
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
