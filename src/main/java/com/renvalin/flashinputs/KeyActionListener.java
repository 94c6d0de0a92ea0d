/*
 * Callback that dispatchActions fires when a held control maps to code 1018.
 */
package com.renvalin.flashinputs;

public interface KeyActionListener {
	public abstract void onAction();
}
