// Stand-in for the missing 3D engine: the render queue (the renderer is left out).
package com.a.a;

public class RenderQueue {

	public void add(Object3D obj, int[] chunk, float sortValue, int index, int last) {
	}

	public void refresh(Object3D obj) {
	}
}
