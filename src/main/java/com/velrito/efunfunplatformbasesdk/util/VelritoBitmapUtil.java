/*
 * Draws text centered on a copy of a background image and saves it as a PNG in the game's folder
 * on external storage. It returns the file path, or the has_exception marker on any failure. Both
 * public methods share getPaint for the text style and save for creating the folder, writing the
 * PNG and sending the media scan broadcast. saveIdRecoveryBitmap also writes the app's game_name
 * string into game_name_file.db in that folder.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把游客的ID、密码或绑定的账号画到图片上，存到SD卡
 */
public class VelritoBitmapUtil {

	private static final String TAG = "VelritoBitmapUtil";
	private static final String HAS_EXCEPTION = "has_exception";

	/**
	 * 游客找回账号用的图片（ID与密码），并记下游戏名
	 * @return 图片路径，失败时为"has_exception"
	 */
	public static String saveIdRecoveryBitmap(Context context, Bitmap bg, String uid, String pwd) {
		try {
			// Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on and bg itself
			// is not changed.
			Bitmap bitmap = bg.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = getPaint(bitmap);
			// With CENTER alignment, x is the middle and y the baseline: on a 400-pixel-high
			// image, uid sits at 180 and pwd at 260.
			canvas.drawText(uid, bitmap.getWidth() / 2f, bitmap.getHeight() * 0.45f, paint);
			canvas.drawText(pwd, bitmap.getWidth() / 2f, bitmap.getHeight() * 0.65f, paint);
			String path = save(context, bitmap, "velrito_uid_recovery.png");
			// A missing game_name resource gives id 0, and getString then throws. The caller gets
			// has_exception even though the image is already saved.
			String gameName = context.getString(context.getResources().getIdentifier("game_name", "string",
					context.getPackageName()));
			FileUtil.writeFile(getDir(), "game_name_file.db", gameName);
			return path;
		} catch (Exception e) {
			VelritoLog.e(TAG, "saveIdRecoveryBitmap: " + e);
			return HAS_EXCEPTION;
		}
	}

	/**
	 * 绑定账号的图片 velrito_<account>.png
	 * @return 图片路径，失败时为"has_exception"
	 */
	public static String saveVelritoCountBitmap(Context context, Bitmap bg, String account) {
		try {
			Bitmap bitmap = bg.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(account, bitmap.getWidth() / 2f, bitmap.getHeight() * 0.55f, getPaint(bitmap));
			// Each account gets its own file, and saving the same account again overwrites it.
			return save(context, bitmap, "velrito_" + account + ".png");
		} catch (Exception e) {
			VelritoLog.e(TAG, "saveVelritoCountBitmap: " + e);
			return HAS_EXCEPTION;
		}
	}

	private static String getDir() {
		return FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE;
	}

	private static Paint getPaint(Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text height is 8% of the image height, for example 32 pixels on a 400-pixel-high image.
		paint.setTextSize(bitmap.getHeight() * 0.08f);
		return paint;
	}

	private static String save(Context context, Bitmap bitmap, String name) throws IOException {
		File dir = new File(getDir());
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
		// 让图库看到这张图
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file.getPath();
	}
}
