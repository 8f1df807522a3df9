/*
 * Stores and reads ad images in one folder under the FileUtil storage root. saveImage writes
 * through IOUtil.writeToSD, and the other methods then find the file by name.
 */
package com.prinerex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 广告图片的本地存储（getSDPath + /rightyoo_font/ad/）
 */
public class ToolUtils {
	private static final String AD_FOLDER = "/rightyoo_font/ad/";

	public static boolean isFileExist(Context context, String name) {
		String root = FileUtil.getSDPath(context);
		// Returns false when there is no storage root or when the name refers to a directory
		// rather than a file.
		return root != null && new File(root + AD_FOLDER, name).isFile();
	}

	public static Drawable getLocalImage(Context context, String name) {
		return Drawable.createFromPath(FileUtil.getSDPath(context) + AD_FOLDER + name);
	}

	public static boolean isSDcardExist() {
		// Uses the same mounted check as FileUtil.getReallySDPath but does not return the
		// directory.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 保存图片，返回文件路径；保存失败返回null */
	public static String saveImage(Context context, String name, InputStream is) {
		try {
			IOUtil.writeToSD(context, is, AD_FOLDER, name);
			// The path is rebuilt from the same root and folder that writeToSD used.
			return FileUtil.getSDPath(context) + AD_FOLDER + name;
		} catch (IOException e) {
			LogUtil.e("saveImage " + name + " " + e.getMessage());
			return null;
		}
	}
}
