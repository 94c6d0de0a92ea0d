/*
 * Callback interface that reports a single integer count through onCount.
 */
package info.selnorex.appcenter;

public abstract interface CountCallback {

	public abstract void onCount(int count);
}
