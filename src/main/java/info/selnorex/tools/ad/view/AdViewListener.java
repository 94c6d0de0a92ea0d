/*
 * Callbacks that a BaseAdView uses to report its load, its failure and its presented clicks to an
 * adapter.
 */
package info.selnorex.tools.ad.view;

public interface AdViewListener{
	void onAdFailed();
	void onAdLoaded();
	void onAdPresented();
}
