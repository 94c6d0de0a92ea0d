/*
 * Animation interpolator that starts at 0, overshoots past 1 and settles at 1.
 */
package info.selnorex.appcenter;

final class TensionOvershootInterpolator implements android.view.animation.Interpolator {

	public TensionOvershootInterpolator() {
		tension = 1.3F;
	}

	public final void setTension(int i) {
		tension = i > 0 ? 1.3F / i : 1.3F;
	}

	final public float getInterpolation(float f) {
		float f1 = f - 1.0F;
		// With tension 1.3 at f=0.5: f1=-0.5, 0.25*(2.3*-0.5+1.3)=0.0375, giving 1.0375.
		return 1.0F + f1 * f1 * ((1.0F + tension) * f1 + tension);
	}

	private float tension;
}
