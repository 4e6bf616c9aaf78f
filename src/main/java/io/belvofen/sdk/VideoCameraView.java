/*
 * Plays a packaged video asset in place of a live camera. openCamera opens the asset with a
 * MediaPlayer, which renders to the SurfaceView, and with a MediaMetadataRetriever, which gives
 * the video size and later decodes frames. startPreview prepares and loops playback and starts a
 * daemon timer that grabs the frame at the player's current position and passes it to the
 * listener. The player, retriever and timer are shared between the state-machine calls and the
 * timer thread. releaseCamera and the frame grab both lock the view object, so a grab never uses a
 * player that is being released. Torch, focus and rotation report no support.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class VideoCameraView extends CameraPreviewView {
    private static final String TAG = VideoCameraView.class.getName();
    private final String assetName;
    private final Context context;
    private Timer frameTimer;
    private MediaMetadataRetriever metadataRetriever;
    private MediaPlayer mediaPlayer;

    /**
     * The asset name comes from the videoAssetName attribute of the LeserView styleable. Recycling
     * in finally returns the TypedArray even if reading it throws.
     */
    public VideoCameraView(Context context, AttributeSet attributeSet, String expiryDate, boolean evaluationMode) {
        super(context, attributeSet, false, expiryDate, evaluationMode);
        this.context = context;
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attributeSet, ResourceIds.styleable.LeserView, 0, 0);
        try {
            this.assetName = attributes.getString(ResourceIds.styleable.LeserView_videoAssetName);
        } finally {
            attributes.recycle();
        }
    }

    public VideoCameraView(Context context, String videoAsset, String expiryDate, boolean evaluationMode) {
        super(context, false, expiryDate, evaluationMode);
        this.context = context;
        this.assetName = videoAsset;
    }

    @Override
    public boolean setFocusAreas(List<RectF> list) {
        return false;
    }

    @Override
    public boolean setTorch(boolean on) {
        return false;
    }

    @Override
    public int getFrameRotation() {
        return 0;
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
     * A new retriever is created on every call. Its width and height metadata replace the base
     * class's default frame size. An IOException from opening the asset is logged, and the result
     * then depends only on whether a player exists.
     */
    @Override
    public CameraState openCamera() {
        this.metadataRetriever = new MediaMetadataRetriever();
        AssetManager assets = this.context.getAssets();
        try {
            AssetFileDescriptor descriptor = assets.openFd(this.assetName);
            this.mediaPlayer = new MediaPlayer();
            // The player and the retriever read the same byte range, given by the start offset and
            // length, because an asset can sit inside the larger package file.
            this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            this.metadataRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Both have taken the descriptor over.
            descriptor.close();
            String videoWidth = this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            this.frameHeight = Integer.parseInt(this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            this.frameWidth = Integer.parseInt(videoWidth);
        } catch (IOException e) {
            Log.e(TAG, "Could not open media file", e);
        }
        return this.mediaPlayer != null ? CameraState.OK : CameraState.NO_CAMERA;
    }

    @Override
    public synchronized void releaseCamera() {
        // Nulling the player and the retriever makes a second release a no-op. The timer is
        // cancelled, purged and dropped as well. A frame grab in progress finishes first, as it
        // holds the same lock.
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.mediaPlayer = null;
        }
        MediaMetadataRetriever metadataRetriever = this.metadataRetriever;
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                Log.e(TAG, "Could not release media file", e);
            }
            this.metadataRetriever = null;
        }
        Timer timer = this.frameTimer;
        if (timer != null) {
            timer.cancel();
            this.frameTimer.purge();
            this.frameTimer = null;
        }
    }

    /**
     * Runs when PROCESSING is entered, after openCamera, and needs both the player and
     * surfaceView. prepare blocks until the player is ready. An IOException makes this return
     * false, but startProcessing does not read the result.
     */
    @Override // io.belvofen.sdk.CameraPreviewView
    public boolean startPreview() {
        try {
            this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.start();
            // A daemon timer: the first tick comes after 120 ms, then one every 40 ms, which is 25
            // grabs per second.
            Timer timer = new Timer(true);
            this.frameTimer = timer;
            timer.schedule(new TimerTask() {
                @Override // java.util.TimerTask, java.lang.Runnable
                public void run() {
                    CameraListener listener = VideoCameraView.this.cameraListener;
                    if (listener == null || VideoCameraView.this.frameWidth <= 0 || VideoCameraView.this.frameHeight <= 0) {
                        return;
                    }
                    // Example: at 1500 ms the frame requested is at 1 500 000 µs. OPTION_CLOSEST
                    // decodes the nearest frame and not just a sync frame.
                    // Null results are dropped, and each delivered frame wraps a new bitmap. Once
                    // releaseCamera has run, nothing is grabbed.
                    Bitmap frameAtTime;
                    synchronized (VideoCameraView.this) {
                        if (VideoCameraView.this.mediaPlayer == null) {
                            return;
                        }
                        int currentPosition = VideoCameraView.this.mediaPlayer.getCurrentPosition();
                        // playback position in ms, frame time in µs
                        frameAtTime = VideoCameraView.this.metadataRetriever.getFrameAtTime(currentPosition * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    }
                    if (frameAtTime != null) {
                        listener.onFrame(VideoCameraView.this, new CameraFrame(frameAtTime, 0));
                    }
                }
            }, 120L, 40L);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Could not start preview", e);
            return false;
        }
    }

    /**
     * Stops playback and cancels the timer but keeps both references. releaseCamera, which
     * stopCamera calls right after this, releases them and sets them to null.
     */
    @Override // io.belvofen.sdk.CameraPreviewView
    public void stopPreview() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        Timer timer = this.frameTimer;
        if (timer != null) {
            timer.cancel();
        }
    }
}
