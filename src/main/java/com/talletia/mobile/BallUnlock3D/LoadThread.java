/*
 * Runs the view's bindApp for one component name on a thread of its own, so the work does not
 * block the thread that starts it.
 */
package com.talletia.mobile.BallUnlock3D;

class LoadThread extends Thread {
    final MySurfaceView view;
    final String componentName;

    LoadThread(MySurfaceView view, String componentName) {
        this.view = view;
        this.componentName = componentName;
    }

    /**
     * Runs bindApp on this thread; failures are only logged.
     */
    @Override
    public void run() {
        try {
            view.bindApp(componentName);
        } catch (Exception ex) {
            // A failed bind leaves no state change here beyond the printed trace.
            ex.printStackTrace();
        }
    }
}
