/*
 * Builds textures and registers them by name in the shared TextureManager obtained in the
 * constructor, for subclasses that are themselves Object3D nodes. Every loader method follows the
 * same decision: if the cache already holds the name it is skipped (loadDrawable replaces it
 * instead), if the virtual name is virtualized an empty texture of the requested size is created,
 * and otherwise a bitmap is converted, rescaled, wrapped in a Texture and both bitmaps are
 * recycled. Textures built from bitmaps are remembered so freeTextureMemory can release them.
 * Resource loads queue names that devirtualizePending later hands to the cache in one call, while
 * loadDrawable passes its own names to the cache at once.
 */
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

/**
 * Textures default to 256x256. Those built from bitmaps are kept in bitmapTextures, and their
 * names in pendingNames for a later batch call to cache.devirtualize.
 */
public abstract class AbstractTextureLoader extends Object3D {
    /**
     * Default size used by loadResources; the sized loader methods take their own width and height
     * parameters, which hide these fields.
     */
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Only bitmap-built textures are added, so the empty virtualized textures are never passed to
     * freeMemory().
     */
    private ArrayList<Texture> bitmapTextures;
    /**
     * Filled by loadResources and loadResourcesSized only, and never cleared here, so repeated
     * devirtualizePending calls pass the same names again.
     */
    private ArrayList<String> pendingNames;
    /**
     * Taken from the singleton once, so every loader instance shares one name-to-texture map.
     */
    private TextureManager cache;

    public AbstractTextureLoader(Context context) {
        // Calls the Object3D constructor with 0; the node exists to parent meshes such as
        // BallSprite's quad.
        super(0);
        textureWidth = 256;
        textureHeight = 256;
        bitmapTextures = new ArrayList<Texture>();
        pendingNames = new ArrayList<String>();
        cache = TextureManager.getInstance();
    }

    /**
     * Calls freeMemory() on every bitmap-built texture from this loader.
     */
    protected void freeTextureMemory() {
        for (Texture texture : bitmapTextures) {
            texture.freeMemory();
        }
    }

    /**
     * cache.devirtualize is skipped when no name is pending.
     */
    protected void devirtualizePending() {
        if (pendingNames.size() != 0)
            cache.devirtualize(pendingNames);
    }

    /**
     * Does nothing for a null drawable. Four branches follow, chosen by
     * cache.containsTexture(textureName) and cache.isVirtualized(virtualName). Only bitmap-built
     * textures join bitmapTextures and tempNames, which are passed to cache and then cleared.
     */
    public void loadDrawable(String textureName, String componentName, com.a.a.Settings2 buffer, Drawable drawable, int textureWidth, int textureHeight) {
        if (drawable != null) {
            String virtualName = componentName;

            // Only the text after the first slash is kept: "pkg/cls" becomes "cls", "a/b/c"
            // becomes "b/c", and a name without a slash is used whole.
            if (componentName.indexOf("/") > -1)
                virtualName = componentName.substring(componentName.indexOf("/") + 1);
            ArrayList<String> tempNames = new ArrayList<>();
            // Without braces this if owns the whole if/else that follows, and the later else-if
            // belongs to this outer if, giving the four branches.
            if (!cache.containsTexture(textureName))
                if (cache.isVirtualized(virtualName)) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(virtualName);
                    cache.addTexture(textureName, texture);
                } else {
                    Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawable);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(virtualName);
                    // The source and scaled bitmaps are recycled once the Texture has been built
                    // from the scaled one.
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(textureName, texture);
                    bitmapTextures.add(texture);
                    tempNames.add(textureName);
                }
            else if (cache.isVirtualized(virtualName)) {
                Texture texture = new Texture(textureWidth, textureHeight, true);
                texture.setVirtualName(virtualName);
                // The texture stored under textureName is passed with buffer to cache.unloadTexture
                // before cache.replaceTexture stores the new one.
                cache.unloadTexture(buffer, cache.getTexture(textureName));
                cache.replaceTexture(textureName, texture);
            } else {
                Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawable);
                Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                Texture texture = new Texture(scaledBitmap, true);
                texture.setVirtualName(virtualName);
                tmpBitmap.recycle();
                scaledBitmap.recycle();
                // Unlike the virtualized branch, this texture is also tracked in bitmapTextures
                // and named in tempNames below.
                cache.unloadTexture(buffer, cache.getTexture(textureName));
                cache.replaceTexture(textureName, texture);

