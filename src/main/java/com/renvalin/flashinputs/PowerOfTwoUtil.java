/*
 * Power-of-two tests and rounding used to size GL textures.
 */
package com.renvalin.flashinputs;

public final class PowerOfTwoUtil {
	
	public static boolean isPowerOfTwo(int n) {
		return (-n & n) == n;
	}

	public static int nextPowerOfTwo (int n) {
			// For example, 100 becomes 99, which smears to 127, and 128 is returned; 64 stays 64.
			--n;	
			n |= n >>> 16;
			n |= n >>> 8;
			n |= n >>> 4;
			n |= n >>> 2;
			n |= n >>> 1;
			return ++n;
	}

}
