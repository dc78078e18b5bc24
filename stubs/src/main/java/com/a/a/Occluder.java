// Stand-in for the missing 3D engine: sector-based occlusion (none is ever set).
package com.a.a;

public class Occluder {

	public boolean isCollisionEnabled() {
		return false;
	}

	public boolean isRenderEnabled() {
		return false;
	}

	// {Integer sector count, Sector[] sectors}
	public Object[] findSectors(float x, float y, float z, float range) {
		return new Object[] {0, new Sector[0]};
	}

	public float getRangeFactor() {
		return 1;
	}

	public int countVisibleSectors(Matrix4 transform, float frustumX, float frustumY) {
		return 0;
	}

	public Sector[] getVisibleSectors() {
		return new Sector[0];
	}
}
