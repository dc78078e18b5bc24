// Stand-in for the missing 3D engine: bitmap helpers.
package com.a.a.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapHelper {

	// draws d into a new ARGB_8888 bitmap of its intrinsic size (at least 1x1)
	public static Bitmap toBitmap(Drawable d) {
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = d.copyBounds();
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		d.setBounds(bounds);
		return bitmap;
	}

	public static Bitmap rescale(Bitmap b, int width, int height) {
		return Bitmap.createScaledBitmap(b, width, height, true);
	}
}
