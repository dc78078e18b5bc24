// Stand-in for the missing 3D engine: render settings of an Object3D.
package com.a.a;

public class RenderContext {

	public int sortLayer;
	public boolean texCoordsNeeded;
}
