/*
 * Loads filter definitions and their images, which are decrypted after being read from app assets
 * or from the file system, and applies a filter to bitmaps. loadFilterList turns a JSON list into
 * FilterInfo objects sorted by index. loadFilterData then resolves one entry's LUT and blend
 * images into a FilterData, and applyToBitmaps runs that data over each bitmap with a new
 * ImageFilter. Every read goes through readDecrypted, which returns null instead of throwing.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class FilterLoader
{

	public FilterLoader()
	{
	}

	public static List<Bitmap> applyToBitmaps(Context context, FilterData filterData, List<Bitmap> list, String filterTag)
	{
		List<Bitmap> filtered = new ArrayList<Bitmap>();
		Bitmap bitmap;
		// The add happens in the loop's update step, so bitmaps are filtered in order and the
		// result list matches the input in size and order.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); filtered.add(applyToBitmap(context, filterData, bitmap, filterTag)))
		{
			bitmap = (Bitmap) iterator.next();
		}

		return filtered;
	}

	private static Bitmap applyToBitmap(Context context, FilterData filterData, Bitmap bitmap, String filterTag)
	{
		// One ImageFilter is made per bitmap and released before returning; pause, applyFilter and
		// resume run in that order.
		ImageFilter imageFilter = new ImageFilter(context, bitmap, filterTag);
		imageFilter.pause();
		Bitmap filtered = imageFilter.applyFilter(filterData, null);
		imageFilter.resume();
		imageFilter.release();
		return filtered;
	}

	public static List<FilterInfo> loadFilterList(Context context, String filterPath, String listName)
	{
		Gson parser;
		InputStream inputStream;
		byte content[];
		List filters;
		try
		{
			if (filterPath.startsWith("file://") || filterPath.startsWith("/"))
			{
				inputStream = new FileInputStream(new File((new StringBuilder()).append(filterPath.replaceFirst("^file://", "")).append("/").append(listName).toString()));
			} else
			{
				inputStream = context.getAssets().open((new StringBuilder()).append(filterPath).append("/").append(listName).toString());
			}
			content = readDecrypted(inputStream);
			parser = new Gson();
			filters = parser.fromJson(new String(content), new TypeToken<List<FilterInfo>>() {

            }.getType());
			// Sorted ascending by getIndex, so list order follows the index values rather than the
			// order in the JSON.
			Collections.sort(filters, new Comparator<FilterInfo>() {
                @Override
                public int compare(FilterInfo f1, FilterInfo f2)
                {
                    return f1.getIndex() - f2.getIndex();
                }
            });
			return filters;
		} catch (Exception e)
		{
			// Any failure, including a null from readDecrypted reaching new String, is logged and
			// becomes an empty list rather than an exception.
			Log.e("FilterParser", "parseList failed", e);
			filters = new ArrayList();
		}
		return filters;
	}

	public static FilterData loadFilterData(Context context, String filterPath, FilterInfo fi)
	{
		try
		{
			boolean fromFile = filterPath.startsWith("file://") || filterPath.startsWith("/");
			FilterData filterData = new FilterData();
			filterData.setId(fi.getId());
			filterData.setIndex(fi.getIndex());
			filterData.setName(fi.getName());
			filterData.setFree(fi.isFree());
			// Each image is loaded only when its name is non-empty. The file is named by
			// Md5Util2.md5 of that name plus .wf, inside filterPath.
			if (!TextUtils.isEmpty(fi.getLutImage()))
			{
				filterData.setLutImage(readDecrypted(!fromFile ? context.getAssets().open((new StringBuilder()).append(filterPath).append("/").append(Md5Util2.md5(fi.getLutImage())).append(".wf").toString()) : new FileInputStream((new StringBuilder()).append(filterPath.replaceFirst("^file://", "")).append("/").append(Md5Util2.md5(fi.getLutImage())).append(".wf").toString())));
				filterData.setLutIntensity(fi.getLutIntensity());
			}
			if (!TextUtils.isEmpty(fi.getBlendImage()))
			{
				filterData.setBlendImage(readDecrypted(!fromFile ? context.getAssets().open((new StringBuilder()).append(filterPath).append("/").append(Md5Util2.md5(fi.getBlendImage())).append(".wf").toString()) : new FileInputStream((new StringBuilder()).append(filterPath.replaceFirst("^file://", "")).append("/").append(Md5Util2.md5(fi.getBlendImage())).append(".wf").toString())));
				filterData.setBlendIntensity(fi.getBlendIntensity());
				filterData.setBlendMode(fi.getBlendMode());
			}
			return filterData;
		} catch (Exception e)
		{
			// Unlike loadFilterList, a file that cannot be opened is rethrown wrapped, while a
			// failed decryption only leaves that image as null.
			throw new RuntimeException(e);
		}
	}

	public static byte[] readDecrypted(InputStream is)
	{
		byte content[];
		try
		{
			// Returns null when either reading the stream or decrypting fails, so callers must
			// handle a null result.
			content = decrypt(AssetReader.readStreamBytes(is));
		} catch (Exception e)
		{
			content = null;
		}
		return content;
	}

	private static byte[] decrypt(byte ori[])
	{
		byte content[];
		try
		{
			// Passes AES, ECB and PKCS5Padding settings to CryptoHelper.decrypt; on failure it
			// prints the exception and returns null.
			content = CryptoHelper.decrypt("AES", "ECB", "PKCS5Padding", "AES_KEY_16_BYTES".getBytes(), null, ori);
		} catch (Exception e)
		{
			content = null;
			System.out.println((new StringBuilder("decrypt failed: ")).append(e).toString());
		}
		return content;
	}
}
