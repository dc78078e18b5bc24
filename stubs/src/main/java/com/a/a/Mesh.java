// Stand-in for the missing 3D engine: the vertex and point data of an Object3D.
package com.a.a;

import com.lannonia.engine.VertexController;

public class Mesh {

	public float[] xCoords, yCoords, zCoords;
	public int[] coordIndices;
	public int[][] polygonPoints;
	public int vertexCount, pointCount, polygonCount, boundsStart, boundsEnd;
	public boolean compressed, texCoordsApplied;
	public VertexController controller;

	public Mesh(int size) {
		xCoords = new float[size];
		yCoords = new float[size];
		zCoords = new float[size];
		coordIndices = new int[size];
		polygonPoints = new int[size / 3][3];
	}

	// the mesh's own vertices: bounding box corners (from boundsStart on) are left out
	private int meshVertexCount() {
		return boundsStart != 0 ? boundsStart : vertexCount;
	}

	// {minX, maxX, minY, maxY, minZ, maxZ}
	public float[] calcBoundingBox() {
		int n = meshVertexCount();
		float[] b = {xCoords[0], xCoords[0], yCoords[0], yCoords[0], zCoords[0], zCoords[0]};
		for (int i = 1; i < n; i++) {
			b[0] = Math.min(b[0], xCoords[i]);
			b[1] = Math.max(b[1], xCoords[i]);
			b[2] = Math.min(b[2], yCoords[i]);
			b[3] = Math.max(b[3], yCoords[i]);
			b[4] = Math.min(b[4], zCoords[i]);
			b[5] = Math.max(b[5], zCoords[i]);
		}
		return b;
	}

	// the centre of the bounding box
	public Vector3 calcCenter() {
		float[] b = calcBoundingBox();
		return new Vector3((b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2);
	}

	// v = (v - t)·r + t, r's upper-left 3x3 already carries the scale
	public void transformVertices(Matrix4 r, float tx, float ty, float tz, float scale) {
		float[][] m = r.mat;
		for (int i = 0; i < vertexCount; i++) {
			float x = xCoords[i] - tx, y = yCoords[i] - ty, z = zCoords[i] - tz;
			xCoords[i] = x * m[0][0] + y * m[1][0] + z * m[2][0] + tx;
			yCoords[i] = x * m[0][1] + y * m[1][1] + z * m[2][1] + ty;
			zCoords[i] = x * m[0][2] + y * m[1][2] + z * m[2][2] + tz;
		}
	}

	public void applyController() {
		if (controller != null)
			controller.apply();
	}

	public void finishCreation() {
	}

	public void prepare(World world, Object3D obj) {
	}

	public void applyTexCoords(TexCoords texCoords) {
	}

	public void compress() {
		compressed = true;
	}
}
