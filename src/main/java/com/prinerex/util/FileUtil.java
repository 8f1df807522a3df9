/*
 * Resolves the app's storage root and works with files under it. getSDPath chooses external
 * storage or the internal files directory based on a settings flag, and decodeBitmap builds its
 * path by appending a relative path to that root. The two fileStuffFilter overloads collect files
 * by suffix: one lists a single directory, the other searches all subdirectories through walk.
 * deleteAbosluteFile removes a file or a whole tree and adds the deleted bytes to the shared
 * static size, which callers must reset to 0 themselves between uses.
 */
package com.prinerex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储路径和文件操作
 */
public class FileUtil {
	/** deleteAbosluteFile 累计删除的字节数，调用者用完后清零 */
	public static long size = 0;

	/**
	 * 应用存储根目录（无结尾斜杠）：设置选了SD卡且已挂载时为SD卡，否则为手机存储；都不可用时返回null
	 */
	public static String getSDPath(Context context) {
		// Reads the same preference file that FontInit reads the senior settings from. When the
		// flag is false or the card is not mounted, it falls back to the internal files directory,
		// so the result is null only if getFilesDir returns null.
		SharedPreferences sp = context.getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE);
		if (sp.getBoolean("settingsenior_downloadpath", false)) {
			File sd = getReallySDPath();
			if (sd != null) {
				return sd.getAbsolutePath();
			}
		}
		File phone = getPhonePath(context);
		return phone != null ? phone.getAbsolutePath() : null;
	}

	/** SD卡根目录，未挂载时为null */
	public static File getReallySDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/** 手机存储目录 */
	public static File getPhonePath(Context context) {
		return context.getFilesDir();
	}

	/**
	 * dir下直接以suffix结尾的文件（完整路径）
	 */
	public static List<String> fileStuffFilter(File dir, String suffix, List<String> list) {
		// When the caller passes a list, results are appended to it, so repeated calls can gather
		// several directories into one result.
		if (list == null) {
			list = new ArrayList<String>();
		}
		// listFiles returns null when dir is not a directory or cannot be read; the list is then
		// returned unchanged.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(suffix)) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		return list;
	}

	/**
	 * 遍历dir及其子目录，跳过excludedFolder（相对dir的路径）
	 */
	public static List<String> fileStuffFilter(File dir, String suffix, File excludedFolder, List<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		// excludedFolder is relative to dir: with dir /a and excludedFolder b, the subtree /a/b is
		// skipped.
		walk(dir, suffix, new File(dir, excludedFolder.getPath()), list);
		return list;
	}

	/**
	 * Searches depth-first and skips a directory whose absolute path equals the excluded one.
	 * Unlike the flat overload it does not check isFile, so any entry that is not a directory
	 * counts when its name ends with suffix.
	 */
	private static void walk(File dir, String suffix, File excluded, List<String> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (!f.getAbsolutePath().equals(excluded.getAbsolutePath())) {
					walk(f, suffix, excluded, list);
				}
			} else if (f.getName().endsWith(suffix)) {
				list.add(f.getAbsolutePath());
			}
		}
	}

	/** 文件大小格式化，如 1.2M、300K、12B */
	public static String formMatFileSize(long fileSize) {
		// The pattern 0.# keeps at most one decimal: 1536 bytes gives 1.5K, 3145728 gives 3M, and
		// 1023 stays 1023B.
		DecimalFormat df = new DecimalFormat("0.#");
		if (fileSize < 1024) {
			return fileSize + "B";
		} else if (fileSize < 1024 * 1024) {
			return df.format(fileSize / 1024.0) + "K";
		} else if (fileSize < 1024 * 1024 * 1024) {
			return df.format(fileSize / (1024.0 * 1024)) + "M";
		}
		return df.format(fileSize / (1024.0 * 1024 * 1024)) + "G";
	}

	/** 读取 getSDPath + relativePath 的图片，失败返回null */
	public static Drawable decodeBitmap(Context context, String relativePath) {
		String root = getSDPath(context);
		if (root == null) {
			return null;
		}
		// root has no trailing slash, so relativePath is expected to start with one.
		Bitmap bitmap = BitmapFactory.decodeFile(root + relativePath);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 删除文件或整个目录，删除的字节数累加到size并返回size
	 */
	public static long deleteAbosluteFile(String path) {
		File file = new File(path);
		// Children are deleted first because File.delete only removes an empty directory;
		// directories themselves add nothing to size.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteAbosluteFile(f.getAbsolutePath());
				}
			}
			file.delete();
		} else if (file.exists()) {
			// The length is read before deleting, because afterwards the file has none, and it is
			// counted only when delete succeeds. Two files of 100 and 50 bytes with size at 0
			// return 150.
			long length = file.length();
			if (file.delete()) {
				size += length;
			}
		}
		return size;
	}

	public static void renameFile(String from, String to) {
		new File(from).renameTo(new File(to));
	}

	/** 打开系统安装界面 */
	public static void installedAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system installer handle this view intent; NEW_TASK lets a
		// context that is not an Activity start it.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
