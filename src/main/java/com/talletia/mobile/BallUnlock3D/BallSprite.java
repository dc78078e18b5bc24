/*
 * Draws one textured quad whose texture can be switched among a list of names, used as a frame
 * sequence. The constructor first loads every named texture at the given size through the loader
 * base class, then builds the quad with the first name and attaches it under this node. The
 * overridden render setters forward to the quad instead of acting on this node, and showFrame
 * picks one texture by index.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;

import com.a.a.Object3D;

public class BallSprite extends AbstractTextureLoader {
    /**
     * Pairs with the four corners built in buildMesh: corner 0 gets (1,0), 1 gets (0,0), 2 gets
     * (0,1), 3 gets (1,1).
     */
    private static float quadTexCoords[] = {
            1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F
    };
    private static int indices[] = {
            0, 1, 2, 2, 3, 0
    };
    private Object3D quad;
    /**
     * These 256 defaults are replaced by the constructor's arguments before any texture is loaded.
     */
    private int width = 256;
    private int height = 256;
    private String names[];
    private float vertices[] = {
            1.0F, -1F, 0.0F, -1F,
            -1F, 0.0F, -1F, 1.0F, 0.0F, 1.0F,
            1.0F, 0.0F
    };

    public BallSprite(Context context, int res[],
                      String names[], float halfSize, float widthFactor, float heightFactor, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.names = names;
        // Must come before buildMesh, because the quad is given texNames[0], which has to be
        // registered by then.
        loadResourcesSized(this.names, res, this.width, this.height);
        buildMesh(names, halfSize, widthFactor, heightFactor);
    }

    private void buildMesh(String texNames[], float halfSize, float widthFactor, float heightFactor) {

        // Corners lie at ±halfSize·widthFactor horizontally and ±halfSize·heightFactor vertically:
        // with halfSize=2, widthFactor=1 and heightFactor=0.5 the quad is 4 by 2. The corner order
        // matches quadTexCoords and the triangles 0,1,2 and 2,3,0.
        float vertices[] = {
                halfSize * widthFactor, -halfSize * heightFactor, 0.0F, -halfSize * widthFactor, -halfSize * heightFactor, 0.0F, -halfSize * widthFactor, halfSize * heightFactor, 0.0F, halfSize * widthFactor, halfSize * heightFactor, 0.0F
        };


        quad = new Object3D(vertices, quadTexCoords, indices, -1);
        // Stores this sprite as the quad's user data, so code holding only the quad mesh can get
        // back to its sprite.
        quad.setUserData(this);


        // names must hold at least one entry, or this indexing throws.
        quad.setTexture(texNames[0]);


        // Back faces stay drawn, so the quad is visible from both sides when it turns.
        quad.setCullBackFaces(false);
        quad.buildAll();
        quad.attachTo(this);
    }

    public int getFrameCount() {
        return names != null ? names.length : 0;
    }

    public Object3D getQuad() {
        return quad;
    }

    @Override
    public void setRenderFlags(int renderFlags) {
        quad.setRenderFlags(renderFlags);
    }

    @Override
    public void setVisible(boolean visible) {
        quad.setVisible(visible);
    }

    @Override
    public void setSortIndex(int depth) {
        quad.setSortIndex(depth);
    }

    @Override
    public void setTexture(String name) {
        quad.setTexture(name);
    }

    @Override
    public void setPriority(int priority) {
        quad.setPriority(priority);
    }

    @Override
    public void setScaleTo(float scale) {
        quad.setScaleTo(scale);
    }

    public void showFrame(int frameIndex) {
        // Indexes at or past the end are ignored; a negative index is not checked and would throw.
        if (frameIndex < names.length)
            quad.setTexture(names[frameIndex]);
    }
}
