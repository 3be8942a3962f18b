// Stand-in for the WeChat open SDK's PayResp (a billing service): WeChat's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

public class PayResp {

	/**
	 * The SDK keeps these in BaseResp.ErrCode.
	 */
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
}
