// Stand-in for the missing 3D engine: an RGB color, 0..255 per channel.
package com.a.a;

public class Color {

	public static final Color BLACK = new Color(0, 0, 0);

	private final int red, green, blue;

	public Color() {
		this(0, 0, 0);
	}

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
