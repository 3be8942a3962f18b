// Stand-in for the WeChat open SDK's IWXAPI (a billing service). The real sendReq hands the request
// to the WeChat app and the answer arrives later in the app's WXPayEntryActivity; this stand-in
// has no WeChat app, so sendReq blocks and returns the answer itself (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The SDK's sendReq takes a BaseReq and returns a boolean.
 */
public interface IWXAPI {

	/** Blocking: run it off the main thread. */
	PayResp sendReq(PayReq req);
}
