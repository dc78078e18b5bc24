// Stand-in for the missing 3D engine: a light (not rendered).
package com.a.a;

public class ag {

	public ag(World world) {
	}

	public void a(Vector3 position) {
	}

	public void a(float r, float g, float b) {
	}
}
