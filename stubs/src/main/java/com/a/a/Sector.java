// Stand-in for the missing 3D engine: an occluder sector.
package com.a.a;

public class Sector {

	public int[] getPolygonIds() {
		return new int[0];
	}

	public int getPolygonCount() {
		return 0;
	}

	public int getId() {
		return 0;
	}
}
