// Stand-in for the missing 3D engine: engine settings.
package com.a.a;

public class Config {

	public static float rayDistance = 1000f; // castRay sets and restores it
	public static final float nearPlane = 1f;
	public static final float farPlane = 1000f;
	public static final float lightDiscardDistance = -1f;
	public static final boolean overrideNegativeLights = false;
	public static final float negativeLightValue = 0f;
	public static final int maxParents = 8;
	public static final int maxPickIndices = 100;
	public static final boolean optimizeTextureSets = true;
	public static final boolean sortByTexture = true;
}
