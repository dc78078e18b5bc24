// Stand-in for the missing 3D engine: the camera (camera space: x right, y down, z forward).
package com.lannonia.engine;

import com.a.a.Matrix4;
import com.a.a.Vector3;

public class Camera {

	public float positionX, positionY, positionZ;
	// tan of half the view angle; the default is a FOV of 1.25
	public float frustumScaleX = 0.625f, frustumScaleY = 0.625f;
	// world to camera rotation: camera-space v = (p - position)·backMatrix
	public Matrix4 backMatrix = new Matrix4();

	public void setPosition(float x, float y, float z) {
		positionX = x;
		positionY = y;
		positionZ = z;
	}

	// backMatrix columns become right, up (screen down), forward; world y is down
	public void lookAt(Vector3 target) {
		Vector3 f = new Vector3(target.x - positionX, target.y - positionY, target.z - positionZ).normalize();
		Vector3 r = cross(new Vector3(0, 1, 0), f).normalize();
		Vector3 u = cross(f, r);
		float[][] m = backMatrix.mat;
		m[0][0] = r.x; m[1][0] = r.y; m[2][0] = r.z;
		m[0][1] = u.x; m[1][1] = u.y; m[2][1] = u.z;
		m[0][2] = f.x; m[1][2] = f.y; m[2][2] = f.z;
	}

	private static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	// fov is the width of the view plane at distance 1
	public void setFOV(float fov) {
		frustumScaleX = frustumScaleY = fov / 2;
	}

	public Vector3 getPosition() {
		return new Vector3(positionX, positionY, positionZ);
	}

	public Vector3 getPosition(Vector3 out) {
		if (out == null)
			out = new Vector3();
		out.set(positionX, positionY, positionZ);
		return out;
	}

	public Matrix4 getBackMatrix() {
		return backMatrix;
	}
}
