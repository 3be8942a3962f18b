/*
 * Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver: the base of the
 * app's push receiver (declared in the manifest for the push actions).
 * onReceive dispatches:
 * - a MiPushMessage in the extra "message": onNotificationMessageArrived for
 *   MESSAGE_ARRIVED, onReceivePassThroughMessage otherwise;
 * - a MiPushCommandMessage in the extra "command": onReceiveRegisterResult
 *   for the command "register", onCommandResult otherwise.
 * The callbacks do nothing here.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	/** Intent extra holding a MiPushMessage. */
	public static final String EXTRA_MESSAGE = "message";
	/** Intent extra holding a MiPushCommandMessage. */
	public static final String EXTRA_COMMAND = "command";

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		Serializable command = intent.getSerializableExtra(EXTRA_COMMAND);
		if (message instanceof MiPushMessage) {
			if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
				onNotificationMessageArrived(context, (MiPushMessage) message);
			} else {
				onReceivePassThroughMessage(context, (MiPushMessage) message);
			}
		} else if (command instanceof MiPushCommandMessage) {
			MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
			if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
				onReceiveRegisterResult(context, commandMessage);
			} else {
				onCommandResult(context, commandMessage);
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	/**
	 * The stub's onReceive never calls this, so notification clicks are never delivered here,
	 * unlike the SDK, which reports a click through this callback.
	 */
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
