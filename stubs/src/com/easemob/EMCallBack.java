/*
 * Stand-in for the Easemob chat SDK 2.x EMCallBack: the outcome of login,
 * logout and sendMessage.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
