/*
 * Resolves the external storage root in two ways: as a File, which also needs the write permission
 * to be granted, or as a path string naming a file under it, which only needs the storage to be
 * mounted.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

import java.io.File;

public class StorageUtil {

	private static final ILogger logger = LoggerFactory.getLogger("StorageUtil");

	/**
	 * 获取完整的SD卡存储路径
	 */
	public static File getStorageDirectory(Context context) {
		// 判断是否挂载了SD卡
		File mSdCardDirectory = null;
		String storageState = null;
		try {
			storageState = Environment.getExternalStorageState();
		} catch (Exception e) {
		    // If reading the storage state throws, the caller gets null as if no storage were
		    // present.
		    return mSdCardDirectory;
		}
		
		// Null is returned unless the state is mounted and the write permission is granted.
		if (Environment.MEDIA_MOUNTED.equals(storageState) && hasExternalStoragePermission(context)) {
			// 获取存储目录
			mSdCardDirectory = Environment.getExternalStorageDirectory();
		}
		return mSdCardDirectory;
	}

	/**
	 * 获取sdcard存储路径（只到sdcard）
	 */
	public static String getStorageDirectoryFilePath(String motherlandFileName) {
		// Starts empty so an unmounted card or an exception yields an empty string rather than
		// null; e.g. with a mounted card and the name 'a.txt' the result is the storage root, the
		// separator, then 'a.txt'.
		String tempSdCardDirectory = "";
		String storageState = null;
		try {
			storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				// 获取存储目录
				tempSdCardDirectory += Environment.getExternalStorageDirectory().toString() + File.separator + motherlandFileName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tempSdCardDirectory;
	}

	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return perm == PackageManager.PERMISSION_GRANTED;
	}
}
