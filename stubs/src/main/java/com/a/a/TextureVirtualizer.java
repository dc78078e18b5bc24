// Stand-in for the missing 3D engine: the texture virtualizer (textures stay in memory).
package com.a.a;

import android.content.Context;

public class TextureVirtualizer {

	public void setContext(Context context) {
	}
}
