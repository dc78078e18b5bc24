// Stand-in for the missing 3D engine: vector helpers on float[3].
package com.a.a;

public class Geometry {

	// out = a × b (out may alias a or b)
	public static void cross(float[] out, float[] a, float[] b) {
		float x = a[1] * b[2] - a[2] * b[1];
		float y = a[2] * b[0] - a[0] * b[2];
		float z = a[0] * b[1] - a[1] * b[0];
		out[0] = x;
		out[1] = y;
		out[2] = z;
	}

	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
