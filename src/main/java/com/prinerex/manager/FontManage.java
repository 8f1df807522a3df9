/*
 * Posts a request on an AsyncTask worker thread, then, by command ID, either stores the returned
 * JSON in SharedPreferences or writes the returned image into a folder. JSON that fails to read or
 * parse is replaced by a bundled asset before it is stored. One shared instance holds the
 * application context, which webServerRequest sets and which getHttpPost and savePreferences read
 * later, so webServerRequest must run first. When the work ends, the task calls the callback on
 * the main thread with the command ID, whether or not the request succeeded.
 */
package com.prinerex.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.prinerex.listener.LoadDataCallback;
import com.prinerex.model.Language;
import com.prinerex.request.BaseRequest;
import com.prinerex.request.GetCategoryRequest;
import com.prinerex.request.GetDownloadPicRequest;
import com.prinerex.request.GetFactoryPicRequest;
import com.prinerex.request.IRequest;
import com.prinerex.request.Param;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.HttpConnectWrapper;
import com.prinerex.util.IOUtil;
import com.prinerex.util.LogUtil;
import com.prinerex.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class FontManage {

	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static FontManage fontManager;
	private Context context;
	private PreferencesHelper preferencesHelper;

	private FontManage() {

	}

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public synchronized static FontManage getInstance() {
		if (fontManager == null) {
			fontManager = new FontManage();
		}
		return fontManager;
	}

	/**
	 * 请求和解析json数据
	 * 
	 * @param baseRequest
	 *            请求对象
	 * @param loadDataCallback
	 *            解析数据后的回调
	 */
	public void webServerRequest(Context context, BaseRequest baseRequest,
			LoadDataCallback loadDataCallback) {
		// Kept on the shared instance because getHttpPost and savePreferences read it from here;
		// the application's context, so no activity is held after it is gone.
		this.context = context.getApplicationContext();
		// Param pairs the request with its callback; the task runs getHttpPost off the main thread
		// and calls back afterwards.
		new LoadDataTask().execute(new Param(baseRequest, loadDataCallback));
	}

	/**
	 * 发送请求，并按命令类型保存返回的json数据或图片文件。
	 * 
	 * @param param
	 *            请求对象和回调
	 */
	private void getHttpPost(Param param) {
		InputStream is = null;
		try {
			HttpConnectWrapper httpConnectWrapper = new HttpConnectWrapper(
					context);
			// Command 0 posts to the ad address and every other command posts to the font address;
			// the body is the request's JSON bytes.
			Hashtable<String, String> mHeads = new Hashtable<String, String>();
			mHeads.put("accept-encoding", "gzip");
			is = httpConnectWrapper
					.httpPost(
							// 0:	广告      
							// 1：获取所有语言
							// 2：通过语言名称获取类别
							// 3：图片预览
							// 4：图片缩略图
							param.baseRequest.CommandID == 0 ? "http://203.0.113.10/wallpaperMarket/AdServlet?action=fontManagerSearch" : "http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action",
							param.baseRequest.toJson().getBytes(), mHeads);
			// A null stream skips all storing, yet onPostExecute still calls the callback.
			if (is == null) {
				return;
			}

			// A command ID that matches no case stores nothing.
			switch (param.baseRequest.CommandID) {
			/** 广告*/
			case 0:
				// If opening the asset also throws, finally still runs with an empty string, which
				// savePreferences skips, and the outer catch logs the error.
				String searchrecommend_json = "";
				try {
					// 获取服务器返回的json
					searchrecommend_json = IOUtil.InputStream2String(is);
					// 解析json
					HelpUtil.JsonToAdList(searchrecommend_json);
				} catch (Exception e) {
					// 发生异常时读取本地预置文件
					searchrecommend_json = IOUtil.InputStream2String(context
							.getResources().getAssets()
							.open("searchrecommend_preferences"));
				} finally {
					// 更新本地资源
					savePreferences("searchrecommend_preferences",
							"searchrecommend", searchrecommend_json);
				}
				break;
				/** 获取所有语言*/
			case IRequest.GET_RECOMMENDJSON:
				String recommend_json = "";
				try {
					// 获取服务器返回的json
					recommend_json = IOUtil.InputStream2String(is);
					// 解析json
					HelpUtil.JsonToLanguageList(recommend_json);
				} catch (Exception e) {
					// 发生异常时读取本地预置文件
					recommend_json = IOUtil.InputStream2String(context
							.getResources().getAssets()
							.open("recommend_preferences"));
				} finally {
					// 更新本地资源
					savePreferences("recommend_preferences", "recommend",
							recommend_json);
				}
				break;
				/**通过语言名称获取类别*/
			case IRequest.GET_CATEGORYJSON:
				String category_json = "";
				// 类别缓存文件名称尾部数字
				int categoryIndex = -1;
				try {
					// 获取服务器返回的json
					category_json = IOUtil.InputStream2String(is);
					// A languageID of -1 uses index 1 and parses a language list; any other ID
					// takes its index from the language name and parses one Language.
					if (((GetCategoryRequest) param.baseRequest).languageID == -1) {
						categoryIndex = 1;
						// 解析json
						HelpUtil.JsonToLanguageList(category_json);
					} else {
						categoryIndex = HelpUtil.getLanguageCategory(context,
								((GetCategoryRequest) param.baseRequest).languageName);
						// 解析json
						HelpUtil.JsonToObject(category_json, Language.class);
					}
				} catch (Exception e) {
					Log.i("", "hel:服务器json异常，拿默认数据。json:" + category_json);
					// 读取本地预置的类别数据
					category_json = IOUtil.InputStream2String(context
							.getResources().getAssets()
							.open("category_preferences" + categoryIndex));
				} finally {
					// 更新本地资源
					savePreferences("category_preferences" + categoryIndex,
							"category", category_json);
				}
				break;
				/**获取字体预览图*/
			case IRequest.GET_DOWNLOADPREVIEW:
				// nameInFolder runs first; a rejected name throws to the outer catch, so nothing
				// is written.
				IOUtil.writeToSD(
						context,
						is,
						"/rightyoo_font/preview/",
						nameInFolder("/rightyoo_font/preview/",
								((GetDownloadPicRequest) param.baseRequest).picName));
				break;
				/**获取字体缩略图*/
			case IRequest.GET_DOWNLOADTHUM:
				IOUtil.writeToSD(
						context,
						is,
						"/rightyoo_font/thum/",
						nameInFolder("/rightyoo_font/thum/",
								((GetDownloadPicRequest) param.baseRequest).picName));
				break;
				/**获取字体图片*/
			case IRequest.GET_RECOMMENDPIC:
				String filepath = "/rightyoo_font/preview/";
				String picName = ((GetDownloadPicRequest) param.baseRequest).picName;
				// pic_flag 1 selects the head folder, 2 selects the grid folder, and any other
				// value keeps the preview folder.
				switch (((GetDownloadPicRequest) param.baseRequest).pic_flag) {
				/**头*/
				case 1:
					filepath = "/rightyoo_font/head/";
					break;
				/**宫*/
				case 2:
					filepath = "/rightyoo_font/grid/";
					break;
				}
				IOUtil.writeToSD(context, is, filepath,
						nameInFolder(filepath, picName));
				break;
				/**获取出厂默认手机 后续手机预览和手机样式配色*/
			case IRequest.GET_FACTORYFONT:
				// A name containing _pre.png, such as a_pre.png, goes to /rightyoo_font/preview/;
				// any other name goes to /rightyoo_font/thum/.
				String factoryFolder = ((GetFactoryPicRequest) param.baseRequest).defaultMobilePhoneFileName
						.indexOf("_pre.png") > -1 ? "/rightyoo_font/preview/" : "/rightyoo_font/thum/";
				IOUtil.writeToSD(
						context,
						is,
						factoryFolder,
						nameInFolder(factoryFolder,
								((GetFactoryPicRequest) param.baseRequest).defaultMobilePhoneFileName));
				break;
			}
		} catch (Exception e) {
			// Catches every failure in the block, including a failed cast of the request type or a
			// rejected file name, and only logs it.
			LogUtil.e("服务器异常!" + e.getMessage());
		} finally {
			// 关闭IO流
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 确认文件名解析后仍位于指定目录内
	 */
	private static String nameInFolder(String folder, String name)
			throws IOException {
		// Returns name unchanged. It throws if name is null or if its canonical path leaves
		// folder; for example, "../x.png" under "/rightyoo_font/preview/" resolves to
		// "/rightyoo_font/x.png" and is rejected.
		if (name == null) {
			throw new IOException("file name is null");
		}
		// Both paths are canonicalized, so .. segments are resolved before the prefix test and the
		// two sides compare in the same form.
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		// The trailing separator rejects sibling folders such as "/rightyoo_font/preview2" and rejects
		// the folder itself (name ".").
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("file name outside folder: " + name);
		}
		return name;
	}

	/**
	 * 精简方法，方便保存资源文件
	 * 
	 * @param json
	 */
	private void savePreferences(String fileName, String key, String json) {
		// Empty text and an empty JSON array are not stored, so the value already saved under key
		// stays.
		if (!TextUtils.isEmpty(json) && !"[]".equals(json)) {
			// Each fileName is its own private preferences file; the helper field is replaced on
			// every call.
			preferencesHelper = new PreferencesHelper(context
					.getSharedPreferences(fileName, Context.MODE_PRIVATE));
			preferencesHelper.put(key, json);
		}
	}

	class LoadDataTask extends AsyncTask<Param, Void, Void> {

		/**
		 * Saved in doInBackground so that onPostExecute can reach the callback and the command ID.
		 */
		private Param param;

		@Override
		protected Void doInBackground(Param... params) {
			// Only the first Param is used; webServerRequest always passes exactly one.
			param = params[0];
			getHttpPost(param);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null callback is allowed and is simply skipped.
			if (param.loadDataCallback != null) {
				param.loadDataCallback.callback(param.baseRequest.CommandID);
			}
		}
	}
}
