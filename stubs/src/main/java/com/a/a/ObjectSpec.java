// Stand-in for the missing 3D engine: the light table Object3D reads (no lights are added).
package com.a.a;

public class ObjectSpec {

	public int count = 0;
	public boolean[] enabled;
	public float[] distances, ranges;
	public float[] xPositions, yPositions, zPositions;
	public float[] xTransformed, yTransformed, zTransformed;
	public float[] red, green, blue;

	public ObjectSpec(int n) {
		enabled = new boolean[n];
		distances = new float[n];
		ranges = new float[n];
		xPositions = new float[n];
		yPositions = new float[n];
		zPositions = new float[n];
		xTransformed = new float[n];
		yTransformed = new float[n];
		zTransformed = new float[n];
		red = new float[n];
		green = new float[n];
		blue = new float[n];
	}

	public float getIntensity(int light) {
		return 0;
	}
}
