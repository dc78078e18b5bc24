// Stand-in for the missing 3D engine: a controller that changes a mesh's vertices.
package com.lannonia.engine;

import com.a.a.Vector3;

public abstract class VertexController {

	private final Vector3[] destination = new Vector3[4];

	public abstract void apply();

	public Vector3[] getDestination() {
		return destination;
	}
}
