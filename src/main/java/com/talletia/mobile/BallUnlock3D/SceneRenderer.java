package com.talletia.mobile.BallUnlock3D;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every step below advances once per onDrawFrame call, on the GL thread.
 */
class SceneRenderer
        implements GLSurfaceView.Renderer {
    final MySurfaceView view;

    public SceneRenderer(MySurfaceView view) {
        this.view = view;
    }

    private void updateScene() {
        // The camera distance depends on orientation: -22.1 in landscape, -13.0 in portrait.
        if (!view.loading) {
            if (LockScreen.isLandscape)
                view.cameraNode.setPosition(0.0F, 0.0F, -22.1F);
            else
                view.cameraNode.setPosition(0.0F, 0.0F, -13.0F);
            if (view.atRest) {
                easeRotation();
                syncRotation();
            }
            if (view.settling) {
                dampRotation();
                applyRotation();
            }


            if (view.transitioning) {
                synchronized (view.dataLock) {
                    animateEntry();
                }
            }
            if (view.flinging)
                animateSwipe();
            if (view.playingHalo)

                playFrameSequence();
        }
    }

    /**
     * Shows one haloModel frame per draw. After the last frame it resets the counter, stops, and
     * asks for message 103 after 100 ms.
     */
    private void playFrameSequence() {
        if (view.tickCount < view.haloModel.getFrameCount()) {
            view.haloModel.showFrame(view.tickCount);
            view.tickCount++;
        } else {
            view.tickCount = 0;
            view.playingHalo = false;
            view.handler.sendEmptyMessageDelayed(103, 100L);
        }
    }

    /**
     * While returning, the rotation spins at a steady -0.02. A touch within touchSlop stops it.
     * Otherwise both deltas step 0.001 toward zero per frame, and deltaY is clamped at zero.
     */
    private void dampRotation()

    {
        if (view.returning) {
            view.deltaX = -0.02F;
            view.deltaY = 0.0F;
        } else if (Math.abs(view.totalDx) < view.touchSlop && Math.abs(view.totalDy) < view.touchSlop) {
            view.deltaX = 0.0F;
            view.deltaY = 0.0F;
        } else {
            view.deltaX -= view.deltaX <= 0.0F ? -0.001F : 0.001F;
            if (view.deltaY > 0.0F) {
                view.deltaY -= 0.001F;
                if (view.deltaY <= 0.0F)
                    view.deltaY = 0.0F;
            } else {
                view.deltaY += 0.001F;

                if (view.deltaY >= 0.0F)
                    view.deltaY = 0.0F;
            }
        }
    }

    private void applyRotation() {
        if (view.verticalSwipe) {
            rotateX();
            return;
        } else {
            rotateY();
            return;
        }
    }

    /**
     * 0.017453292 is one degree in radians. Any smaller delta ends settling.
     */
    private void rotateX() {
        if (view.deltaX > 0.017453292F || view.deltaX < -0.017453292F) {
            view.backModel.rotateY(view.deltaX);
            view.iconGroup.clearRotation();
            view.iconGroup.rotateY(view.deltaX);
            view.iconGroup.applyRotation(view.iconGroup.getRotation(), view.verticalSwipe);
        } else {
            view.settling = false;
            return;
        }

    }

    private void rotateY() {
        if (view.deltaY > 0.017453292F || view.deltaY < -0.017453292F) {
            view.backModel.rotateX(view.deltaY);
            view.iconGroup.clearRotation();
            view.iconGroup.rotateX(view.deltaY);
            view.iconGroup.applyRotation(view.iconGroup.getRotation(), view.verticalSwipe);
        } else {
            view.settling = false;
            return;
        }

    }

    /**
     * Each axis turns back and ball together, and only when its delta exceeds one degree.
     */
    private void syncRotation() {
        if (view.deltaX > 0.017453292F || view.deltaX < -0.017453292F) {
            view.backModel.rotateY(view.deltaX);
            view.ballModel.rotateY(view.deltaX);
        }
        if (view.deltaY > 0.017453292F || view.deltaY < -0.017453292F) {
            view.backModel.rotateX(view.deltaY);
            view.ballModel.rotateX(view.deltaY);
        }

    }

    private void animateSwipe() {
        if (view.verticalDrag) {
            animateSwipeVertical();
            return;
        } else {
            animateSwipeHorizontal();
            return;
        }
    }

    /**
     * Rotation is held still while transitioning. An untouched ball spins at -0.02. After a drag,
     * deltaX decays but its magnitude never drops below 0.02 while atRest: 0.025 decays to 0.019,
     * which is reset to 0.02.
     */
    private void easeRotation() {
        if (view.transitioning) {
            view.deltaX = 0.0F;
            view.deltaY = 0.0F;
            return;
        }
        if (Math.abs(view.totalDx) < view.touchSlop && Math.abs(view.totalDy) < view.touchSlop) {
            view.deltaX = -0.02F;
            view.deltaY = 0.0F;
            return;
        }
        view.deltaX -= view.deltaX <= 0.0F ? -0.001F : 0.001F;
        if (view.atRest && Math.abs(view.deltaX) < 0.02F) {
            if (view.deltaX > 0.0F)
                view.deltaX = 0.02F;
            else
                view.deltaX = -0.02F;
        }
        if (view.deltaY > 0.0F) {
            view.deltaY -= 0.001F;
            if (view.deltaY <= 0.0F)
                view.deltaY = 0.0F;
        } else {
            view.deltaY += 0.001F;
            if (view.deltaY >= 0.0F)
                view.deltaY = 0.0F;
        }
    }


    /**
     * Moves ball and label by 1/25 of lockedPosition per frame, so each axis reaches its target in
     * about 25 frames, and atRest flips the direction. Once both momenta pass their targets,
     * transitioning ends and the scene either resets or leaves rest.
     */
    private void animateEntry() {
        float stepZ;


        if (!view.atRest)
            stepZ = -view.lockedPosition.z / 25F;
        else
            stepZ = view.lockedPosition.z / 25F;
        float stepY;
        if (!view.atRest) {
            stepY = -view.lockedPosition.y / 25F;
        } else {
            stepY = view.lockedPosition.y / 25F;
        }
        if (view.movedZ > Math.abs(view.lockedPosition.z) && view.movedY > Math.abs(view.lockedPosition.y)) {
            view.transitioning = false;
            if (!view.atRest) {
                view.resetScene();
            } else {
                view.atRest = false;
                view.labelModel.setVisible(false);
                view.iconParent.setScaleTo(1.05F);
                view.ballModel.setVisible(false);
            }
        }
        if (view.movedZ <= Math.abs(view.lockedPosition.z)) {
            view.movedZ += Math.abs(stepZ);
            updateLayers();
            updateScale();
            view.labelModel.translate(0.0F, 0.0F, stepZ);
            view.ballModel.translate(0.0F, 0.0F, stepZ);
        }
        if (view.movedY <= Math.abs(view.lockedPosition.y)) {
            view.movedY += Math.abs(stepY);
            view.ballModel.translate(0.0F, stepY, 0.0F);
            view.labelModel.translate(0.0F, stepY, 0.0F);
        }
    }

    /**
     * Scale grows or shrinks with progress, capped at 1.05. With total 10 and movedZ 4, forward
     * is 0.42 and inv is 0.63. Once inv reaches 0 it becomes 0.1.
     */
    private void updateScale() {
        float limit = 1.05F;
        float total = Math.abs(view.lockedPosition.z);
        float inv = (total - view.movedZ) / total * 1.05F;
        float forward = view.movedZ / total * 1.05F;
        if (forward >= 1.05F)
            forward = limit;
        if (inv <= 0.0F)
            inv = 0.1F;
        if (view.atRest)
            view.iconParent.setScaleTo(forward);
        else
            view.iconParent.setScaleTo(inv);
    }

    /**
     * Splits a depth of 10 by progress. With total 10 and movedZ 4, backZ is 6 and frontZ is 4.
     * atRest decides which objects get the rear value.
     */
    private void updateLayers() {
        float total = Math.abs(view.lockedPosition.z);
        int backZ = (int) ((total - view.movedZ) / total * 10F);
        int frontZ = (int) (view.movedZ / total * 10F);


        if (view.atRest) {
            view.labelModel.setSortIndex(backZ);
            view.ballModel.setSortIndex(backZ);
            view.iconGroup.setSortIndex(frontZ);
        } else {
            view.labelModel.setSortIndex(frontZ);
            view.ballModel.setSortIndex(frontZ);
            view.iconGroup.setSortIndex(backZ);
        }
    }

    /**
     * Turns the label by velocity.y/20 per frame, so it takes about 20 frames. Once rotationY
     * passes |velocity.y|, a non-spinning fling stops, while spinning posts spinBackRunnable
     * after 10 ms. A velocity of zero never advances.
     */
    private void animateSwipeVertical() {
        float delta;
        if (view.spinning)
            delta = view.velocity.y / 20F;
        else
            delta = -view.velocity.y / 20F;
        if (view.rotationY > Math.abs(view.velocity.y)) {

            if (!view.spinning) {
                view.flinging = false;
                view.labelModel.clearRotation();
            } else {
                view.handler.postDelayed(view.spinBackRunnable, 10L);
            }
        }

        if (view.rotationY <= Math.abs(view.velocity.y) && view.velocity.y != 0.0f) {
            view.rotationY += Math.abs(delta);
            view.labelModel.rotateY(delta);
        }

    }

    /**
     * Same as the vertical case, using velocity.x and rotationX.
     */
    private void animateSwipeHorizontal() {
        float delta;
        if (view.spinning)
            delta = view.velocity.x / 20F;
        else
            delta = -view.velocity.x / 20F;

        if (view.rotationX > Math.abs(view.velocity.x)) {


            if (!view.spinning) {
                view.flinging = false;
                view.labelModel.clearRotation();
            } else {
                view.handler.postDelayed(view.spinBackRunnable, 10L);
            }
        }


        if (view.rotationX <= Math.abs(view.velocity.x) && view.velocity.x != 0.0f) {
            view.rotationX += Math.abs(delta);
            view.labelModel.rotateX(delta);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        updateScene();
        // Drawing is skipped until onSurfaceChanged has created the frame buffer and world is set.
        if (view.frameBuffer != null && view.world != null) {
            view.frameBuffer.clear();
            view.world.renderScene(view.frameBuffer);
            view.world.draw(view.frameBuffer);

            view.frameBuffer.display();
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Under renderLock the old frame buffer gets dispose() before it is replaced, so each surface change
        // leaves a single frame buffer.
        synchronized (view.renderLock) {
            if (view.frameBuffer != null) {
                view.frameBuffer.dispose();
                view.frameBuffer = null;
            }
            view.frameBuffer = new com.a.a.Settings2(gl, width, height);
            MySurfaceView.sInstance = view;

        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglconfig) {
    }
}
