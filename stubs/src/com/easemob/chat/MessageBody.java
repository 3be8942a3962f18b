/*
 * Stand-in for the Easemob chat SDK 2.x MessageBody: the content of an
 * EMMessage (TextMessageBody or CmdMessageBody here).
 */
package com.easemob.chat;

public abstract class MessageBody {
}
