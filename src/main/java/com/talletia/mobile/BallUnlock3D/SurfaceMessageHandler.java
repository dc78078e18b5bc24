/*
 * Runs the view's timed and cross-thread events on a Handler. Message 101 marks a long press and
 * acts on the mesh under the touch: a hit on the ball shows the halo and particles, plays feedback
 * and starts the frame sequence, while a selectable hit on the icon group opens AppItemList for a
 * result. ResetTouchRunnable removes pending 101 messages, so a reset cancels a long press not yet
 * delivered. Unknown codes are ignored.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SurfaceMessageHandler
        extends Handler {
    final MySurfaceView view;

    SurfaceMessageHandler(MySurfaceView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        // 101 handles a hit on hitTarget, 102 forwards to controller.playTickSound(), and 103 finishes the
        // lock screen. The renderer sends 103 when the frame sequence ends.
        switch (message.what) {
            default:
                return;
            case 101:
                // longPressed is set even when nothing was hit or lockScreen is null.
                view.longPressed = true;
                // Needs lockScreen to be non-null. Setting playingHalo makes the renderer play the
                // haloModel frames.
                if (view.lockScreen != null && view.hitTarget != null && view.ballModel.containsMesh(view.hitTarget)) {
                    // Cancels a pending spinBackRunnable so it cannot run while the halo plays.
                    view.handler.removeCallbacks(view.spinBackRunnable);
                    view.haloModel.setVisible(true);
                    view.particleModel.setVisible(true);
                    view.labelModel.setVisible(false);
                    view.controller.playAlertSound();
                    view.controller.vibrateFeedback();
                    view.playingHalo = true;
                }
                // Checked separately from the ball test, so a hitTarget found in both groups would
                // run both actions.
                if (view.lockScreen != null && view.hitTarget != null && view.iconGroup.containsMesh(view.hitTarget) && view.controller.canSelect(view.hitTarget)) {
                    Intent intent = new Intent();
                    intent.setClass(view.lockScreen, AppItemList.class);
                    // Request code 10 identifies this pick when the result comes back to
                    // lockScreen.
                    view.lockScreen.startActivityForResult(intent, 10);
                    return;
                }
                break;
            case 102:
                // 102 can arrive before loading sets controller, so the null check skips the sound
                // then.
                if (view.controller != null)
                    view.controller.playTickSound();
                break;
            case 103:
                // lockScreen may be null here, in which case 103 does nothing.
                if (view.lockScreen != null)
                    view.lockScreen.finish();
        }
    }
}
