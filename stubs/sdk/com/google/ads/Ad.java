/* Stand-in for the legacy Google AdMob SDK (com.google.ads): an ad that never arrives. */
package com.google.ads;

public interface Ad {
	void setAdListener(AdListener listener);
}
