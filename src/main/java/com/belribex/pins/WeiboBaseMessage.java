/*
 * Writes the command type and transaction id that every Weibo message shares into a Bundle;
 * subclasses call this before adding their own keys.
 */
package com.belribex.pins;

import android.os.Bundle;

/**
 * 微博消息对象基类. <br>
 */
public abstract class WeiboBaseMessage extends BaseMessage {

	/**
	 * 将消息对象转换为Bundle
	 * 
	 * @param bundle
	 *            写入的Bundle
	 */
	public void writeToBundle(Bundle bundle) {
		bundle.putInt("_weibo_command_type", 1);
		bundle.putString("_weibo_transaction", transaction);
	}
}
