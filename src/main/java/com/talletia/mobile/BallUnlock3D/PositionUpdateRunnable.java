package com.talletia.mobile.BallUnlock3D;

class PositionUpdateRunnable implements Runnable {
    final MySurfaceView view;

    PositionUpdateRunnable(MySurfaceView view) {
        this.view = view;
    }

    /**
     * world and controller must both be set before this runs.
     */
    @Override
    public void run() {
        view.world.addObjects(view.controller.getAllMeshes());
    }
}
