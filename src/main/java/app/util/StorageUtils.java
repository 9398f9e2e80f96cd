/*
 * Builds File objects under the app's private, files, cache, external and external cache
 * directories, creating the named folder on the way, and writes text files. resolveFile picks one
 * of these locations from a prefix string, so callers can keep a location as text such as
 * "app_cache:".
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.config.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public abstract class StorageUtils {
	
	public static Boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static File getExternalDir(String folder, String filename) {
		File sdDir = Environment.getExternalStorageDirectory();
		File root2;
		// Returns null when the external root is not writable; mkdir creates only one level, so a
		// nested folder needs its parent to exist.
		if (sdDir.canWrite()) {
			root2 = new File(sdDir.getAbsoluteFile() + File.separator + folder);
			if (!root2.exists()) {
				root2.mkdir();
			}
			return new File(root2, filename);
		}
		return null;
	}
	
	public static File getAppDir(String folder, String fileName) {
		// getDir creates the directory if needed and prefixes its name with "app_"; folders inside
		// fileName are not created.
		File folder2 = Config.appContext.getDir(folder, Context.MODE_PRIVATE);
		return new File(folder2.getAbsoluteFile() + File.separator + fileName);
	}
	
	public static File getCacheDirFile(String folder, String fileName) {
		File folder2 = Config.appContext.getCacheDir();
		File root2;
		root2 = new File(folder2.getAbsoluteFile() + File.separator + folder);
		if (!root2.exists()) {
			root2.mkdir();
		}
		return new File(root2, fileName);
	}
	
	public static File getFilesDirFile(String folder, String fileName) {
		File folder2 = Config.appContext.getFilesDir();
		File root2 = new File(folder2, folder);
		if (!root2.exists()) {
			// mkdirs, unlike the other helpers, also creates nested folders.
			root2.mkdirs();
		}
		return new File(root2, fileName);
	}
	
	public static File getExternalCacheDir(String folder, String fileName) {
		File[] sdDir = Config.appContext.getExternalCacheDirs();
		// The first entry is the primary external cache.
		if (sdDir.length == 0) {
			return null;
		}
		File root2;
		root2 = new File(sdDir[0].getAbsoluteFile() + File.separator + folder);
		if (!root2.exists()) {
			root2.mkdir();
		}
		return new File(root2, fileName);
		
	}
	
	public static File resolveFile(String loc, String path, String fileName) {
		File sourcFile = null;
		// The location must match exactly, colon included; an unknown location gives null, as does
		// "ext:" when the storage is not writable.
		if (loc.equals("app:")) {
			sourcFile = app.util.StorageUtils.getAppDir(path, fileName);
		}
		if (loc.equals("app_files:")) {
			sourcFile = app.util.StorageUtils.getFilesDirFile(path, fileName);
		}
		if (loc.equals("app_cache:")) {
			sourcFile = app.util.StorageUtils.getCacheDirFile(path, fileName);
		}
		if (loc.equals("ext:")) {
			sourcFile = app.util.StorageUtils.getExternalDir(path, fileName);
		}
		if (loc.equals("ext_cache:")) {
			sourcFile = app.util.StorageUtils.getExternalCacheDir(path, fileName);
		}
		return sourcFile;
	}
	
	public static boolean writeTextFile(File file, String text) {
		try {
			// FileWriter overwrites rather than appends; any failure is logged and returns false.
			FileWriter fw = new FileWriter(file);
			try (BufferedWriter writer = new BufferedWriter(fw)) {
				writer.write(text);
			}
			return true;
		} catch (Exception e) {
			Log.e("util", "IOUtility - Error  - " + e);
			e.printStackTrace();
			return false;
		}
	}
}
