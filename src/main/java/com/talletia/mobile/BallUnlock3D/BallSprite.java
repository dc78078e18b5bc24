package com.talletia.mobile.BallUnlock3D;

import android.content.Context;

import com.a.a.Object3D;

/**
 * A single quad whose texture is switched by frame index among names.
 */
public class BallSprite extends AbstractTextureLoader {
    private static float texCoords2[] = {
            1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F
    };
    private static int indices[] = {
            0, 1, 2, 2, 3, 0
    };
    private Object3D mesh2;
    private int width = 256;
    private int height = 256;
    private String names[];
    private float vertices[] = {
            1.0F, -1F, 0.0F, -1F,
            -1F, 0.0F, -1F, 1.0F, 0.0F, 1.0F,
            1.0F, 0.0F
    };

    public BallSprite(Context context, int res[],
                      String names[], float f, float f1, float f2, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.names = names;
        loadResourcesSized(this.names, res, this.width, this.height);
        buildMesh(names, f, f1, f2);
    }

    private void buildMesh(String texNames[], float f, float f1, float f2) {

        // Corners lie at ±f·f1 horizontally and ±f·f2 vertically: with f=2, f1=1 and f2=0.5 the
        // quad is 4 by 2. The corner order matches texCoords2 and the triangles 0,1,2 and 2,3,0.
        float vertices[] = {
                f * f1, -f * f2, 0.0F, -f * f1, -f * f2, 0.0F, -f * f1, f * f2, 0.0F, f * f1, f * f2, 0.0F
        };


        mesh2 = new Object3D(vertices, texCoords2, indices, -1);
        mesh2.setUserData((Object) this);


        // Starts on the first name, so texNames must not be empty.
        mesh2.setTexture(texNames[0]);


        mesh2.setCullBackFaces(false);
        mesh2.buildAll();
        mesh2.attachTo(this);
    }

    /**
     * Zero when names is null, so the frame sequence ends at once.
     */
    public int getFrameCount() {
        return names != null ? names.length : 0;
    }

    public Object3D getMesh2() {
        return mesh2;
    }

    @Override
    public void setRenderFlags(int renderFlags) {
        mesh2.setRenderFlags(renderFlags);
    }

    @Override
    public void setVisible(boolean visible) {
        mesh2.setVisible(visible);
    }

    @Override
    public void setSortIndex(int depth) {
        mesh2.setSortIndex(depth);
    }

    @Override
    public void setTexture(String name1) {
        mesh2.setTexture(name1);
    }

    @Override
    public void setPriority(int priority) {
        mesh2.setPriority(priority);
    }

    @Override
    public void setScaleTo(float scale) {
        mesh2.setScaleTo(scale);
    }

    /**
     * Indexes at or past names.length are ignored.
     */
    public void initialize(int frameIndex) {
        if (frameIndex < names.length)
            mesh2.setTexture(names[frameIndex]);
    }
}
