/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushCommandMessage: the outcome of a
 * command to the push service (e.g. "register", whose first argument is the
 * regId). Reaches the app's PushMessageReceiver as the Serializable intent
 * extra "command" (PushMessageReceiver.EXTRA_COMMAND).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final ArrayList<String> commandArguments;
	private final long resultCode;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = new ArrayList<String>(commandArguments);
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	/** 0 for success. */
	public long getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode
				+ ", commandArguments=" + commandArguments + "}";
	}
}
