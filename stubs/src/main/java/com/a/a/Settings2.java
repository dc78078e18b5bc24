// Stand-in for the missing 3D engine: the frame buffer; only its size is real.
package com.a.a;

import javax.microedition.khronos.opengles.GL10;

public class Settings2 {

	public static int renderMode = 0;

	private final int width, height;

	public Settings2(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void dispose() {
	}

	public void clear() {
	}

	public void display() {
	}
}
