/*
 * Builds a short preview text for a chat message from its type.
 */
package com.weltelor.chenaxiu.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 环信消息工具
 */
public class HXCommonUtils {

	/**
	 * 消息摘要：文本消息为其内容，其他类型为【类型】
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		// context is not used; the preview depends only on the message type, and text messages
		// return their full content.
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return "【图片】";
		} else if (message.getType() == EMMessage.Type.VOICE) {
			return "【语音】";
		} else if (message.getType() == EMMessage.Type.VIDEO) {
			return "【视频】";
		} else if (message.getType() == EMMessage.Type.LOCATION) {
			return "【位置】";
		} else if (message.getType() == EMMessage.Type.FILE) {
			return "【文件】";
		}
		// Any message type not named above falls back to this label.
		return "【其他】";
	}
}
