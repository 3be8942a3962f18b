/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushCommandMessage: the outcome of a
 * command to the push service (here only a successful "register"; the app
 * reads the regId from MiPushClient.getRegId). Reaches the app's
 * PushMessageReceiver as the Serializable intent extra "command"
 * (PushMessageReceiver.EXTRA_COMMAND).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Command only; MiPush's version also has getResultCode, getReason and getCommandArguments.
 */
public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;

	MiPushCommandMessage(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + "}";
	}
}
