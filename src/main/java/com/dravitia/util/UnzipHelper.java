/*
 * Copies bundled asset files into the Cocos2d-x writable directory and deletes files or folders
 * there. init stores the activity that every asset copy needs, then checks a stored versionCode
 * and a beta0512 flag in SharedPreferences. On a first run, an upgrade or a failed version lookup,
 * it saves the new values, deletes main/v.o and copies every asset listed under "zip". After that
 * check, init always copies script/Entries.lua. Each copy reuses the relative path as its
 * destination under the writable directory, creates any missing parent folders and removes a
 * partly written file on failure.
 */
package com.dravitia.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UnzipHelper implements Serializable {

	private static final long serialVersionUID = -2150442786270849826L;

	/**
	 * Set only by init; the copy methods call sActivity.getAssets(), so init must run before them.
	 */
	private static Activity sActivity;

	/**
	 * Deletes children depth-first so each folder is empty before its own delete; a null or
	 * non-directory argument is ignored.
	 */
	private static void deleteFileFolder(File FilePath) {
		if (FilePath == null || !FilePath.isDirectory()) {
			return;
		}
		File[] files = FilePath.listFiles();
		for (File temp : files) {
			if (temp.isDirectory()) {
				deleteFileFolder(temp);
			} else {
				temp.delete();
			}
		}
		FilePath.delete();
	}

	public static void init(Activity activity) {
		sActivity = activity;
		// Stays -1 if the lookup throws, and the check below treats any negative value as needing
		// a copy.
		int verCode = -1;
		try {
			verCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = activity.getSharedPreferences(
				"" + UnzipHelper.class.getCanonicalName(), Activity.MODE_PRIVATE);

		// The defaults -2 and false make a first launch always copy; for example, a fresh install
		// with versionCode 5 copies because 5 > -2.
		int oldverCode = sp.getInt("versionCode", -2);
		boolean beta0512 = sp.getBoolean("beta0512", false);
		// With stored 5 and the flag true, version 5 skips the copy and version 6 runs it.
		if (verCode < 0 || verCode > oldverCode || !beta0512) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("versionCode", verCode);
			editor.putBoolean("beta0512", true);
			// The values are saved before the copy starts, so later launches of the same version
			// skip it however this copy ends.
			editor.commit();

			File vfile = new File(Cocos2dxHelper.getWriteableDir() + "main/v.o");
			vfile.delete();
			unzipFiristV("zip");// 只在首次安装或版本升级时运行
		}
		// Runs on every init, so this script is overwritten from the assets at each start.
		unzipFileFromAssets("script/Entries.lua", "script/Entries.lua");
	}

	// 清空可写目录
	public static final void cleanDirectory() {
		delete(Cocos2dxHelper.getWriteableDir());
	}

	// 往可写目录拷贝你指定的素材
	public static final void unzipFirst(String[] zipSrc, String dir) {
		// For dir "res" and path "a.png", the asset res/a.png is copied to res/a.png in the
		// writable directory.
		for (String path : zipSrc) {
			String zippath = dir + "/" + path;
			unzipFileFromAssets(zippath, zippath);
		}
		System.err.println("unzipFirst completed!");
	}

	// 把asset目录下的所有文件拷贝到可写目录下
	public static final void unzipFiristV(String dir) {
		Vector<String> srcs = FileUtil.getAssetsFiles(dir, sActivity);
		for (String path : srcs) {
			// Each returned path is used unchanged as both the asset path and the destination
			// path.
			UnzipHelper.unzipFileFromAssets(path, path);
		}
		System.err.println("unzipFiristV completed!");
	}

	public static final void removeOld() {
		// The deletion happens only if the VM runs its shutdown hooks.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				delete(Cocos2dxHelper.getWriteableDir());
			}
		});
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
	 * owns both.
	 */
	private static final void copyFile(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = is.read(buffer)) != -1)
			os.write(buffer, 0, count);
	}

	/**
	 * Accepts null and only prints an IOException, so cleanup code can call it unconditionally.
	 */
	private static final void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static final String getDirPath(String path) {
		// "a/b/c.txt" gives "a/b"; a path with no slash gives substring(0, -1), which throws.
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * Overwrites any existing file at the destination.
	 */
	public static void unzipFileFromAssets(String pathSrc, String pathDis) {
		String unzipPath = Cocos2dxHelper.getWriteableDir() + pathDis;
		AssetManager assets = sActivity.getAssets();
		InputStream is = null;
		OutputStream os = null;

		try {
			is = assets.open(pathSrc);
			File fileParent = new File(getDirPath(unzipPath));

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
			System.err
					.println(String.format("Assets/%s -> %s", pathSrc, unzipPath));

			os = new FileOutputStream(unzipPath);

			copyFile(is, os);

			is.close();
			os.flush();
			os.close();
		} catch (Exception e) {
			// Wrapped so that a failure while logging does not escape the handler.
			try {
				Log.e("tag", e.getMessage());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			close(is);
			close(os);
			// A non-null os means the destination was opened, so a partial file is removed; if the
			// asset failed to open, nothing on disk is touched.
			if (os != null) {
				new File(unzipPath).delete();
			}
		}
	}

	public static void unzipFileFromAssetsIfNotExisted(String pathSrc,
													   String pathDis) {

		String unzipPath = Cocos2dxHelper.getWriteableDir() + pathDis;
		File file = new File(unzipPath);
		// An existing file is kept whatever its contents, so this never refreshes outdated copies.
		if (file.exists()) {
			System.err.println(unzipPath + " already existed!");
		} else {
			AssetManager assets = sActivity.getAssets();
			InputStream is = null;
			OutputStream os = null;

			try {
				is = assets.open(pathSrc);
				File fileParent = new File(getDirPath(unzipPath));

				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}
				System.err.println(String.format("Assets/%s -> %s", pathSrc,
						unzipPath));

				os = new FileOutputStream(unzipPath);

				copyFile(is, os);

				is.close();
				os.flush();
				os.close();
			} catch (Exception e) {
				try {
					Log.e("tag", e.getMessage());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				close(is);
				close(os);
				if (os != null) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns false for a missing path; otherwise the result comes from the file or directory
	 * branch.
	 */
	public static boolean delete(String Filename) {
		File file = new File(Filename);
		// 如果文件不存在，则返回false
		if (!file.exists()) {
			System.out.println("Delete File Falied:" + Filename + " not existed!");
			return false;
		}

		if (file.isFile()) {
			return deleteFile(Filename);
		} else {
			return deletedirectory(Filename);
		}
	}

	public static boolean deleteFile(String Filename) {
		File file = new File(Filename);

		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists()) {
			file.delete();
			System.out.println("Delete single file:" + Filename + "succeed!");
			return true;
		} else {
			System.out.println("Delete single file:" + Filename + " failed!");
			return false;
		}
	}

	public static boolean deletedirectory(String dir) {

		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("Delete Directory Failed!" + dir + " not existed!");
			return false;
		}

		boolean flag = true;

		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Stops at the first child that fails, leaving later children and this folder in place.
		for (int i = 0; i < files.length; i++) {

			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
			// 删除子目录
			else {
				flag = deletedirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}

		if (!flag) {
			System.out.println("Delete Directory Failed!");
			return false;
		}

		// 删除当前目录
		if (dirFile.delete()) {
			System.out.println("Delete Directory " + dir + " Succeed!");
			return true;

		} else {
			System.out.println("Delete Directory " + dir + " Failed!");
			return false;
		}
	}
}
