/*
 * Stand-in for the Easemob chat SDK 2.x EMConnectionListener: told when the
 * chat connection is made (after login) or lost (error -1023: account
 * removed, -1014: logged in on another device).
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
