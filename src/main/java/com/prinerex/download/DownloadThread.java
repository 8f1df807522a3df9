/*
 * Downloads one font package on its own thread, resuming the .tmp file from its current length. It
 * posts a JSON request chosen by the font id, reads the total size, and records state 1. It then
 * appends chunks, reporting each change of whole percent to the listener and, when enabled, to the
 * notification. A pause stops the loop and saves state 2. A file whose length equals the total
 * leads to a download-count request on the handler's thread and to listener.onComplete. Any other
 * ending goes to fail.
 */
package com.prinerex.download;

import android.content.Context;
import android.os.Handler;

import com.prinerex.activity.FontApplication;
import com.prinerex.activity.MainActivity;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Download;
import com.prinerex.request.BaseRequest;
import com.prinerex.request.GetDownloadCountRequest;
import com.prinerex.request.GetDownloadFontRequest;
import com.prinerex.request.GetFactoryPicRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HttpConnectWrapper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 下载一个字体包到 NAME.tmp，从已有的字节处续传。
 * 服务器应答：8字节大端long（整个包的长度），随后是从 recevieFileLength 开始的包内容。
 */
public class DownloadThread extends Thread {
	/**
	 * One endpoint serves both font and factory-font requests, and the request body decides which.
	 */
	private static final String SERVER_URL = "http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action";
	private Context context;
	private Handler handler;
	private Download download;
	/**
	 * Must be set before start, because run calls it without a null check.
	 */
	private DownloadListener listener;
	/**
	 * volatile, so a pause set from another thread is seen by the loop before its next chunk.
	 */
	private volatile boolean isPause = false;

	public DownloadThread(Context context, Handler handler, Download download) {
		this.context = context;
		this.handler = handler;
		this.download = download;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	@Override
	public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		boolean complete = false;
		try {
			File file = new File(FileUtil.getSDPath(context) + download.getTmpAPKPath());
			// 已下载的字节数，从这里续传
			long already = file.exists() ? file.length() : 0;
			int fontID = download.getFontID();
			BaseRequest request;
			// Ids of zero or below take the factory route, which matches the negative ids
			// PreviewActivity uses for factory fonts.
			if (fontID > 0) {
				request = new GetDownloadFontRequest(IRequest.GET_FONT, fontID, download.getLanguage().getLanguageChildList().get(0).getFontFile(), already);
			} else {
				// 出厂字体
				request = new GetFactoryPicRequest(IRequest.GET_FACTORYFONT, download.getDefaultMobilePhoneFont(), download.getDefaultMobilePhoneFontApk(), already);
			}
			is = new HttpConnectWrapper(context).httpPost(SERVER_URL, request.toJson().getBytes(), new Hashtable<String, String>());
			if (is == null) {
				fail();
				return;
			}
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			// 包的总长度
			long total = dis.readLong();
			download.setTotalByte(total);
			download.setCurrentByte(already);
			download.setProgress(percent(already, total));
			download.setDownload_state(1);
			AppDBHelp.getInstance(context).saveDownload(download);
			listener.onStateChanged(download);

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Append mode keeps the bytes already written, so the offset sent must equal the file
			// length for the result to be one whole package.
			fos = new FileOutputStream(file, true);
			byte[] buf = new byte[8192];
			long current = already;
			int len;
			// The loop stops on pause, on reaching total, or at the end of the stream. A last
			// chunk can carry the file past total, and the length check below handles that case.
			while (!isPause && current < total && (len = dis.read(buf)) != -1) {
				fos.write(buf, 0, len);
				current += len;
				download.setCurrentByte(current);
				int progress = percent(current, total);
				// Only whole-percent changes are reported. An 8 KB chunk of a 2 MB package moves
				// the value by less than one percent, so most chunks report nothing.
				if (progress != download.getProgress()) {
					download.setProgress(progress);
					if (FontApplication.getInstance().isNotifyClick()) {
						ApkNotific.getInstance(context).updateDownloadingAtStatusBar(download);
					}
					listener.onStateChanged(download);
				}
			}
			// Closed before the length checks, so file.length() counts every written byte. Setting
			// fos to null stops finally from closing it again.
			fos.close();
			fos = null;

			if (isPause) {
				// 暂停：保存状态2，离开任务表
				download.setDownload_state(2);
				AppDBHelp.getInstance(context).saveDownload(download);
				DownloadProviderManager.getInstance(context).removeTaskMap(fontID);
				listener.onStateChanged(download);
				if (MainActivity.ma != null) {
					MainActivity.ma.upDateAllListView();
				}
				return;
			}
			// Example: with a total of 2,000,000, a file of exactly that length completes. A file
			// of 1,999,000 left by an early end of stream fails and is kept for a later resume.
			complete = file.length() == total;
			// 比整个包还长的临时文件无法续传
			if (file.length() > total) {
				// After the delete, the next attempt starts from offset zero.
				file.delete();
			}
		} catch (Exception e) {
			// Any exception leaves complete false, so the thread ends in fail.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (complete) {
			final int fontID = download.getFontID();
			// 统计下载次数（FontManage 用 AsyncTask，须在主线程发出）
			handler.post(new Runnable() {
				@Override
				public void run() {
					FontManage.getInstance().webServerRequest(context, new GetDownloadCountRequest(IRequest.SET_DOWNLOADCOUNT, fontID), null);
				}
			});
			// Called on this download thread, not on the handler's thread.
			listener.onComplete(download, handler);
		} else {
			fail();
		}
	}

	/** 下载失败：onError 把状态重置为0，再通知状态改变以刷新界面 */
	private void fail() {
		listener.onError(download);
		listener.onStateChanged(download);
	}

	private int percent(long current, long total) {
		// The long arithmetic runs before the cast: 1,500,000 of 2,000,000 bytes gives 150,000,000
		// / 2,000,000 = 75. A total of zero reports 0.
		return total > 0 ? (int) (current * 100 / total) : 0;
	}
}
