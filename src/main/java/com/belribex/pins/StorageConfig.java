/*
 * Holds mutable static defaults: a storage path and a size limit in kilobytes.
 */
package com.belribex.pins;

public final class StorageConfig {
	public static String sdcardPath = "/mnt/sdcard/";
	public static float maxSizeKb = 3072;
}
