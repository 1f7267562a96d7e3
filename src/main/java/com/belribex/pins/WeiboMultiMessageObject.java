/*
 * Serializes a multimedia Weibo message by writing the base keys, then merging the bundle the
 * wrapped message produces.
 */
package com.belribex.pins;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * 微博多媒体消息对象. <br>
 */
public final class WeiboMultiMessageObject extends WeiboBaseMessage {
   
	/**
	 * 多媒体消息实例
	 */
	public WeiboMultiMessage message;

	/**
	 * 将消息对象转换为Bundle
	 * 
	 * @param bundle
	 *            写入的Bundle
	 */
	@Override
	public final void writeToBundle(Bundle bundle) {
		super.writeToBundle(bundle);
		// message must be set before this call.
		bundle.putAll(message.toBundle(bundle));
	}

}
