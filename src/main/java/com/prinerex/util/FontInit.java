/*
 * Performs startup setup inside the constructor, in order. It copies three senior-setting switches
 * into the FontApplication singleton, records device details, and lists the labels of installed
 * font packages, then creates the storage folders. Results are stored in FontApplication rather
 * than returned, so the constructor must finish before code reads those values.
 */
package com.prinerex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.prinerex.activity.FontApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 启动初始化（在Splash的工作线程中执行）：设置开关、机型信息、已安装字体列表、存储目录
 */
public class FontInit {
	private static final String FONT_PACKAGE_PREFIX = "com.monotype.android.font.";
	private Context context;

	public FontInit(Context context, Handler handler) {
		this.context = context;
		initSettings();
		initSystemInfo();
		initInstallList();
		initFolders();
	}

	/** 高级设置中的三个开关 */
	private void initSettings() {
		SharedPreferences sp = context.getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE);
		FontApplication app = FontApplication.getInstance();
		// Missing keys default to false, so a fresh install starts with all three switches off.
		app.setGoonClick(sp.getBoolean("settingsenior_isgoon", false));
		app.setSoundClick(sp.getBoolean("settingsenior_issilent", false));
		app.setNotifyClick(sp.getBoolean("settingsenior_isnotify", false));
	}

	/** 机型信息，随请求发送 */
	private void initSystemInfo() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Map<String, String> map = new HashMap<String, String>();
		map.put("model", Build.MODEL);
		map.put("manufacturer", Build.MANUFACTURER);
		map.put("release", Build.VERSION.RELEASE);
		map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		map.put("locale", Locale.getDefault().toString());
		// Screen size is in pixels, width first, for example 1080x1920.
		map.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		FontApplication.getInstance().setSystemInfoMap(map);
	}

	/** 已安装字体包的名称 */
	private void initInstallList() {
		PackageManager pm = context.getPackageManager();
		List<String> installList = new ArrayList<String>();
		// Only packages whose name starts with the font prefix are kept, and their display labels
		// are stored, not their package names.
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if (info.packageName != null && info.packageName.startsWith(FONT_PACKAGE_PREFIX)) {
				installList.add(pm.getApplicationLabel(info).toString());
			}
		}
		FontApplication.getInstance().setInstallList(installList);
	}

	/** 创建存储目录 */
	private void initFolders() {
		String root = FileUtil.getSDPath(context);
		if (root == null) {
			return;
		}
		String[] folders = { "font", "preview", "thum", "head", "grid" };
		for (String folder : folders) {
			// mkdirs also creates rightyoo_font on the first call and does nothing for folders
			// that already exist; its result is not checked.
			new File(root + "/rightyoo_font/" + folder).mkdirs();
		}
	}
}
