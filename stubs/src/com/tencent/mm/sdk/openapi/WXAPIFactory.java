// Stand-in for the WeChat open SDK's WXAPIFactory (a billing service). There is no WeChat here, so
// every payment answers "not paid" (ERR_USER_CANCEL). Only a test's own call to
// setPaidForTest(true) makes it answer paid (ERR_OK); nothing in the app calls it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static volatile boolean paidForTest = false;

	/**
	 * Takes no appId here, unlike the SDK's createWXAPI(context, appId), and needs no registerApp
	 * call before use.
	 */
	public static IWXAPI createWXAPI(Context context) {
		return new IWXAPI() {

			@Override
			public PayResp sendReq(PayReq req) {
				PayResp resp = new PayResp();
				resp.errCode = paidForTest ? PayResp.ERR_OK : PayResp.ERR_USER_CANCEL;
				return resp;
			}
		};
	}

	/** Test-only: makes later payments answer paid (true) or cancelled (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
