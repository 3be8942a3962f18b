/*
 * Stand-in for the Easemob chat SDK 2.x EMChat: init(Context) must run (the
 * app's HXSDKHelper does it, once per process) before EMChatManager is
 * used; it starts the in-memory chat state empty (under Robolectric each
 * test's application calls it, so no test sees another's messages).
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		// chat state lives in memory only, so a new process starts with none
		EMChatManager.getInstance().reset();
	}

	/**
	 * The real SDK holds new-message broadcasts back until the app says its
	 * receivers are registered. The stand-in broadcasts each message as it
	 * arrives, so there is nothing to release here.
	 */
	public void setAppInited() {
	}

	Context getAppContext() {
		return appContext;
	}
}
