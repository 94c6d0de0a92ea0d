/* Stand-in for the legacy Google AdMob SDK: the request, whose targeting values are kept and unused. */
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum Gender { MALE, FEMALE }

	public enum ErrorCode { NO_FILL, NETWORK_ERROR }

	public AdRequest addTestDevice(String deviceId) {
		return this;
	}

	public AdRequest setGender(Gender gender) {
		return this;
	}

	public AdRequest setBirthday(String birthday) {
		return this;
	}

	public AdRequest setLocation(Location location) {
		return this;
	}

	public AdRequest addKeyword(String keyword) {
		return this;
	}
}
