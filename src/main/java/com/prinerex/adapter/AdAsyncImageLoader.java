/*
 * Loads remote images as Drawables. A cached image is returned at once while its soft reference
 * still holds it; otherwise the image is fetched on a ThreadPool task. That task reads a local
 * file named after the URL's last path segment, or downloads the image over HTTP and saves it, and
 * falls back to the R.drawable.icon resource when it cannot. The result is cached and posted to a
 * Handler made in loadDrawable, which hands it to the ImageCallback along with the URL. One
 * instance is shared through getImgInstance, and the cache map is synchronized because the calling
 * thread and pool threads both use it.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prinerex.activity.R;
import com.prinerex.util.HttpConnectWrapper;
import com.prinerex.util.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * 广告图片异步加载
 */
public class AdAsyncImageLoader {

	/**
	 * Keyed by image URL. Soft references let the runtime reclaim images under memory pressure, so
	 * a key that is present can still yield null.
	 */
	public Map<String, SoftReference<Drawable>> imageCache;
	private static AdAsyncImageLoader Instance = null;
	private Context context;

	/**
	 * 单例
	 */
	private AdAsyncImageLoader(Context context) {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		this.context = context;
	}

	/**
	 * 获取图片实例
	 */
	public static synchronized AdAsyncImageLoader getImgInstance(Context context) {
		// The Context from the first call is kept for the life of the instance, and contexts
		// passed on later calls are ignored.
		if (Instance == null) {
			Instance = new AdAsyncImageLoader(context);
		}
		return Instance;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String id);
	}

	/**
	 * 从缓存获取图片，没有则异步加载
	 */
	public Drawable loadDrawable(final String imgUrl, final ImageCallback imageCallback) {

		// The Handler binds to the Looper of the thread calling loadDrawable, so the callback runs
		// on that thread. Only message code 0, posted by getImgFromUrl, is handled.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:

					Drawable d = (Drawable) message.obj;

					if (imageCallback != null) {
						imageCallback.imageLoaded(d, imgUrl);
					}

					break;
				}
			}
		};

		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imgUrl)) {

			SoftReference<Drawable> softReference = imageCache.get(imgUrl);
			Drawable drawable = softReference.get();

			if (drawable != null) {

				// After a hit, more than 10 entries clears the whole cache, but the drawable
				// already taken out is still returned.
				if (imageCache.size() > 10) {
					Log.v("", "clear");
					imageCache.clear();
				}

				return drawable;
			}
		}

		// Returns null on a miss or a cleared reference. The callback fires later only if loading
		// yields a non-null drawable.
		getImgFromUrl(imgUrl, handler);

		return null;
	}

	/**
	 * 从网络或者文件获取
	 */
	public void getImgFromUrl(final String url, final Handler handler) {

		ThreadPool.getInstance().addTask(new Runnable() {

			public void run() {

				Drawable drawable = null;

				drawable = loadImageFromUrl(url);

				// A null result is cached too, as a reference holding null, so later lookups find
				// the key, get null and start another load.
				imageCache.put(url, new SoftReference<Drawable>(drawable));

				if (drawable != null && handler != null) {

					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);

				}
			}

		});

	}

	/**
	 * 从本地文件或网络获取
	 */
	public Drawable loadImageFromUrl(String imgUrl) {

		// 多次尝试加载同一张图片时，如果已存则直接读
		String filename = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
		Drawable drawable = null;
		InputStream is = null;
		try {
			// The local name is the text after the last slash, for example "b.png" for
			// ".../a/b.png". A URL ending in "/" gives an empty name, which skips saving below.
			if (ToolUtils.isFileExist(context, filename)) {
				drawable = ToolUtils.getLocalImage(context, filename);
			} else {

				boolean isSdcardExist = ToolUtils.isSDcardExist();
				is = httpGet(imgUrl);
				if (is != null) {
					// The stream is saved only when the name is non-empty and the SD card exists.
					// Otherwise the app icon stands in and the downloaded bytes are not read.
					if (!TextUtils.isEmpty(filename) && isSdcardExist) {
						String path = ToolUtils.saveImage(context, filename, is);
						drawable = Drawable.createFromPath(path);
					} else {
						drawable = context.getResources().getDrawable(R.drawable.icon);
					}
				} else {
					drawable = context.getResources().getDrawable(R.drawable.icon);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Only OutOfMemoryError is caught here, and it also falls back to the icon.
			drawable = context.getResources().getDrawable(R.drawable.icon);
		} finally {
			// Closing in finally releases the HTTP stream whether saving succeeded or not.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	/**
	 * 下载图片
	 */
	private InputStream httpGet(String imgUrl) {
		HttpGet get = new HttpGet(HttpConnectWrapper.toServerUrl(imgUrl));
		InputStream is = null;
		try {
			HttpResponse response = new DefaultHttpClient(new BasicHttpParams()).execute(get);
			// Any status other than 200, or a protocol or I/O failure, returns null, which
			// loadImageFromUrl handles as a failed download.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}
}
