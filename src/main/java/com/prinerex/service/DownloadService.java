/*
 * Downloads package files in the background, shows progress in a status-bar notification and then
 * opens the finished package for install. downNewFile starts a download for a notification id
 * unless that id is already tracked, and downFile copies the response to a .tmp file on a pool
 * thread. Pool threads post messages to MyHandler, which runs on the onCreate looper; it updates
 * or cancels the notification, renames the file to .apk and clears the id from the download map.
 * The service must be created before downNewFile is called, since onCreate fills the static
 * context, nm and myHandler.
 */
package com.prinerex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.prinerex.util.FileUtil;
import com.prinerex.util.HttpConnectWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	/**
	 * At most five downloads copy at once; any more wait in the pool's queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/**
	 * One object for all downloads: each progress update rewrites it and posts it under that
	 * download's id.
	 */
	private static Notification notification;
	private static NotificationManager nm;
	/**
	 * When true, the copy loop stops and the partial file is deleted instead of being reported.
	 */
	private static boolean cancelUpdate = false;
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Integer> download = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	private static MyHandler myHandler;
	public static Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("", "!!!!!!!!!!!!!!!!");
		// The statics are set only while one of them is null, so the first service instance and
		// its looper serve later downloads.
		if (nm == null || myHandler == null || context == null) {
			nm = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			myHandler = new MyHandler(Looper.myLooper(), this);
			context = this;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * notification 通知id(wallPaper的编号) url 下载地址 wallpaperApkName 保存的文件名
	 * 
	 * */
	public static void downNewFile(final String url, final int notificationId,
			final String wallpaperApkName, final String wallpaperName) {

		// A repeated call for an id already in the map does nothing, so one id never runs two
		// downloads.
		if (!download.containsKey(notificationId)) {

			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;

			notification.tickerText = "\"" + wallpaperName
					+ "\"Start The Download";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;
			// 设置通知的情
			notification
					.setLatestEventInfo(context, "\"" + wallpaperName
							+ "\"Downloading", "0%", null);
			download.put(notificationId, 0); // 进度从0开始
			// 最后别忘了通知一下,否则不会出来效果
			nm.notify(notificationId, notification);
			// 正式开始下载
			downFile(url, notificationId, wallpaperApkName, wallpaperName);
		}
	}

	public static void downGooglePlayFile(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	private static void downFile(final String url, final int notificationId,
			final String wallpaperApkName, final String wallpaperName) {
		// The copy runs on a pool thread; each result goes back as a message with arg1 set to the
		// notification id.
		executorService.execute(new Runnable() { // 开启另一线程下载
					@Override
					public void run() {
						File file = null;
						try {
							HttpClient client = new DefaultHttpClient();
							HttpGet get = new HttpGet(HttpConnectWrapper.toServerUrl(url));
							HttpResponse response = client.execute(get);// 访问网络错误
							// An error status is a failed download, not a package.
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								// Routed into the ClientProtocolException branch below, which
								// posts the network failure message.
								throw new ClientProtocolException();
							}
							HttpEntity entity = response.getEntity();
							// Negative when the size is unknown; per is then negative, never rises
							// a point above the stored 0, and no progress messages go out.
							long length = entity.getContentLength(); // 文件的长度
							InputStream is = entity.getContent();// 访问网络错误
							if (is != null) {
								File rootFile = new File(
										FileUtil.getSDPath(context)
												+ "/rightyoo_font/");
								if (!rootFile.exists() && !rootFile.isDirectory()) {
									rootFile.mkdir();
								}
								// Written as .tmp so the handler can rename it to .apk only after
								// the copy ends; an old .tmp of the same name is replaced.
								file = new File(FileUtil.getSDPath(context)
										+ "/rightyoo_font/",
										wallpaperApkName + ".tmp");
								if (file.exists()) {
									file.delete();
								}
								file.createNewFile();
								BufferedInputStream bis = new BufferedInputStream(
										is);
								FileOutputStream fos = new FileOutputStream(
										file);
								BufferedOutputStream bos = new BufferedOutputStream(
										fos);
								int d;
								long count = 0;
								byte[] buf = new byte[1024];
								int per = 0;
								while ((d = bis.read(buf)) != -1 && !cancelUpdate) {
									bos.write(buf, 0, d);
									count += d;
									// Example: length 204800 and count 3072 give 1.5, stored as 1;
									// a message goes out only when per is at least one point above
									// the stored value.
									per = (int) ((double) count / length * 100);
									if (per - download.get(notificationId) >= 1) {
										download.put(notificationId, per);
										// 进度有变化
										Message msg = myHandler
												.obtainMessage(3, per);
										Bundle data = new Bundle();
										data.putString("apkName",
												wallpaperApkName);
										data.putString("appName", wallpaperName);
										msg.setData(data);
										msg.arg1 = notificationId;
										myHandler.sendMessage(msg);
									}
								}
								bos.flush();
								bos.close();
								fos.flush();
								fos.close();
								is.close();
								bis.close();
							}
							if (!cancelUpdate) {
								Message msg = myHandler.obtainMessage(2, file);
								msg.arg1 = notificationId;
								Bundle data = new Bundle();
								data.putString("apkName", wallpaperApkName);
								data.putString("appName", wallpaperName);
								msg.setData(data);
								myHandler.sendMessage(msg);
							} else {
								file.delete();
							}
						} catch (ClientProtocolException e) {
							// Every error path deletes any partial .tmp before it reports the
							// failure.
							if (file != null && file.exists()) {
								file.delete();

							}
							// what 4 makes the handler toast this text and drop the id from the
							// map, so a later call for the id can start again.
							Message msg = myHandler.obtainMessage(4, "\""
									+ wallpaperName
									+ "\"Download failed: network exception!");
							msg.arg1 = notificationId;
							myHandler.sendMessage(msg);
						} catch (IOException e) {
							if (file != null && file.exists()) {
								file.delete();

							}
							Message msg = myHandler.obtainMessage(4, "\""
									+ wallpaperName
									+ "\"Download failed: file tranfer exception");
							msg.arg1 = notificationId;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							if (file != null && file.exists()) {
								file.delete();

							}
							Message msg = myHandler.obtainMessage(4, "\""
									+ wallpaperName + "\"Download Failed,"
									+ e.getMessage());
							msg.arg1 = notificationId;
							myHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * An inner class so it can use DownloadService.this; it runs on the looper given in onCreate,
	 * so notification and file steps run there in message order.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper l, Context c) {
			super(l);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 3:
					notification.setLatestEventInfo(DownloadService.this, "\""
							+ msg.getData().getString("appName")
							+ "\"Downloading",
							String.valueOf(download.get(msg.arg1)) + "%", null);
					nm.notify(msg.arg1, notification);
					break;
				// Clears the id the way a failure does but, unlike case 4, leaves the notification
				// in place.
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1);
					break;
				case 2:
					// downFile wrote the package under getSDPath + "/rightyoo_font/"
					String apkPath = FileUtil.getSDPath(context) + "/rightyoo_font/" + msg.getData().getString("apkName");
					// The .tmp becomes .apk only here, after the stream has ended with no cancel
					// and no error.
					FileUtil.renameFile(apkPath + ".tmp", apkPath + ".apk");
					notification
							.setLatestEventInfo(DownloadService.this, "\""
									+ msg.getData().getString("appName")
									+ "\"Download Complete!", "100%", null);
					nm.notify(msg.arg1, notification);
					download.remove(msg.arg1); // 下载完成后清除信息
					// The completion text is posted and then cancelled at once, so the
					// notification is gone before the install starts.
					nm.cancel(msg.arg1);
					FileUtil.installedAPK(
							context,
							apkPath + ".apk"); // 打开文件
					break;
				case 4:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1); // 下载完成后清除信息
					// Cancels this id's notification, which was set ongoing and no-clear, so the
					// user cannot dismiss it.
					nm.cancel(msg.arg1);
					break;
				}
			}
		}
	}
}
