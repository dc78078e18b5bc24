package com.talletia.mobile.BallUnlock3D;

class LoadThread extends Thread {
    final MySurfaceView view;
    final String name;

    LoadThread(MySurfaceView svc, String str) {
        view = svc;
        name = str;
    }

    /**
     * Runs updateWithText on this thread; failures are only logged.
     */
    @Override
    public void run() {
        try {
            view.updateWithText(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
