package com.talletia.mobile.BallUnlock3D.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The constructor keeps the app's resources for the static calls that load models and textures.
 */
public class AssetLoader {
    private static Resources resources;

    public AssetLoader(Resources res) {
        resources = res;
    }

    public static InputStream open(String fileName) {
        try {
            return resources.getAssets().open(fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Bitmap loadBitmap(int resId, int width, int height) {
        // The caller scales the bitmap to width x height and recycles both.
        return BitmapFactory.decodeResource(resources, resId);
    }
}
