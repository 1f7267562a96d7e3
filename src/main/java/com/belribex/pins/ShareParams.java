/*
 * Plain holder for one share request: title, link, text, image path, type and target platform.
 */
package com.belribex.pins;

public final class ShareParams {
	public String title;

	public String targetUrl;

	public String text;

	public String imagePath;

	public int type;

	public ShareMedia platform;
}
