/*
 * Wraps the Umeng share SDK. initUmeng sets up the SDK and registers WeChat, QQ Zone and Sina
 * Weibo from string resources. shareImage and shareWebPage then each build one ShareAction for the
 * chosen target, and the SDK reports the outcome to the given listener.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;

import com.cameras.pintucam.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import java.io.File;

public final class ShareHelper {

	/**
	 * Initializes the SDK with an id held in a string resource, then obtains the share API
	 * instance before registering platforms.
	 */
	public static void initUmeng(Context appContext) {
		UMShareAPI.init(appContext, appContext.getString(R.string.umeng_id));
		UMShareAPI.get(appContext);
		configPlatforms(appContext);
	}

	/**
	 * Each platform receives a pair of string resources, and Sina Weibo also receives a fixed
	 * redirect string.
	 */
	private static void configPlatforms(Context appContext) {
		PlatformConfig.setWeixin(appContext.getString(R.string.e2), appContext.getString(R.string.e3));
		PlatformConfig.setQQZone(appContext.getString(R.string.cy), appContext.getString(R.string.cz));
		PlatformConfig.setSinaWeibo(
				appContext.getString(R.string.e0), appContext.getString(R.string.e1), "http://sns.whalecloud.com"
		);
	}

	public static void shareImage(Activity activity,
								  String filePath,
								  String text,
								  ShareMedia shareMedia,
								  UMShareListener callback) {
		// The shared image is loaded from the file with the SCALE compression style, and its
		// thumbnail is built from the same path given as a string.
		UMImage image = new UMImage(activity, new File(filePath));
		image.scaleMode = UMImage.CompressStyle.SCALE;
		UMImage thumb = new UMImage(activity, filePath);
		image.setThumb(thumb);
		// A null text shares the image alone; otherwise the text is attached alongside it.
		if (text == null) {
			new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(callback).share();
		} else {
			new ShareAction(activity).setPlatform(shareMedia).withMedia(image).withText(text).setCallback(callback)
					.share();
		}
	}

	public static void shareWebPage(Activity activity,
									String pageUrl,
									String title,
									String description,
									String text,
									ShareMedia shareMedia,
									UMShareListener callback) {

		// The thumbnail is created from the activity alone, with no file or URL behind it. A null
		// title or description is simply left unset on the web media.
		UMImage image = new UMImage(activity);
		WebMedia umWeb = new WebMedia(pageUrl);
		if (title != null) {
			umWeb.setTitle(title);
		}
		if (description != null) {
			umWeb.setDescription(description);
		}
		umWeb.setThumb(image);
		if (text == null) {
			new ShareAction(activity).setPlatform(shareMedia).withMedia(umWeb).setCallback(callback).share();
		} else {
			new ShareAction(activity).setPlatform(shareMedia).withMedia(umWeb).withText(text).setCallback(callback)
					.share();
		}
	}
}
