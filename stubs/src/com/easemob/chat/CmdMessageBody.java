/*
 * Stand-in for the Easemob chat SDK 2.x CmdMessageBody: a pass-through
 * (command) message naming an action.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
