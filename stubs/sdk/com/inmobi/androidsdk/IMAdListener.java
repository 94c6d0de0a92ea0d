/* Stand-in for the InMobi 3.x SDK: the banner callbacks. */
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode code);

	void onAdRequestCompleted(IMAdView view);
}
