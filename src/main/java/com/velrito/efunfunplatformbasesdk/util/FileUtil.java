/*
 * Reads and writes small UTF-8 text files by directory and name under the root that getSdCardPath
 * returns, and isSdCardAvailable tells whether that storage is mounted. readFile loads the whole
 * file into memory, and writeFile replaces any old content after creating the folder.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * SD卡上的小文件，卸载重装后仍保留
 */
public class FileUtil {

	/** SD卡根目录，结尾无"/" */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static String readFile(String dir, String name) throws IOException {
		InputStream in = new FileInputStream(new File(dir, name));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Bytes are decoded only after everything is read, so a multi-byte UTF-8 character
			// split across two 1024-byte reads still decodes correctly.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** 覆盖写入，目录不存在时创建 */
	public static void writeFile(String dir, String name, String content) throws IOException {
		File folder = new File(dir);
		// mkdirs is tried only for an absent folder, and its false result becomes an IOException.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		OutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
