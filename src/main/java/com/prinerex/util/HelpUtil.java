/*
 * Holds helpers shared by screens. Gson parsing turns bad or empty JSON into ParseJsonException.
 * Other helpers query the network and display, manage one shared wait dialog, and load category
 * data. That data is read from preference files category_preferences1, 2 and so on under the key
 * category, with a bundled asset of the same name as fallback. File 1 holds the language list, and
 * file i+1 supplies the entry at index i. Four static download lists are filled from AppDBHelp by
 * the getDownload*List methods and read by isDownload.
 */
package com.prinerex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.prinerex.activity.R;
import com.prinerex.exception.ParseJsonException;
import com.prinerex.model.Ad;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用工具方法
 */
public class HelpUtil {

	/**
	 * Only one wait dialog is tracked: buildWaitDialog replaces it and closeWaitDialog clears it.
	 */
	private static ProgressDialog waitDialog;

	/** 各下载状态的列表，由工作线程整体替换，界面线程只读 */
	private static volatile List<Download> downloadList;
	private static volatile List<Download> downloadingList;
	private static volatile List<Download> downloadPauseList;
	private static volatile List<Download> downloadInstallList;

	public static List<Language> JsonToLanguageList(String json) {
		// The anonymous TypeToken subclass keeps the generic element type, which a plain class
		// literal would lose to erasure.
		return parse(json, new TypeToken<ArrayList<Language>>() {}.getType());
	}

	public static List<Ad> JsonToAdList(String json) {
		return parse(json, new TypeToken<ArrayList<Ad>>() {}.getType());
	}

	public static <T> T JsonToObject(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	/** 解析失败、结果为空时抛出ParseJsonException */
	private static <T> T parse(String json, Type type) {
		T t;
		try {
			t = new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			// JsonParseException is the Gson parent of its syntax errors, so malformed text is
			// rethrown as the app's own unchecked exception.
			throw new ParseJsonException("bad json: " + e.getMessage());
		}
		// Gson returns null for an empty string, which is what PreferencesHelper.getString gives
		// for a missing key. That case and an empty list both become ParseJsonException, which
		// callers use as the signal to fall back to bundled data.
		if (t == null || (t instanceof List && ((List<?>) t).isEmpty())) {
			throw new ParseJsonException("empty json");
		}
		return t;
	}

	/** 没有可用网络时返回0，否则返回网络类型+1 */
	public static int checkNetWorkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Adds 1 so a connected network is never 0: with the platform constants, mobile (0) gives
		// 1 and Wi-Fi (1) gives 2.
		return info.getType() + 1;
	}

	/** 0 屏幕宽度px，1 屏幕高度px，2 密度 */
	public static float getMobileParams(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (type == 0) {
			return dm.widthPixels;
		} else if (type == 1) {
			return dm.heightPixels;
		}
		// Any type other than 0 or 1 returns the density.
		return dm.density;
	}

	/** 状态栏高度px */
	public static int getMobileFrameHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name; returns 0 when the resource
		// does not exist.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void buildWaitDialog(Context context) {
		// Closing first keeps an earlier dialog from staying on screen with no reference left to
		// dismiss it.
		closeWaitDialog();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage(context.getString(R.string.label_loading));
		// The dialog is not cancelable, so it stays until closeWaitDialog is called.
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	public static void closeWaitDialog() {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
	}

	public static boolean isContain(List<String> list, String str) {
		return list != null && list.contains(str);
	}

	/** 所有语言的列表：缓存的category_preferences1，没有时读预置文件 */
	public static List<Language> loadCategoryInitData(Context context) {
		try {
			// A missing preference gives an empty string, which parse rejects, so the bundled
			// asset is used instead. A parse failure of the asset is not caught here, while an
			// unreadable asset yields an empty list.
			return JsonToLanguageList(readCategoryPreferences(context, 1));
		} catch (ParseJsonException e) {
			try {
				return JsonToLanguageList(readAsset(context, "category_preferences1"));
			} catch (IOException e1) {
				e1.printStackTrace();
				return new ArrayList<Language>();
			}
		}
	}

	/** 所有分类及其字体：第一个来自语言列表，其余来自category_preferencesN（N = 下标+1） */
	public static List<Language> loadLocalData(Context context) {
		List<Language> initList = loadCategoryInitData(context);
		List<Language> list = new ArrayList<Language>();
		// With three languages, index 0 comes straight from the language list, index 1 from
		// category_preferences2 and index 2 from category_preferences3. A category missing from
		// both sources is skipped, so later entries move down one position.
		for (int i = 0; i < initList.size(); i++) {
			if (i == 0) {
				list.add(initList.get(0));
				continue;
			}
			Language language;
			try {
				language = JsonToObject(readCategoryPreferences(context, i + 1), Language.class);
			} catch (ParseJsonException e) {
				try {
					// This catch covers both the IOException of a missing asset and a
					// ParseJsonException from its content.
					language = JsonToObject(readAsset(context, "category_preferences" + (i + 1)), Language.class);
				} catch (Exception e1) {
					// 没有该分类的数据
					continue;
				}
			}
			list.add(language);
		}
		return list;
	}

