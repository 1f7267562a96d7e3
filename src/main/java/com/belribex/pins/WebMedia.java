/*
 * Web page media for sharing: its parameter map carries the URL, webpage type and title, and its
 * bytes come from the thumbnail image if one is set.
 */
package com.belribex.pins;

import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.net.utils.SocializeProtocolConstants;

import java.util.HashMap;
import java.util.Map;

public final class WebMedia extends BaseMediaObject {

	public String description;

	public String shareTag;

	public WebMedia(String url) {
		super(url);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public final Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Nothing is added without a URL, so the title is dropped too.
		if (this.hasUrl()) {
			params.put(SocializeProtocolConstants.PROTOCOL_KEY_FURL, this.url);
			params.put(SocializeProtocolConstants.PROTOCOL_KEY_FTYPE, UMediaObject.MediaType.WEBPAGE);
			params.put(SocializeProtocolConstants.PROTOCOL_KEY_TITLE, this.title);
		}

		return params;
	}

	/**
	 * @return byte数组
	 */
	@Override
	public final byte[] toBytes() {
		// Null when no thumbnail exists; the page itself has no byte form.
		if (thumb != null) {
			return thumb.toBytes();
		}

		return null;
	}
}
