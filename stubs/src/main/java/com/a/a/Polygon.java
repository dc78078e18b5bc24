// Stand-in for the missing 3D engine: a render chunk of an Object3D's polygons.
package com.a.a;

public class Polygon {

	public int polygonId;

	public int getSectorId() {
		return -1;
	}

	public int[] getChunk() {
		return null;
	}

	public int getChunkSize() {
		return 0;
	}
}
