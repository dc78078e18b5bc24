// Stand-in for the missing 3D engine: a light (not rendered).
package com.a.a;

public class Light {

	public Light(World world) {
	}

	public void setPosition(Vector3 position) {
	}

	public void setIntensity(float r, float g, float b) {
	}
}
