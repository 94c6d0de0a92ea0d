/*
 * Callbacks from AdLayout: onAdPushed after an ad view is placed, onAdReady from notifyAdReady.
 */
package info.selnorex.tools.ads;

public interface AdListener2 {
	void onAdPushed();
	void onAdReady();
}
