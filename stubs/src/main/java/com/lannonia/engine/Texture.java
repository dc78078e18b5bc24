// Stand-in for the missing 3D engine: a texture; only its size is kept.
package com.lannonia.engine;

import android.graphics.Bitmap;

public class Texture {

	private final int width, height;

	public Texture(int width, int height, boolean alpha) {
		this.width = width;
		this.height = height;
	}

	// only the size is taken: the caller recycles the bitmap right after
	public Texture(Bitmap bitmap, boolean alpha) {
		this(bitmap.getWidth(), bitmap.getHeight(), alpha);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setVirtualName(String name) {
	}

	public void freeMemory() {
	}
}
