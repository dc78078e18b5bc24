// Stand-in for the missing 3D engine: texture coordinates of one polygon (not rendered).
package com.lannonia.engine;

public class TextureInfo {

	public TextureInfo(int texId, float u0, float v0, float u1, float v1, float u2, float v2) {
	}
}
