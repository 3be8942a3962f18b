// Stand-in for the WeChat open SDK's PayReq (a billing service): the payment request the app
// hands to WeChat. Only the fields the app fills are here.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	/** The app's own trade number, handed back in the answer */
	public String extData;
}
