/*
 * A Runnable that, for kind 0, tells a CameraEventHandler that the camera is ready. For any other
 * kind, it starts the flash animation on a LeserView.
 */
package io.belvofen.sdk;

public final class LeserResetRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public LeserResetRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LeserView.CameraEventHandler.notifyCameraReady((LeserView.CameraEventHandler) this.target);
                return;
            default:
                LeserView.animateFlashOf((LeserView) this.target);
                return;
        }
    }
}
