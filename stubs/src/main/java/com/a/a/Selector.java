// Stand-in for the missing 3D engine: per-polygon texture access of an Object3D.
package com.a.a;

import com.lannonia.engine.TextureInfo;

public class Selector {

	private final Object3D obj;

	public Selector(Object3D obj) {
		this.obj = obj;
	}

	// a textureIndex of length 1 holds the one id of every polygon
	public int getTextureId(int polygon) {
		int[] ids = obj.textureIndex;
		return ids.length == 1 ? ids[0] : ids[polygon];
	}

	public void setTextureInfo(int polygon, TextureInfo info) {
	}
}
