// Stand-in for the missing 3D engine: a 4x4 matrix for row vectors (v' = v·M, row 3 is the translation).
package com.a.a;

public class Matrix4 {

	public float[][] mat = new float[4][4];

	public Matrix4() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				mat[i][j] = i == j ? 1 : 0;
	}

	public void setTo(Matrix4 m) {
		for (int i = 0; i < 4; i++)
			System.arraycopy(m.mat[i], 0, mat[i], 0, 4);
	}

	public Matrix4 cloneMatrix() {
		Matrix4 m = new Matrix4();
		m.setTo(this);
		return m;
	}

	// this = this·m, written into the same arrays (callers keep references to mat)
	public void matMul(Matrix4 m) {
		float[][] b = m.mat;
		float[] r = new float[4];
		if (m == this)
			b = cloneMatrix().mat;
		for (int i = 0; i < 4; i++) {
			float[] row = mat[i];
			for (int j = 0; j < 4; j++)
				r[j] = row[0] * b[0][j] + row[1] * b[1][j] + row[2] * b[2][j] + row[3] * b[3][j];
			System.arraycopy(r, 0, row, 0, 4);
		}
	}

	// a new this·m
	public Matrix4 multiply(Matrix4 m) {
		Matrix4 r = cloneMatrix();
		r.matMul(m);
		return r;
	}

	public Matrix4 invert() {
		return invertInto(new Matrix4());
	}

	// Gauss-Jordan with partial pivoting; dst may be this
	public Matrix4 invertInto(Matrix4 dst) {
		double[][] a = new double[4][8];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++)
				a[i][j] = mat[i][j];
			a[i][4 + i] = 1;
		}
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[p][c]))
					p = r;
			double[] t = a[c];
			a[c] = a[p];
			a[p] = t;
			double d = a[c][c];
			for (int j = 0; j < 8; j++)
				a[c][j] /= d;
			for (int r = 0; r < 4; r++) {
				if (r == c || a[r][c] == 0)
					continue;
				double f = a[r][c];
				for (int j = 0; j < 8; j++)
					a[r][j] -= f * a[c][j];
			}
		}
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				dst.mat[i][j] = (float) a[i][4 + j];
		return dst;
	}

	public void translate(float x, float y, float z) {
		mat[3][0] += x;
		mat[3][1] += y;
		mat[3][2] += z;
	}

	public void translateBy(Vector3 v) {
		translate(v.x, v.y, v.z);
	}

	// scales only the upper-left 3x3 (the rotation part holds the scale)
	public void scalarMul(float f) {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				mat[i][j] *= f;
	}

	public void rotateX(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		mulRotation(1, 0, 0, 0, c, s, 0, -s, c);
	}

	public void rotateY(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		mulRotation(c, 0, -s, 0, 1, 0, s, 0, c);
	}

	public void rotateZ(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		mulRotation(c, s, 0, -s, c, 0, 0, 0, 1);
	}

	// about the normalized axis, the same sense as rotateX/Y/Z for unit axes
	public void rotateAxis(Vector3 axis, float angle) {
		Vector3 a = axis.normalize();
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		mulRotation(c + t * a.x * a.x, t * a.x * a.y + s * a.z, t * a.x * a.z - s * a.y,
				t * a.x * a.y - s * a.z, c + t * a.y * a.y, t * a.y * a.z + s * a.x,
				t * a.x * a.z + s * a.y, t * a.y * a.z - s * a.x, c + t * a.z * a.z);
	}

	// this = this·R, R given row by row
	private void mulRotation(float r00, float r01, float r02, float r10, float r11, float r12,
			float r20, float r21, float r22) {
		Matrix4 r = new Matrix4();
		r.mat[0][0] = r00; r.mat[0][1] = r01; r.mat[0][2] = r02;
		r.mat[1][0] = r10; r.mat[1][1] = r11; r.mat[1][2] = r12;
		r.mat[2][0] = r20; r.mat[2][1] = r21; r.mat[2][2] = r22;
		matMul(r);
	}
}
