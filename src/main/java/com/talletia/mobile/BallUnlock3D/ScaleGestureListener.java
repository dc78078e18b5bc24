/*
 * Passes each pinch-scale step from a ScaleGestureDetector to the target view's
 * onAnimationProgress, holding the view's dataLock while it does.
 */
package com.talletia.mobile.BallUnlock3D;

import android.view.ScaleGestureDetector;

class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final MySurfaceView view;
    MySurfaceView target;

    public ScaleGestureListener(MySurfaceView view, MySurfaceView target) {
        this.view = view;
        this.target = target;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The renderer holds the same dataLock around animateEntry, so a scale step and an entry
        // frame never run at once.
        synchronized (view.dataLock) {
            float factor = detector.getScaleFactor();
            target.onAnimationProgress(factor);
            return true;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true from onScaleBegin lets the detector go on reporting onScale for this
        // gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

}
