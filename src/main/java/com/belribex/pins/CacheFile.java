/*
 * Creates empty files in a cache folder and reads whole files back into byte arrays. One shared
 * instance records the app's cache directory path when the class loads. createCacheFile first runs
 * a cleanup, then picks a folder under the external storage root, or under that recorded path when
 * the root is unavailable. It names each file with a hash of the current time in milliseconds.
 * readFileBytes is static and does not use the instance.
 */
package com.belribex.pins;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheFile {

	private static CacheFile instance = new CacheFile();
	/**
	 * Stays empty if the canonical path lookup fails, and then getCacheDirectory cannot use it as
	 * a fallback.
	 */
	private String cachePath = "";

	private CacheFile() {
		try {
			cachePath = PinsApplication.instance.getCacheDir().getCanonicalPath();
		} catch (IOException e) {
			ErrorLogger.logError(ErrorConstants.DIR_ERROR_PREFIX + e.getMessage());
		}

	}

	public static CacheFile getInstance() {
		if (instance == null) {
			return new CacheFile();
		} else {
			return instance;
		}
	}

	/**
	 * Any file already at the generated name is deleted and recreated, so the caller gets a fresh
	 * empty file. Two calls within the same millisecond produce the same name.
	 */
	public final File createCacheFile() throws IOException {
		CacheCleaner.cleanup();
		File cacheFile = new File(getCacheDirectory(), generateFileName());

		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		cacheFile.createNewFile();
		return cacheFile;
	}

	/**
	 * Uses cachePath only when the external root is null or empty, and logs that fallback. Throws
	 * IOException when neither is usable, and creates the subfolder if it is missing.
	 */
	private File getCacheDirectory() throws IOException {
		String SDCardRoot = null;

		if (Environment.getExternalStorageDirectory() != null
				&& !TextUtils.isEmpty(Environment.getExternalStorageDirectory().getCanonicalPath())) {
			SDCardRoot = Environment.getExternalStorageDirectory().getCanonicalPath();
		} else if (!TextUtils.isEmpty(cachePath)) {
			SDCardRoot = cachePath;
			ErrorLogger.logError(ErrorConstants.USING_FALLBACK_DIR_MSG);
		} else {
			throw new IOException("dirpath is unknow");
		}
		File cacheDirectory = new File(SDCardRoot + "/umeng_cache/");

		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}

		return cacheDirectory;
	}

	/**
	 * Copies the file in 4096-byte chunks into memory. Returns null after logging if opening or
	 * reading fails, and the finally block closes both streams.
	 */
	public static byte[] readFileBytes(File imgFile) {

		InputStream imgFileInputstream = null;
		ByteArrayOutputStream bos = null;
		try {
			imgFileInputstream = new FileInputStream(imgFile);
			bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = imgFileInputstream.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			return bos.toByteArray();

		} catch (Exception e) {
			ErrorLogger.logError(ErrorConstants.IO_ERROR_PREFIX + e.getMessage());

		} finally {
			try {
				if (imgFileInputstream != null) {
					imgFileInputstream.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				ErrorLogger.logError(ErrorConstants.IO_ERROR_PREFIX + e.getMessage());

			}
		}
		return null;
	}

	private static String generateFileName() {
		return Md5Util2.md5(String.valueOf(System.currentTimeMillis()));
	}

}
