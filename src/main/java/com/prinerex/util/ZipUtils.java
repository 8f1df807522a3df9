/*
 * Extracts font files from a font APK stored under the FileUtil storage root. ZipFile walks every
 * entry, and IOUtil.writeToSD writes the entries under the requested prefixes. Output names come
 * from the APK's own file name, not from the entry names.
 */
package com.prinerex.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从字体apk中解出字库文件
 */
public class ZipUtils {

	/**
	 * 打开 getSDPath + relativeApkPath，把 prefixes 下的条目写到 getSDPath + outFolder：
	 * assets/fonts 下为 NAME.ttf，assets/font-en 下为 NAME_en.ttf（NAME 为apk文件名去掉.apk）
	 */
	public static void unZip(Context context, String relativeApkPath, String outFolder, String[] prefixes) throws IOException {
		String root = FileUtil.getSDPath(context);
		if (root == null) {
			throw new IOException("no storage");
		}
		String name = new File(relativeApkPath).getName();
		if (name.endsWith(".apk")) {
			// font/abc.apk gives abc, so the outputs are abc.ttf and abc_en.ttf.
			name = name.substring(0, name.length() - 4);
		}
		ZipFile zip = new ZipFile(root + relativeApkPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				for (String prefix : prefixes) {
					// Adding / keeps a prefix from matching a sibling folder whose name only
					// starts the same way, such as assets/fonts2.
					if (!entry.getName().startsWith(prefix + "/")) {
						continue;
					}
					String outName = null;
					// A prefix other than these two matches but writes nothing. Several entries
					// under one prefix all write to the same name, so the last one in archive
					// order remains.
					if ("assets/fonts".equals(prefix)) {
						outName = name + ".ttf";
					} else if ("assets/font-en".equals(prefix)) {
						outName = name + "_en.ttf";
					}
					if (outName != null) {
						IOUtil.writeToSD(context, zip.getInputStream(entry), outFolder, outName);
					}
				}
			}
		} finally {
			// Closing in finally releases the archive even when a write throws.
			zip.close();
		}
	}
}
