// Stand-in for the missing 3D engine: the event given to pick listeners.
package com.a.a;

public class PickEvent {

	public PickEvent(Object3D obj, Object3D childSource, int sourceIndex, int polygonIndex,
			Object3D[] sources, Vector3 point) {
	}

	public int[] getPolygonIds() {
		return null;
	}

	public void setPolygonIds(int[] ids, int count) {
	}
}
