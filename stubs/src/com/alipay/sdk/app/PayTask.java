// Stand-in for the Alipay SDK's PayTask (a billing service). There is no Alipay here, so every
// payment answers "not paid": resultStatus 6001 (the user cancelled). Only a test's own call to
// setPaidForTest(true) makes it answer paid (resultStatus 9000); nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTest = false;

	/**
	 * The activity is ignored and no payment screen opens, unlike the real PayTask, which shows
	 * one.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order described by orderInfo. Blocking, like the real call: run it off the main thread.
	 *
	 * @return "resultStatus={code};memo={text};result={orderInfo}"; code 9000 paid, 6001 cancelled
	 */
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={cancelled};result={}";
	}

	/** Test-only: makes later pay() calls answer paid (true) or cancelled (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
