/*
 * Static helpers for local storage: creating directories and files, appending bytes to files,
 * reading whole files as text, deleting files and directory trees, measuring free space, loading a
 * colon-separated config, and keeping strings and booleans in a private SharedPreferences store.
 * Write and read paths go through createFile, which creates the target if it is absent. On an I/O
 * failure the write methods call checkSdCard, which always throws, turning the failure into an
 * SD-unavailable or not-enough-space exception depending on whether external storage is mounted.
 * No state is shared beyond the constants and the "FILEPATH" preferences file.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FileHelper {
	/**
	 * Fallback root used by makeRootDir when external storage is not mounted; it is deleted when
	 * storage is mounted.
	 */
	public static final String fileName = "./data/data/com.velrito.app/files/velrito";
	private static final int LOADFROM_ASSETS = 0;
	private static final int LOADFROM_SDCARD = 1;
	public static final String CONFIG_FILENAME = "system.properties";
	/**
	 * Chunk size, in bytes, of the buffer readFile uses per read.
	 */
	private static final int MAX_LENTH = 1024;
	
	public static final int NONE = 0;
	public static final int ERROR = -1;
	
	/** 创建目录 **/
	public static boolean makeDir(String downloadUrl, String installUrl,
			String bugUrl) {
		// Starts true and each mkdirs result is ANDed in, so one failed creation makes the result
		// false; directories that already exist count as success. The &= does not short-circuit,
		// so all three directories are attempted.
		boolean isCreated = true;
		File file = new File(downloadUrl);
		if (!isFileExist(file)) {
			isCreated &= file.mkdirs();
		}
		File file2 = new File(installUrl);
		if (!isFileExist(file2)) {
			isCreated &= file2.mkdirs();
		}

		File file3 = new File(bugUrl);
		if (!isFileExist(file3)) {
			isCreated &= file3.mkdirs();
		}
		return isCreated;
	}

	/** 创建目录 **/
	public static boolean makeDir(String path) {
		boolean isCreated = false;
		File file = new File(path);
		// When external storage is not mounted this returns false without touching the filesystem,
		// even for a path on internal storage.
		if (isSdCardAvailable()) {
			if (!isFileExist(file)) {
				isCreated = file.mkdirs();
			} else {
				isCreated = true;
			}
		}
		return isCreated;
	}

	/** 创建文件 **/
	public static File createDownloadFile(String path,String name) throws SDNotEnouchSpaceException {
		// The two strings are joined with no separator, so path needs a trailing slash, e.g. "dl/"
		// + "a.apk" gives "dl/a.apk".
		return createFile(path + name);
	}
	
	/** 创建文件 **/
	public static File createFile(String path) throws SDNotEnouchSpaceException {
		File file = new File(path);
		if (!isFileExist(file)) {
			try {
				// The boolean from createNewFile is ignored, and any IOException, such as one for
				// a missing parent directory, is rethrown as SDNotEnouchSpaceException whatever
				// its cause.
				file.createNewFile();
			} catch (IOException e) {
				throw new SDNotEnouchSpaceException(e.getMessage());
			}
		}
		return file;
	}

	/** 写文件 **/
	public static int writeFile(byte[] b, String path)
			throws SDUnavailableException, SDNotEnouchSpaceException {
		
		int pos = 0;
		// Null or empty input writes nothing and returns 0.
		if (b != null && b.length > 0) {
			RandomAccessFile file = null;
			try {
				File a = createFile(path);
				file = new RandomAccessFile(a, "rw");
				long count = file.length();
				// Seeking to the current length makes this an append, so repeated calls grow the
				// file and existing content is kept.
				file.seek(count);
				file.write(b);
				pos = b.length;
			}catch (IOException e) {
				 // checkSdCard throws in both of its branches, so an I/O error surfaces as one of
				 // the two SD exceptions after the finally block closes the file.
				 checkSdCard(b);
			}  finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Appends to a file the caller opened and still owns; it is not closed here. Returns b.length
	 * on success and 0 for null b, while a null file or an I/O error goes to checkSdCard, which
	 * throws.
	 */
	public static int writeFile(RandomAccessFile file,byte[] b)
			throws SDUnavailableException, SDNotEnouchSpaceException {
		int pos = 0;
		if (b != null) {
			if (file != null) {
			   try {
				   long count = file.length();
					file.seek(count);
			      file.write(b);
			      pos = b.length;
				} catch (IOException e) {
					VelritoLog.e(e.getMessage(), " fail");
					checkSdCard(b);
					pos = -1;
				}
			} else {
				checkSdCard(b);
				pos = -1;
			}
		}
		return pos;
	}
	
	public static int writeFile(RandomAccessFile file,byte[] b,int pos)
	throws SDUnavailableException, SDNotEnouchSpaceException {
		if (b != null) {
			if (file != null) {
			   try {
				   long count = file.length();
					file.seek(count);
			      // Only the first pos bytes are written and pos is returned, e.g. a 4096-byte
			      // buffer with pos 1000 appends 1000 bytes. A pos beyond b's length makes write
			      // throw IndexOutOfBoundsException, which this catch does not handle.
			      file.write(b,0,pos);
				} catch (IOException e) {
					VelritoLog.e(e.getMessage(), " fail");
					checkSdCard(b);
					pos = -1;
				}
			} else {
				checkSdCard(b);
				pos = -1;
			}
		}
		return pos;
	}

	/*
	 * 读文件
	 */
	public static String readFile(String path) {
		RandomAccessFile file = null;
		byte[] temp = new byte[MAX_LENTH];
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			// A missing path is created empty, so it yields "". The file is opened "rw" even
			// though it is only read.
			File a = createFile(path);
			file = new RandomAccessFile(a, "rw");
			int count = 0;
			while ((count = file.read(temp)) != -1) {
				// Copies up to MAX_LENTH bytes per read; a 2500-byte file takes reads of 1024,
				// 1024 and 452.
				content.write(temp, 0, count);
			}
		} catch (SDNotEnouchSpaceException e1) {
			VelritoLog.e(e1.getMessage(), "sd not enouch sapce");
		} catch (IOException e) {
			e.printStackTrace();
			VelritoLog.e(e.getMessage(), " fail");
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
					VelritoLog.e(e.getMessage(), " fail");
				}
			}
		}
		// Decodes with the platform default charset. After an error, whatever was read so far is
		// returned, never null.
		return content.toString();
	}

	/** 判断文件存在 **/
	public static boolean isFileExist(File file) {
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	/** 删除文件 **/
	public static boolean deleteFile(String path) {
		// Null gives false; a path that does not exist counts as deleted and returns true.
		if (path == null) {
			return false;
		} else {
			File file = new File(path);
			if (file.exists()) {
				return file.delete();
			} else {
				return true;
			}
		}
	}

	/**
	 * 删除该目录下的所有文件
	 * */
	public static boolean  deldir(String filepath) {
		File f = new File(filepath);// 定义文件路径
		// Acts only on existing directories and returns true in every case, including failed
		// deletes or an absent path.
		if (f.exists() && f.isDirectory()) {// 判断是文件还是目录
			if (f.listFiles().length == 0) {// 若目录下没有文件则直接删除
				f.delete();
				return true;
			} else {// 若有则把文件放进数组，并判断是否有下级目录
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						try {
							// Subdirectories are emptied recursively first, because File.delete
							// cannot remove a non-empty directory.
							deldir(delFile[j].getCanonicalPath());// 递规调用
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					delFile[j].delete();// 删除文件
				}
			}
			f.delete();
		}
		return true;
    }
	
	/** 本地文件的大小 **/
	public static long getLocalFileSize(String path) {
		File file = null;
		try {
			// Goes through createFile, so a missing path yields 0 and leaves an empty file behind.
			file = createFile(path);
		} catch (SDNotEnouchSpaceException e1) {
			VelritoLog.e(e1.getMessage(),
					"FileHelper.java getLocalFileSize() Exception");
		}
		long size = 0;
		if (isFileExist(file)) {
			size = file.length();
		}
		return size;
	}

	/**
	 * 1.优先从SD卡读取配置信息 2.如果SD卡不存在就从asset下面读取配置信息
	 */
	public static HashMap<String, String> loadProperties(Context context) {
		HashMap<String, String> temps = new HashMap<String, String>();
		InputStream is = null;
		StringBuffer sbuffer = new StringBuffer();
		int c;
		boolean istrean = false;
		FileInputStream fis = null;
		// The SD source is tried first and any exception falls back to assets. If both fail, is
		// stays null and the method returns null rather than an empty map.
		try {
			is = readSystemProperties(context, LOADFROM_SDCARD);
		} catch (Exception ex) {
			try {
				is = readSystemProperties(context, LOADFROM_ASSETS);
			} catch (IOException e) {
				e.printStackTrace();
				is = null;
			}
		}
		try {
			if (is != null) {
				c = 0;
				// The loop ends once the inner read returns -1. A last line with no trailing
				// newline is still parsed before the check.
				while (c != -1) {

					sbuffer.delete(0, sbuffer.length());
					while ((c = is.read()) != -1 && c != '\n') {
						// Each byte is cast to char on its own, so multi-byte UTF-8 characters
						// come out as separate chars.
						sbuffer.append((char) c);
					}
					String temp = sbuffer.toString().trim();
					if (temp.length() != 0 && !temp.startsWith("#")) {
						// Splits at the first colon: "host: a:b" gives key "host" and value "
						// a:b". Lines without a colon are ignored, and a later duplicate key
						// overwrites the earlier one.
						int pos = temp.indexOf(":");
						if (pos != -1) {
							temps.put(temp.substring(0, pos),
									temp.substring(pos + 1));
						}
					}
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			VelritoLog.e("read property file", e.getMessage() + "fail");
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (istrean) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				VelritoLog.e("read property file", e.getMessage() + "fail");
			}
		}
		return temps;
	}

	private static InputStream readSystemProperties(Context context,
			int IsLoadFromSdcard) throws IOException {
		InputStream is = null;

		// Any mode other than the two constants returns null.
		if (IsLoadFromSdcard == LOADFROM_ASSETS) {
			is = context.getAssets().open(CONFIG_FILENAME);
		} else if (IsLoadFromSdcard == LOADFROM_SDCARD) {
			// The SD mode also falls back to assets when storage is not mounted or
			// /sdcard/system.properties is absent, so the fallback in loadProperties runs only
			// when opening actually fails.
			if (isSdCardAvailable()) {
				File mfile = new File("/sdcard/"+CONFIG_FILENAME);
				if (!mfile.exists()) {
					is = context.getAssets().open(CONFIG_FILENAME);
				} else {
					is = new FileInputStream(mfile);
				}
			} else {
				is = context.getAssets().open(CONFIG_FILENAME);
			}
		}

		return is;
	}

	/** 判断SD卡是否可用 **/
	public static boolean isSdCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/** 校验SD卡 **/
	public static void checkSdCard(byte[] io) throws SDUnavailableException,
			SDNotEnouchSpaceException {
		// The io argument is ignored. Not-enough-space is thrown whenever storage is mounted,
		// without measuring actual free space.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			throw new SDUnavailableException("sd_Unavailable");
		} else {
			throw new SDNotEnouchSpaceException("sd_NotEnoughSpace");
		}
	}

	public static long getSdCardFreeBytesCount() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
		      long blockSize = stat.getBlockSize();  
		      long availableBlocks = stat.getAvailableBlocks();  
		      // Block size and count are held as long before multiplying, so large cards don't
		      // overflow int; 250000 blocks of 4096 bytes give 1024000000.
		      return availableBlocks * blockSize;
	}
	
	public static long getPhoneFreeBytesCount() {
		// Same calculation for the internal data partition.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());  
	      long blockSize = stat.getBlockSize();  
	      long availableBlocks = stat.getAvailableBlocks();  
	      return availableBlocks * blockSize;
	}
	
	/**
	 * 将数据存入SharedPreferences
	 * 
	 */
	public static void storeStringToSpXml(Context context,String key,String value) {
		// All four preference helpers share the private "FILEPATH" file, so string and boolean
		// values share one key space. commit writes synchronously.
		SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences获得数据
	 */
	public static String readStringFromSpXml(Context context,String key,String defValue) {
		SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	/** 
	 * 将数据存入SharedPreferences
	 */
	public static void storeBooleanToSpXml(Context context,String key,boolean value) {
		SharedPreferences sp = context.getSharedPreferences("FILEPATH",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences获得数据
	 */
	public static boolean readBooleanFromSpXml(Context context,String key,boolean defValue) {
		boolean value = false;
		// Reading a key stored as a string throws ClassCastException from getBoolean, which lands
		// here and yields defValue.
		try {
			SharedPreferences sp = context.getSharedPreferences("FILEPATH", Context.MODE_PRIVATE);
			value = sp.getBoolean(key, defValue);
		} catch (Exception e) {
			value = defValue;
		}
		return value;
	}
	
	/**
	 * 删除文件
	 * */
	private static boolean deletefile(File f) {
		// Only plain files are deleted; a directory is left alone, and the result is always true.
		if (f.isFile()) {
			f.delete();
		}
		
		return true;
	}

	/**
	 * 删除目录下面的所有文件
	 * */
	public static boolean deleteDir(File f) {
		// Deletes children depth-first, then f itself, returning true even if deletes fail.
		if (f.isDirectory()) {
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDir(files[i]);
				} else {
					deletefile(files[i]);
				}
			}
		}
		f.delete();
		return true;
	}
	
	/**
	 * 删除目录下面的子目录及该目录
	 * */
	public static boolean deleteFile(File f) {
		// Same body as deleteDir: removes f and everything below it.
		if (f.isDirectory()) {
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				// 如果有文件夹那么递归调用删除
				if (files[i].isDirectory()) {
					deleteDir(files[i]);
				} else {
					deletefile(files[i]);
				}
			}
		}
		f.delete();	// 删除空文件夹
		return true;
	}
	
	/**
	 * 将下载的字节流转换为文件
	 * */
	public static File translateBytesToFile(byte[] bfile, String filePath,String fileName) {
		 BufferedOutputStream bos = null;
		 File file = null;
		 // The directory is created only on mounted storage. fileName is created as given and is
		 // not joined with filePath. Returns null if the directory, create, write or close step
		 // fails.
		 if(makeDir(filePath)){
			 try {
				 file = createFile(fileName);
				 if(file != null && file.exists()) {
					 // FileOutputStream truncates existing content, unlike writeFile's append.
					 FileOutputStream fos = new FileOutputStream(file);
					 bos = new BufferedOutputStream(fos);
					 bos.write(bfile);
					 bos.flush();
				 } else {
					 file = null;
				 }
			 } catch (Exception e) {
			   e.printStackTrace();
			   file = null;
			 } finally {
			   if (bos != null) {
			     try {
			  		bos.close();
				} catch (IOException e1) {
					 file = null;
					 e1.printStackTrace();
				}
			   }
			 }
		 }
		 return file;
	}
	
	public static boolean makeRootDir() {
		String path;
		if (isSdCardAvailable()) {
			// When storage is mounted, the internal fallback directory is cleared and
			// <external>/velrito is used instead.
			deldir(fileName);
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/velrito";
		} else {
			path = fileName;
		}
		// Without external storage, success means the fixed path is already a directory or mkdirs
		// created it.
		return isSdCardAvailable() ? FileHelper.makeDir(path) : new File(path).isDirectory() || new File(path).mkdirs();
	}
}
