/*
 * Holds an app's key, secret and redirect URL, plus its package name and that package's signature
 * MD5, both read from the Context in the constructor.
 */
package com.belribex.pins;

import android.content.Context;

public final class AppInfo {
	public String appKey = "";
	private String appSecret = "";
	private String redirectUrl = "";
	private String packageName = "";
	private String signature = "";

	public AppInfo(Context context, String appKey, String appSecret,
				   String redirectUrl) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.redirectUrl = redirectUrl;
		this.packageName = context.getPackageName();
		// Uses the package name assigned just above, so these two assignments must stay in this
		// order.
		this.signature = SignatureUtils.getSignatureMd5(context,
				this.packageName);

	}

}
