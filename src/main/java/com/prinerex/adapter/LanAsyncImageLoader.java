/*
 * Loads font pictures off the UI thread and hands them back through a callback. loadDrawable maps
 * a category to an SD-card folder and file name and answers from a soft-reference cache when it
 * can. Otherwise it queues an ImgRunnable on a five-thread pool and returns null. The runnable
 * reads the file from the SD card if it is there, or else calls loadImageFromUrl, which posts a
 * JSON request, stores the reply under the same folder and name, and decodes it. A found picture
 * is cached and sent through a Handler created in loadDrawable, which calls ImageCallBack with the
 * font id.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetDownloadPicRequest;
import com.prinerex.request.GetFactoryPicRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.HttpConnectWrapper;
import com.prinerex.util.IOUtil;
import com.prinerex.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片的类
 */
public class LanAsyncImageLoader {
	
	/**
	 * Kept from the first getSmallImgInstance call; contexts passed later are ignored.
	 */
	private Context context;
	// 线程池.
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * The span in milliseconds during which run retries network fetches, counted from the first
	 * attempt.
	 */
	private long delayTime = 15000;
	// 图片缓存.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	// 自身引用.
	private static LanAsyncImageLoader SmallInstance;

	private LanAsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single shared instance; it is synchronized so two first callers cannot
	 * build two.
	 */
	public static synchronized LanAsyncImageLoader getSmallImgInstance(Context context) {
			if (SmallInstance == null) {
				SmallInstance = new LanAsyncImageLoader(context);
			}
		return SmallInstance;
	}

