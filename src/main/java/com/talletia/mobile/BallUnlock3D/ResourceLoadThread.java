package com.talletia.mobile.BallUnlock3D;

import android.content.Context;

import com.a.a.TextureManager;
import com.a.a.TextureVirtualizer;

class ResourceLoadThread extends Thread {
    final MySurfaceView view;
    final Context context;

    ResourceLoadThread(MySurfaceView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Order matters: the texture virtualizer is registered before resources load, and the world exists
     * before models are bound. Any exception is logged and skips the remaining steps.
     */
    @Override
    public void run() {
        try {
            TextureVirtualizer virtualizer = new TextureVirtualizer();
            virtualizer.setContext(context);
            TextureManager.getInstance().setVirtualizer(virtualizer);
            view.initModels(context);
            view.resetModels();
            view.createWorld();
            view.bindModels();
            view.hideInvisibleObjects();
            // Animation in updateScene runs only once this is false.
            view.loading = false;
            view.controller.onPause();
            view.controller.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
