// Stand-in for the Cocos2d-x engine's helper: only the writable folder, set by Cocos2dxActivity.onCreate.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private static String sWriteableDir;

	static void setWriteableDir(String dir) {
		sWriteableDir = dir;
	}

	public static String getWriteableDir() {
		return sWriteableDir;
	}
}
