/*
 * Copies streams in 4 KB chunks, either into a UTF-8 string or into a file under the FileUtil
 * storage root; neither method closes the input stream it is given.
 */
package com.prinerex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读写
 */
public class IOUtil {

	/** 读取整个流为UTF-8字符串（流由调用者关闭） */
	public static String InputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		// Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character from
		// being split across two reads.
		return new String(bos.toByteArray(), "UTF-8");
	}

	/** 把流写到 getSDPath + folder + name，目录不存在时创建 */
	public static void writeToSD(Context context, InputStream is, String folder, String name) throws IOException {
		String root = FileUtil.getSDPath(context);
		if (root == null) {
			throw new IOException("no storage");
		}
		// folder is appended to the root directly, so it must begin with a separator, as in
		// /rightyoo_font/ad/.
		File dir = new File(root + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		// An existing file of the same name is truncated and overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
		} catch (IOException e) {
			// 写入失败时删除不完整的文件
			fos.close();
			// Deleting the partial file keeps a truncated copy from being found later by name.
			file.delete();
			throw e;
		}
		fos.close();
	}
}