	/**
	 * 加载图片.
	 */
	public Drawable loadDrawable(final int picCaterory,final Language language, final ImageCallBack imageCallBack) {
		final Font font = language.getLanguageChildList().get(0);
		String tmppath = "/rightyoo_font/preview/";
		String tmpname = font.getFontDownloadPreview();
		// Category 0, and any value other than 1 or 2 (such as -1), uses the preview folder and
		// preview name. Categories 1 and 2 use the recommend picture in the head or grid folder.
		// loadImageFromUrl repeats this mapping, and the two must agree, or the SD check in run
		// looks at a different file than the one the download writes.
		switch(picCaterory){
		case 1:
			tmppath = "/rightyoo_font/head/";
			tmpname = font.getFontRecommendPic();
			break;
		case 2:
			tmppath = "/rightyoo_font/grid/";
			tmpname = font.getFontRecommendPic();
			break;
		default:
			break;
		}
		final String filepath = tmppath;
		final String filename = tmpname;
		// 回调函数.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					// 执行回调函数
					Drawable imageDrawable = (Drawable) message.obj;
					if (imageCallBack != null && imageDrawable != null) {
						imageCallBack.imageCallBack(message.arg2, imageDrawable);
					}
					break;
				}
			}
		};
		String cacheKey = filename;
		// Positive categories get a "recommend" prefix so a recommend picture and a preview with
		// the same file name do not share an entry; -1 uses the bare name.
		if (picCaterory > 0){
			cacheKey = "recommend"+cacheKey;
		}
		// 如果缓存过就从缓存中取出数据.
		if (imageCache.containsKey(cacheKey)) {
			SoftReference<Drawable> softReference = imageCache.get(cacheKey);
			Drawable drawable = softReference.get();
			// On a hit with more than 10 entries the whole map is cleared, yet the found picture
			// is still returned. A reference the collector has cleared is dropped, and the picture
			// is fetched again.
			if (drawable != null) {
				//限制缓存的数量，防止OOM异常
				if (imageCache.size()>10)
					imageCache.clear();
				return drawable;
			}else{
				imageCache.remove(cacheKey);
			}
		}
		executorService.execute(new ImgRunnable(picCaterory,language, filepath, filename, handler));
		// Null tells the caller to show a placeholder until the callback arrives.
		return null;
	}

	/**
	 * 图片加载类.
	 */
	private class ImgRunnable implements Runnable {
		// 回调函数.
		private Handler handler;
		// 图片路径和文件名.
		private String filepath, filename;
		private int picCaterory;
		private Language language;
		public ImgRunnable(int picCaterory,Language language,String path, String filename, Handler handler) {
			this.handler = handler;
			this.filename = filename;
			this.filepath = path;
			this.picCaterory = picCaterory;
			this.language = language;
		}

		@Override
		public void run() {
			Drawable drawable = null;
			// 先判断文件是否存在.
			if (new File(FileUtil.getSDPath(context) + filepath + filename).exists()) {
				drawable = FileUtil.decodeBitmap(context, filepath + filename);
			} else {
				try {
					long nowtime = System.currentTimeMillis();
					drawable = loadImageFromUrl(picCaterory,language);
					// Retries only while HelpUtil.checkNetWorkInfo reports non-zero, and stops
					// once more than 15000 ms have passed since the first attempt. The elapsed
					// check follows each retry, so the last one can run past that limit. An
					// exception ends all retries.
					while(drawable==null && HelpUtil.checkNetWorkInfo(context)!=0){
						drawable = loadImageFromUrl(picCaterory,language);
						if ((System.currentTimeMillis()-nowtime) > delayTime){
							LogUtil.e("拿图片超时");
							break;
						}
					}
				} catch (Exception e) {
					LogUtil.e("拿图片出错");
					e.printStackTrace();
				}
			}
			// The cache key is built the same way as in loadDrawable so the next request finds
			// this picture.
			if (drawable != null && handler != null) {
				String cacheKey = filename;
				if (picCaterory > 0){
					cacheKey = "recommend"+cacheKey;
				}
				imageCache.put(cacheKey, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				// arg2 carries the font id that the callback uses to find its view.
				message.arg2 = language.getLanguageChildList().get(0).getId();
				handler.sendMessage(message);
			}
		}
	}

	// 执行耗时操作，返回一个Drawable类型图片.
	public Drawable loadImageFromUrl(int picCaterory,Language language) throws Exception {
		Drawable drawable = null;
		HttpConnectWrapper httpConnectWrapper = new HttpConnectWrapper(context);
		int commandId = IRequest.GET_DOWNLOADPREVIEW;
		// Any non-zero category asks for the recommend picture; -1 then takes its own branch
		// below.
		if (picCaterory != 0){
			commandId = IRequest.GET_RECOMMENDPIC;
		}
		Hashtable<String, String> mHeads = new Hashtable<String, String>();
		// Asks the server for a gzip-encoded reply.
		mHeads.put("accept-encoding", "gzip");
		try {
			Font font = language.getLanguageChildList().get(0);
			InputStream in = null;
			String tmppath = "/rightyoo_font/preview/";
			String tmpname = font.getFontDownloadPreview();
			switch(picCaterory){
			case 1:
				tmppath = "/rightyoo_font/head/";
				tmpname = font.getFontRecommendPic();
				break;
			case 2:
				tmppath = "/rightyoo_font/grid/";
				tmpname = font.getFontRecommendPic();
				break;
			default:
				break;
			}
			final String filepath = tmppath;
			final String filename = tmpname;
			// Category -1 sends a request keyed by font name. The others send the font id and
			// category with commandId.
			if (picCaterory == -1){
				in = httpConnectWrapper.httpPost("http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action",new GetFactoryPicRequest(IRequest.GET_FACTORYFONT,
						font.getFontName(), filename, 0L).toJson().getBytes(), mHeads);
			}else{
				in = httpConnectWrapper.httpPost("http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action",new GetDownloadPicRequest(commandId,
						font.getId(), filename, picCaterory).toJson().getBytes(), mHeads);
			}
			// The reply is written to the SD card first and then decoded from that file, so the
			// next run finds it there. A null stream is logged, and null is returned.
			if (in != null) {
				IOUtil.writeToSD(context, in, filepath, filename);
				drawable = FileUtil.decodeBitmap(context, filepath + filename);
			} else {
				LogUtil.e("拿"+((picCaterory==0)?language.getLanguageChildList().get(0).getFontDownloadPreview():language.getLanguageChildList().get(0).getFontRecommendPic())+"为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing, which ends the retry loop in run.
			throw e;
		}
		return drawable;
	}

	/**
	 * 当图片加载完成时候的回调函数.
	 */
	public interface ImageCallBack {
		/**
		 * font_id is the id of the first font of the requested language.
		 */
		public void imageCallBack(int font_id, Drawable drawable);
	}

}
