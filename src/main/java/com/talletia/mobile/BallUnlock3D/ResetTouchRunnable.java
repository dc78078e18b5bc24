/*
 * Ends a spin started from touch: it drops any pending message 101 and, if the view is spinning,
 * zeroes both rotation counters and switches to flinging, so the renderer then plays the swipe
 * animation from zero.
 */
package com.talletia.mobile.BallUnlock3D;

class ResetTouchRunnable implements Runnable {
    final MySurfaceView view;

    ResetTouchRunnable(MySurfaceView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Removing 101 first stops a pending long-press from firing after this reset.
        view.handler.removeMessages(101);
        if (view.spinning) {
            view.rotationX = 0.0F;
            view.rotationY = 0.0F;
            view.flinging = true;
            view.spinning = false;
            return;
        }

    }

}
