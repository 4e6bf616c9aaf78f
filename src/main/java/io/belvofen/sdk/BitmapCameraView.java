/*
 * Serves one still bitmap as if it were camera output, so that the preview state machine in
 * CameraPreviewView can run without camera hardware. setFrame stores the bitmap and wraps it once
 * in a CameraFrame. openCamera takes the frame size from that bitmap and succeeds only while one
 * is set. startPreview paints the bitmap onto the SurfaceView and starts a daemon timer that hands
 * the same CameraFrame to the listener on each tick. stopPreview and releaseCamera cancel that
 * timer, and torch, focus and rotation report no support.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class BitmapCameraView extends CameraPreviewView {
    private Bitmap frame;
    private CameraFrame cameraFrame;
    private Timer pollTimer;

    public BitmapCameraView(Context context, AttributeSet attributeSet, String expiryDate, boolean evaluationMode) {
        super(context, attributeSet, false, expiryDate, evaluationMode);
    }

    public BitmapCameraView(Context context, String expiryDate, boolean evaluationMode) {
        super(context, false, expiryDate, evaluationMode);
    }

    /**
     * Call this before the camera opens, because frameWidth and frameHeight are read from the
     * bitmap only in openCamera. Passing null clears both the bitmap and its wrapper, and the
     * timer then delivers nothing.
     */
    public void setFrame(Bitmap bitmap) {
        this.frame = bitmap;
        if (bitmap == null) {
            this.cameraFrame = null;
        } else {
            this.cameraFrame = new CameraFrame(bitmap, 0);
        }
    }

    @Override // io.belvofen.sdk.CameraPreviewView
    public boolean setFocusAreas(List<RectF> list) {
        return false;
    }

    @Override
    public boolean hasTorch() {
        return false;
    }

    @Override
    public boolean isFocusSupported() {
        return false;
    }

    @Override
    public boolean isTorchOn() {
        return false;
    }

    @Override
    public boolean isFocusing() {
        return false;
    }

    /**
     * Without a bitmap, NO_CAMERA makes prepareCamera fail, so the view stays STOPPED and an
     * active listener receives onError.
     */
    @Override
    public CameraState openCamera() {
        Bitmap bitmap = this.frame;
        if (bitmap != null) {
            this.frameHeight = bitmap.getHeight();
            this.frameWidth = this.frame.getWidth();
        }
        if (this.frame != null) {
            return CameraState.OK;
        }
        return CameraState.NO_CAMERA;
    }

    @Override
    public void releaseCamera() {
        Timer timer = this.pollTimer;
        if (timer != null) {
            timer.cancel();
            this.pollTimer.purge();
            this.pollTimer = null;
        }
    }

    @Override
    public boolean setTorch(boolean on) {
        return false;
    }

    @Override
    public int getFrameRotation() {
        return 0;
    }

    /**
     * The bitmap is stretched to the clip bounds before the base class draws children and text, so
     * the notice and overlay text stay on top of it.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        Bitmap bitmap = this.frame;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, canvas.getClipBounds(), null);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean startPreview() {
        Canvas canvas = this.surfaceView.getHolder().lockCanvas();
        canvas.drawBitmap(this.frame, null, canvas.getClipBounds(), null);
        this.surfaceView.getHolder().unlockCanvasAndPost(canvas);
        // A daemon timer does not keep the process alive. The first delivery comes after 120 ms,
        // then one every 100 ms, and each tick checks the listener, the frame size and the bitmap
        // again.
        Timer timer = new Timer(true);
        this.pollTimer = timer;
        timer.schedule(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                CameraListener listener = BitmapCameraView.this.cameraListener;
                if (listener == null || BitmapCameraView.this.frameWidth <= 0 || BitmapCameraView.this.frameHeight <= 0 || BitmapCameraView.this.frame == null) {
                    return;
                }
                listener.onFrame(BitmapCameraView.this, BitmapCameraView.this.cameraFrame);
            }
        }, 120L, 100L);
        return true;
    }

    @Override
    public void stopPreview() {
        Timer timer = this.pollTimer;
        if (timer != null) {
            timer.cancel();
        }
    }
}
