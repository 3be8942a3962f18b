/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (a push service).
 * registerPush gives the app a regId, made once (a random UUID) and kept in
 * the SharedPreferences file "mipush", and tells the app's push receiver by
 * a broadcast (action com.xiaomi.mipush.RECEIVE_MESSAGE, to the app's
 * package, with the permission <package>.permission.MIPUSH_RECEIVE) carrying
 * the MiPushCommandMessage "register".
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";

	private static final String PREFS = "mipush";
	private static final String KEY_REG_ID = "regId";

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
		// appId and appKey are ignored here, while MiPush uses them to obtain the regId from its
		// servers.
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString(KEY_REG_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_REG_ID, regId).commit();
		}
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER));
		context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
	}

	/** The regId, or null before registerPush. */
	public static String getRegId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
	}
}
