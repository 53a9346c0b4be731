/*
 * Walks the assets tree depth-first from the start path and collects, in one Vector, every path
 * whose listing is empty (a file or an empty folder); when a listing throws, the trace is printed
 * and that branch is skipped.
 */
package com.dravitia.util;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Vector;

public class FileUtil {

	// 列出assets下dir目录中的所有文件(含子目录), 路径相对assets
	public static Vector<String> getAssetsFiles(String dir, Activity activity) {
		Vector<String> files = new Vector<String>();
		addAssetsFiles(activity.getAssets(), dir, files);
		return files;
	}

	private static void addAssetsFiles(AssetManager assets, String path, Vector<String> files) {
		String[] names;
		try {
			names = assets.list(path);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (names.length == 0) {
			files.add(path);
			return;
		}
		for (String name : names) {
			addAssetsFiles(assets, path + "/" + name, files);
		}
	}
}
