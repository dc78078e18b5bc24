/*
 * Keeps four corner vectors given to setCorners and, when the vertex controller is applied, places
 * them in the first four destination slots in the order top-left, bottom-left, top-right,
 * bottom-right.
 */
package com.lannonia.engine.util;

import com.a.a.Vector3;
import com.lannonia.engine.VertexController;

class CornerBatch extends VertexController {
	private Vector3[] corners = new Vector3[4];
	
	public void setCorners(Vector3 topLeft, 
								   Vector3 bottomLeft, 
								   Vector3 topRight, 
								   Vector3 bottomRight) {
		corners[0] = topLeft;
		corners[1] = bottomLeft;
		corners[2] = topRight;
		corners[3] = bottomRight;
	}
	
	@Override
	public void apply() {
		Vector3[] destination = getDestination();
		for(int i = 0; i < 4; i++)
			destination[i] = corners[i];
	}
}
