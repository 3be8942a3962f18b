/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushMessage: a pushed message, its
 * content and extra key/value pairs. Reaches the app's PushMessageReceiver as
 * the Serializable intent extra "message" (PushMessageReceiver.EXTRA_MESSAGE).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries only content and extra, unlike the SDK's message, which also has title, description and
 * message id.
 */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private HashMap<String, String> extra = new HashMap<String, String>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = new HashMap<String, String>(extra);
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
	}
}
