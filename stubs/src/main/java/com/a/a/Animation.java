// Stand-in for the missing 3D engine: key frame animation (none is used).
package com.a.a;

public class Animation {

	public int keyFrameCount;
	public Mesh[] keyFrames = new Mesh[0];

	public void attach(Object3D obj) {
	}

	public void transformKeyFrames(Matrix4 rotation, float tx, float ty, float tz, float scale) {
	}
}
