/*
 * Stand-in for the Easemob chat SDK 2.x CmdMessageBody: a pass-through
 * (command) message naming an action. The stand-in sends no command
 * messages; the app only reads the action of one it is given.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;
}
