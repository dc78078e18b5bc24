// Stand-in for the missing 3D engine: the texture coordinates of an Object3D's points.
package com.a.a;

public class TexCoords {

	public float[] uCoords, vCoords;
	public float[] extraCoords;
	private final Mesh mesh;

	public TexCoords(int size, Mesh mesh) {
		uCoords = new float[size];
		vCoords = new float[size];
		this.mesh = mesh;
	}

	// appends a vertex to the mesh and returns its index
	public int addVertex(float x, float y, float z) {
		int i = mesh.vertexCount++;
		mesh.xCoords[i] = x;
		mesh.yCoords[i] = y;
		mesh.zCoords[i] = z;
		return i;
	}

	public void finish() {
	}
}
