/*
 * Close button shapes. CloseButtonView takes its circle radius and cross size from this choice.
 */
package info.selnorex.tools.ads;

public enum ButtonShape {
    Rect,
    Round;
}
