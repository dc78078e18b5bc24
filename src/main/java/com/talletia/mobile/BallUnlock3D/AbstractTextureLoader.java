package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.Matrix4;
import com.a.a.Object3D;
import com.a.a.TextureManager;
import com.lannonia.engine.Texture;
import com.talletia.mobile.BallUnlock3D.util.AssetLoader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Textures default to 256x256. Those built from bitmaps are kept in sprites, and their names in
 * pendingNames for a later batch call to cache.devirtualize.
 */
public abstract class AbstractTextureLoader extends Object3D {
    private final int textureWidth;
    private final int textureHeight;
    private ArrayList sprites;
    private ArrayList pendingNames;
    private TextureManager cache;

    public AbstractTextureLoader(Context context) {
        super(0);
        textureWidth = 256;
        textureHeight = 256;
        sprites = new ArrayList();
        pendingNames = new ArrayList();
        cache = TextureManager.getInstance();
    }

    /**
     * Calls freeMemory() on every bitmap-built texture from this loader.
     */
    protected void ensureScratch() {
        for (Iterator iterator = sprites.iterator(); iterator.hasNext(); ((Texture) iterator.next()).freeMemory()) {
        }
    }

    /**
     * cache.devirtualize is skipped when no name is pending.
     */
    protected void ensureFaceList() {
        if (pendingNames.size() != 0)
            cache.devirtualize(pendingNames);
    }

    /**
     * Does nothing for a null drawable. Four branches follow, chosen by cache.containsTexture(name1)
     * and cache.isVirtualized(tmpName). Only bitmap-built textures join sprites and tempNames, which
     * are passed to cache and then cleared.
     */
    public void loadDrawable(String name1, String name2, com.a.a.Settings2 camera, Drawable drawable, int textureWidth, int textureHeight) {
        if (drawable != null) {
            String tmpName = name2;

            // Keeps only the text after the first slash: "a/b/c" becomes "b/c".
            if (name2.indexOf("/") > -1)
                tmpName = name2.substring(name2.indexOf("/") + 1);
            ArrayList<String> tempNames = new ArrayList<>();
            if (!cache.containsTexture(name1))
                if (cache.isVirtualized(tmpName)) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(tmpName);
                    cache.addTexture(name1, texture);
                } else {
                    Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawable);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(tmpName);
                    // Both bitmaps are recycled once the texture is built, so they must not be
                    // used afterwards.
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(name1, texture);
                    sprites.add(texture);
                    tempNames.add(name1);
                }
            else if (cache.isVirtualized(tmpName)) {
                Texture texture = new Texture(textureWidth, textureHeight, true);
                texture.setVirtualName(tmpName);
                // The texture stored under name1 is passed with camera to cache.unloadTexture before
                // cache.replaceTexture stores the new one.
                cache.unloadTexture(camera, cache.getTexture(name1));
                cache.replaceTexture(name1, texture);
            } else {
                Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawable);
                Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                Texture texture = new Texture(scaledBitmap, true);
                texture.setVirtualName(tmpName);
                tmpBitmap.recycle();
                scaledBitmap.recycle();
                cache.unloadTexture(camera, cache.getTexture(name1));
                cache.replaceTexture(name1, texture);

                sprites.add(texture);
                tempNames.add(name1);
            }
            cache.virtualize(tempNames);
            cache.devirtualize(tempNames);
            tempNames.clear();
        }
    }

    /**
     * Parallel arrays: res[i] is loaded for names[i], so res must be at least as long as names.
     * Names for which cache.containsTexture holds are skipped.
     */
    protected void loadResources(String names[], int res[]) {
        for (int i = 0; i < names.length; i++)
            if (!cache.containsTexture(names[i])) {
                if (cache.isVirtualized(names[i])) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(names[i]);
                    cache.addTexture(names[i], texture);
                } else {
                    Bitmap tmpBitmap = AssetLoader.loadBitmap(res[i], textureWidth, textureHeight);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(names[i]);
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(names[i], texture);
                    sprites.add(texture);
                    pendingNames.add(names[i]);
                }
            }
    }

    /**
     * Same as loadResources, except the caller's size shadows the 256 fields.
     */
    protected void loadResourcesSized(String names[], int res[], int textureWidth, int textureHeight) {
        for (int i = 0; i < names.length; i++)
            if (!cache.containsTexture(names[i])) {
                if (cache.isVirtualized(names[i])) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(names[i]);
                    cache.addTexture(names[i], texture);
                } else {
                    Bitmap tmpBitmap = AssetLoader.loadBitmap(res[i], textureWidth, textureHeight);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(names[i]);
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(names[i], texture);
                    sprites.add(texture);
                    pendingNames.add(names[i]);
                }
            }
    }

    /**
     * Null entries in names2 are replaced by "idle" in the caller's own array. These names are
     * never added to pendingNames.
     */
    protected void loadDrawables(String names1[], String names2[], Drawable[] drawables, int textureWidth, int textureHeight) {
        for (int i = 0; i < names1.length; i++) {
            if (names2[i] == null)
                names2[i] = "idle";
            if (!cache.containsTexture(names1[i])) {
                if (cache.isVirtualized(names2[i])) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(names2[i]);
                    cache.addTexture(names1[i], texture);
                } else {
                    Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawables[i]);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(names2[i]);
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(names1[i], texture);
                    sprites.add(texture);
                }
            }
        }
    }

    /**
     * -1.5707964 equals -π/2, a quarter turn.
     */
    protected void setupTransform(Object3D object3d) {
        object3d.rotateX(-1.5707964F);
        object3d.applyTransform();
        object3d.setRotation(new Matrix4());
    }

    /**
     * Removes the texture from sprites only; cache still maps name1.
     */
    protected void removeSprite(String name1) {
        Texture texture = cache.getTexture(name1);
        if (texture != null && sprites.contains(texture))
            sprites.remove(texture);
    }
}
