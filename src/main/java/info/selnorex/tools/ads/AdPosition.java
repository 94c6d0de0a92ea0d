/*
 * Where the close button sits relative to the ad; None shows no close button.
 */
package info.selnorex.tools.ads;

public enum AdPosition {
	None,
	OuterLeft,
	OuterRight,
	InnerLeft,
	InnerRight
}
