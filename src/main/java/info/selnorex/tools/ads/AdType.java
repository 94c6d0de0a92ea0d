/*
 * Ad sizes: Banner is 320x50 dp (728x90 on tablets), Rect is 300x250 dp.
 */
package info.selnorex.tools.ads;

public enum AdType {
	Banner,
	Rect,
}