	private static String readCategoryPreferences(Context context, int n) {
		return new PreferencesHelper(context.getSharedPreferences("category_preferences" + n, Context.MODE_PRIVATE)).getString("category");
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream is = context.getAssets().open(name);
		try {
			return IOUtil.InputStream2String(is);
		} finally {
			is.close();
		}
	}

	/** 该语言所在的category_preferencesN的N，没有时为-1 */
	public static int getLanguageCategory(Context context, String languageName) {
		List<Language> list = loadCategoryInitData(context);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getLanguageName() != null && list.get(i).getLanguageName().equals(languageName)) {
				// Returns i + 1 to match the file numbering of loadLocalData, so the first
				// language maps to category_preferences1.
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * flag 1按字体ID，flag 2按字体文件名（不含路径）匹配。每个匹配的字体一个Language（分类的id和名称），
	 * 其中是该字体的副本，fontFile为传入的fontFile。
	 */
	public static List<Language> findLocalDataByFlag(List<Language> languages, List<Font> fonts, int flag) {
		List<Language> result = new ArrayList<Language>();
		if (languages == null || fonts == null) {
			return result;
		}
		Gson gson = new Gson();
		// Each requested font searches the languages in order and uses only the first match; break
		// search leaves the language loop so the next font starts fresh.
		for (Font font : fonts) {
			search:
			for (Language language : languages) {
				if (language.getLanguageChildList() == null) {
					continue;
				}
				for (Font f : language.getLanguageChildList()) {
					boolean match;
					if (flag == 1) {
						match = font.getId() != null && font.getId().equals(f.getId());
					} else {
						// Flag 2 compares only the file name of the given path: a path ending in
						// /font/abc.ttf matches a stored fontFile of abc.ttf. Any flag other than
						// 1 or 2 matches nothing.
						match = flag == 2 && font.getFontFile() != null && new File(font.getFontFile()).getName().equals(f.getFontFile());
					}
					if (match) {
						// The Gson round trip makes a separate Font, so setting fontFile below
						// leaves the font inside languages unchanged.
						Font copy = gson.fromJson(gson.toJson(f), Font.class);
						if (font.getFontFile() != null) {
							copy.setFontFile(font.getFontFile());
						}
						List<Font> childList = new ArrayList<Font>();
						childList.add(copy);
						Language l = new Language();
						l.setId(language.getId());
						l.setLanguageName(language.getLanguageName());
						l.setLanguageChildList(childList);
						result.add(l);
						break search;
					}
				}
			}
		}
		return result;
	}

	/** apk文件的包名，读不出时为null */
	public static String getApkPackageName(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package.
		return info == null ? null : info.packageName;
	}

	/** 已安装应用中名称为label的包名 */
	public static String getInstallPackagenamByLabel(Context context, String label) {
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// Returns the first installed package whose loaded label equals label exactly.
			if (info.applicationInfo != null && info.applicationInfo.loadLabel(pm).toString().equals(label)) {
				return info.packageName;
			}
		}
		return null;
	}

	public static void getDownloadList(Context context) {
		// Each of these four methods replaces its whole list at once, so a reader on another
		// thread sees either the old list or the new one.
		downloadList = AppDBHelp.getInstance(context).getDownloadByFontID(null, new int[] { 3 });
	}

	public static void getDownloadingList(Context context) {
		downloadingList = AppDBHelp.getInstance(context).getDownloadByFontID(null, new int[] { 1 });
	}

	public static void getDownloadPauseList(Context context) {
		downloadPauseList = AppDBHelp.getInstance(context).getDownloadByFontID(null, new int[] { 2, 5 });
	}

	public static void getDownloadInstallList(Context context) {
		downloadInstallList = AppDBHelp.getInstance(context).getDownloadByFontID(null, new int[] { 4 });
	}

	/** flag 1下载中，2暂停，3已下载，4已安装；name不为null时按文件名，否则按字体ID匹配 */
	public static boolean isDownload(String fontId, String name, int flag) {
		// Flag 2 reads the list loaded with codes 2 and 5. A list that was never loaded, or a flag
		// outside 1 to 4, gives false.
		List<Download> list = flag == 1 ? downloadingList : flag == 2 ? downloadPauseList : flag == 3 ? downloadList : flag == 4 ? downloadInstallList : null;
		if (list == null) {
			return false;
		}
		for (Download d : list) {
			// When name is given, only the file name is compared and fontId is ignored; otherwise
			// the numeric font ID is turned into a string before comparing.
			if (name != null ? name.equals(d.getFontFileName()) : String.valueOf(d.getFontID()).equals(fontId)) {
				return true;
			}
		}
		return false;
	}
}
