// Stand-in for the missing 3D engine: a pick listener.
package com.a.a;

public interface Listener {

	boolean needsPolygonIds();

	void pickPerformed(PickEvent event);
}
