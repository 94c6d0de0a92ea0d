/*
 * Euclidean distance between two points, truncated to int: (0,0) to (1,1) gives 1.
 */
package com.renvalin.flashinputs;

public final class GeometryUtil {

	public static int distance(float x1, float y1, float x2, float y2) {
		return (int)Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}
	
}