                bitmapTextures.add(texture);
                tempNames.add(textureName);
            }
            // tempNames is empty in both virtualized branches and holds just textureName in both
            // bitmap branches, so the cache gets at most one name per call.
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
        // res[i] is read only in the bitmap branch, so a short res array fails only when such a
        // name is neither cached nor virtualized.
        for (int i = 0; i < names.length; i++)
            if (!cache.containsTexture(names[i])) {
                if (cache.isVirtualized(names[i])) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(names[i]);
                    cache.addTexture(names[i], texture);
                } else {
                    // The bitmap is requested at 256x256 and then rescaled to the same size before
                    // it becomes a texture.
                    Bitmap tmpBitmap = AssetLoader.loadBitmap(res[i], textureWidth, textureHeight);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(names[i]);
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(names[i], texture);
                    bitmapTextures.add(texture);
                    pendingNames.add(names[i]);
                }
            }
    }

    /**
     * Same steps as loadResources, but both the empty virtualized textures and the rescaled
     * bitmaps use the given width and height, e.g. 128x128 instead of 256x256.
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
                    bitmapTextures.add(texture);
                    pendingNames.add(names[i]);
                }
            }
    }

    /**
     * Null entries in componentNames are replaced by "idle" in the caller's own array. These names
     * are never added to pendingNames.
     */
    protected void loadDrawables(String textureNames[], String componentNames[], Drawable[] drawables, int textureWidth, int textureHeight) {
        // componentNames and drawables are indexed in parallel with textureNames and must be at
        // least as long.
        for (int i = 0; i < textureNames.length; i++) {
            if (componentNames[i] == null)
                componentNames[i] = "idle";
            if (!cache.containsTexture(textureNames[i])) {
                if (cache.isVirtualized(componentNames[i])) {
                    Texture texture = new Texture(textureWidth, textureHeight, true);
                    texture.setVirtualName(componentNames[i]);
                    cache.addTexture(textureNames[i], texture);
                } else {
                    Bitmap tmpBitmap = com.a.a.a.BitmapHelper.toBitmap(drawables[i]);
                    Bitmap scaledBitmap = com.a.a.a.BitmapHelper.rescale(tmpBitmap, textureWidth, textureHeight);
                    Texture texture = new Texture(scaledBitmap, true);
                    texture.setVirtualName(componentNames[i]);
                    tmpBitmap.recycle();
                    scaledBitmap.recycle();
                    cache.addTexture(textureNames[i], texture);
                    // Unlike loadDrawable, nothing is passed to the cache's virtualize or
                    // devirtualize here.
                    bitmapTextures.add(texture);
                }
            }
        }
    }

    protected void setupTransform(Object3D object3d) {
        // Rotates by -π/2 about X and bakes it into the mesh with applyTransform, then resets the
        // rotation to a new Matrix4 so later rotations start from that baked pose.
        object3d.rotateX(-1.5707964F);
        object3d.applyTransform();
        object3d.setRotation(new Matrix4());
    }

    /**
     * Removes the texture from bitmapTextures only; cache still maps textureName.
     */
    protected void removeBitmapTexture(String textureName) {
        // A name the cache doesn't know gives null and is ignored, as is a texture this loader did
        // not build from a bitmap.
        Texture texture = cache.getTexture(textureName);
        if (texture != null && bitmapTextures.contains(texture))
            bitmapTextures.remove(texture);
    }
}
