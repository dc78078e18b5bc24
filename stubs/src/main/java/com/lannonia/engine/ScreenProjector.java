// Stand-in for the missing 3D engine: screen pixels to rays and points (square pixels, the FOV spans the width).
package com.lannonia.engine;

import com.a.a.Settings2;
import com.a.a.Vector3;

public class ScreenProjector {

	// world-space direction (not normalized) of the ray from the camera through pixel (x, y)
	public static Vector3 rayDirection(Camera cam, Settings2 buffer, int x, int y) {
		Vector3 d = cameraRay(cam, buffer, x, y);
		float[][] m = cam.backMatrix.mat;
		// back to world space with the transpose of backMatrix
		return new Vector3(d.x * m[0][0] + d.y * m[0][1] + d.z * m[0][2],
				d.x * m[1][0] + d.y * m[1][1] + d.z * m[1][2],
				d.x * m[2][0] + d.y * m[2][1] + d.z * m[2][2]);
	}

	// the camera-space point at depth through pixel (x, y), written into out (new when null)
	public static Vector3 reproject(Camera cam, Settings2 buffer, int x, int y, float depth, Vector3 out) {
		Vector3 d = cameraRay(cam, buffer, x, y);
		d.scalarMul(depth);
		if (out == null)
			return d;
		out.set(d);
		return out;
	}

	// camera-space direction through pixel (x, y) with z = 1
	private static Vector3 cameraRay(Camera cam, Settings2 buffer, int x, int y) {
		float halfW = buffer.getWidth() / 2f, halfH = buffer.getHeight() / 2f;
		return new Vector3((x - halfW) / halfW * cam.frustumScaleX, (y - halfH) / halfW * cam.frustumScaleX, 1f);
	}
}
