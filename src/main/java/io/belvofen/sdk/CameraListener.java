/*
 * Callbacks through which a CameraPreviewView reports its state changes, camera open errors,
 * layout passes and delivered frames. An implementation is attached with setListener.
 */
package io.belvofen.sdk;

interface CameraListener {
    void onCameraReady(CameraPreviewView cameraPreviewView);

    void onError(CameraPreviewView cameraPreviewView, CameraState cameraState);

    void onFrame(CameraPreviewView cameraPreviewView, CameraFrame cameraFrame);

    void onLayout(CameraPreviewView cameraPreviewView, boolean changed, int left, int top, int right, int bottom);

    void onProcessing(CameraPreviewView cameraPreviewView);

    void onStopped(CameraPreviewView cameraPreviewView);

    void onTap(CameraPreviewView cameraPreviewView, float x, float y);
}
