// Stand-in for the missing 3D engine: a 3D vector (row vector, v' = v·M).
package com.a.a;

public class Vector3 {

	public static final Vector3 ORIGIN = new Vector3(0, 0, 0);

	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(double x, double y, double z) {
		this((float) x, (float) y, (float) z);
	}

	public Vector3(Vector3 v) {
		this(v.x, v.y, v.z);
	}

	public static Vector3 create(float x, float y, float z) {
		return new Vector3(x, y, z);
	}

	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(Vector3 v) {
		add(v.x, v.y, v.z);
	}

	public void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	public void scalarMul(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	// in place, including the translation row
	public void transform(Matrix4 m) {
		float[][] a = m.mat;
		float nx = x * a[0][0] + y * a[1][0] + z * a[2][0] + a[3][0];
		float ny = x * a[0][1] + y * a[1][1] + z * a[2][1] + a[3][1];
		float nz = x * a[0][2] + y * a[1][2] + z * a[2][2] + a[3][2];
		set(nx, ny, nz);
	}

	// a new unit vector
	public Vector3 normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		return new Vector3(x / len, y / len, z / len);
	}

	public float distance(Vector3 v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
