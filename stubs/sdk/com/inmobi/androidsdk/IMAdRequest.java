/* Stand-in for the InMobi 3.x SDK (com.inmobi.androidsdk): the request error codes. */
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode { NO_FILL, NETWORK_ERROR }
}
