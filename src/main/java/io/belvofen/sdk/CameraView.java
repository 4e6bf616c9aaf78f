/*
 * Drives a legacy android.hardware.Camera behind a preview view. openCamera() picks a back camera
 * if one opens, falling back to any camera; it then sets a preview size, the YV12 format and the
 * rotation, and allocates two camera callback buffers plus one frame buffer. onPreviewFrame
 * alternates the two buffers with the camera and flags the one just filled. FrameThread, started
 * by onProcessing and stopped by onStopped, swaps that buffer with frameBuffer under the shared
 * lock and hands it to cameraListener.onFrame. Focus mode selection, tap-to-focus areas and
 * autofocus runs are coordinated through the focusing flag, focusTimer and autoFocusListener.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
class CameraView extends CameraPreviewView {

  private static final String TAG = CameraView.class.getName();

  /**
   * Planar YV12: a full-size luma plane followed by two quarter-size chroma planes, which the
   * buffer size in openCamera() assumes.
   */
  private static final int FORMAT_TO_PREVIEW = ImageFormat.YV12;

  /**
   * Filled by Camera.getCameraInfo in openCamera(); getFrameRotation reads facing and orientation
   * from it.
   */
  private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
  private boolean autoFocusEnabled = true;

  /**
   * True from the start of an autofocus run until autoFocusListener reports back, or until
   * setFocusAreas fails. startAutoFocus and updateFocusMode do nothing while it is set.
   */
  private boolean focusing;

  private Camera camera;

  /**
   * Holds the buffer last handed to cameraListener.onFrame. FrameThread swaps it into
   * previewBuffers, so it is later reused as a camera buffer.
   */
  private ByteBuffer frameBuffer;

  /**
   * Guards camera opening, bufferIndex, frameReady and the buffer swap, and is the monitor that
   * FrameThread waits on.
   */
  private final Object lock = new Object();

  /**
   * The camera holds only one of these at a time, the one at bufferIndex.
   */
  private final ByteBuffer[] previewBuffers = new ByteBuffer[2];
  private int bufferIndex = 0;
  /**
   * A single flag, not a count, so frames arriving while onFrame runs collapse into one delivery
   * of the newest buffer.
   */
  private boolean frameReady = false;
  private Thread frameThread = new FrameThread();
  /**
   * Set by onProcessing and cleared by onStopped; compareAndSet on it keeps at most one
   * FrameThread started.
   */
  private final AtomicBoolean frameThreadRunning = new AtomicBoolean(false);

  /**
   * Every error code, known or not, is logged and then reported to the listener as
   * CONNECTION_LOST.
   */
  private final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
    @Override
    public void onError(int error, Camera camera) {
      switch (error) {
        case Camera.CAMERA_ERROR_SERVER_DIED:
          Log.e(TAG, "Camera server died");
          break;
        case Camera.CAMERA_ERROR_EVICTED:
          Log.e(TAG, "Another process took over the camera");
          break;
        default:
          Log.e(TAG, "Unknown camera error");
          break;
      }
      if (cameraListener != null) {
        cameraListener.onError(CameraView.this, CameraState.CONNECTION_LOST);
      }
    }
  };

  /**
   * Receives the preview frames of the camera.
   */
  private final PreviewCallbackImpl previewCallback = new PreviewCallbackImpl();

  /**
   * With setPreviewCallbackWithBuffer the camera only fills queued buffers, so each branch below
   * queues one buffer again, or frames would stop arriving.
   */
  public class PreviewCallbackImpl implements Camera.PreviewCallback {

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {

      synchronized (cacheLock) {
        cachedPreviewSize = null;
      }

      final int currentRotation = getFrameRotation();
      // Only a 180 degree change is caught here: 90 against 270 gives (90 - 270 + 360) % 180 = 0,
      // while 0 against 90 gives 90 and falls through. On this branch the frame is not passed to
      // FrameThread, and the same buffer at bufferIndex is queued again.
      if (CameraView.this.orientation != currentRotation && (CameraView.this.orientation - currentRotation + 360) % 180 == 0) {
        surfaceReady = false;
        updateState(); // make sure SurfaceView gets recreated
        surfaceReady = true;
        updateState();
        if (CameraView.this.camera != null) {
          synchronized (lock) {
            CameraView.this.camera.addCallbackBuffer(previewBuffers[bufferIndex].array());
          }
        }
      } else {

        // The two preview buffers alternate. The one just filled is handed to FrameThread, and the
        // other is queued next. Example: buffer 0 filled, bufferIndex becomes 1 and buffer 1 is
        // queued; FrameThread takes (1 + 1) % 2 = 0. The index advances before FrameThread is
        // woken, so it never takes the buffer that is queued next.
        synchronized (lock) {
          bufferIndex++;
          bufferIndex = bufferIndex % previewBuffers.length;
          frameReady = true;
          lock.notifyAll();
        }

        if (CameraView.this.camera != null) {
          synchronized (lock) {
            CameraView.this.camera.addCallbackBuffer(previewBuffers[bufferIndex].array());
          }
        }

        if (CameraView.this.camera != null) {
          // Autofocus is retriggered only in auto or macro mode, with no run active, and either no
          // run finished yet or the last one finished more than 5 s ago. Example: ended 3 s ago,
          // no start; ended 5.1 s ago, start. Continuous modes are never restarted here.
          Camera.Parameters params = getParameters();
          if (params != null) {
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode()) || Camera.Parameters.FOCUS_MODE_MACRO.equals(params.getFocusMode())) {
              if (!CameraView.this.focusing && (!CameraView.this.focusTimer.isRunning() || CameraView.this.focusTimer.getElapsedSeconds() > 5.0)) {
                startAutoFocus();
              }
            }
          }

        }

      }
    }
  }

  /**
   * Retries once after System.gc. If the second try also fails it returns null, which openCamera()
   * turns into OUT_OF_MEMORY.
   */
  private ByteBuffer allocateBuffer(int size) {
    try {
      return allocateWithArray(size);
    } catch (OutOfMemoryError e) {
      Log.e(TAG, String.format("Not enough free memory to allocate %d bytes! Trying to free some memory and then repeating...", size));
      System.gc();
    }

    try {
      return allocateWithArray(size);
    } catch (OutOfMemoryError e) {
      Log.e(TAG, "Still could not allocate enough memory!", e);
    }
    return null;
  }

  /**
   * The camera fills the buffer's array. Android's direct buffers have one; where a direct buffer
   * has none (a desktop JVM), a heap buffer is used instead.
   */
  private static ByteBuffer allocateWithArray(int size) {
    ByteBuffer buffer = ByteBuffer.allocateDirect(size);
    return buffer.hasArray() ? buffer : ByteBuffer.allocate(size);
  }

  public CameraView(Context context, AttributeSet attrs, final String expiryDate, final boolean evaluationMode) {
    super(context, attrs, true, expiryDate, evaluationMode);
  }

  public CameraView(Context context, final String expiryDate, final boolean evaluationMode) {
    super(context, true, expiryDate, evaluationMode);
  }

  /**
   * Returns the id of the first camera that opens and assigns it to camera, or -1 if none opens.
   * With preferBackFacing, cameras that are not back-facing are skipped. An id whose open throws
   * RuntimeException, for example because it is in use, is logged and the next id is tried.
   */
  private int openCamera(boolean preferBackFacing) {
    int cameraId = -1;
    boolean cameraFound = false;
    int numberOfCameras = Camera.getNumberOfCameras();
    for (int i = 0; i < numberOfCameras; i++) {
      Logger.logDebug(TAG, "Trying to open camera with new open(" + i + ")");
      if (preferBackFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(i, cameraInfo);
        if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
          continue;
        }
      }
      try {
        camera = Camera.open(i);
        Logger.logDebug(TAG, "Camera " + i + " was opened successfully");
        cameraId = i;
        cameraFound = true;
        break;
      } catch (RuntimeException e) {
        Log.e(TAG, "Camera #" + i + " failed to open: " + e.getLocalizedMessage());
      }
      if (cameraFound) {
        break;
      }
    }
    return cameraId;
  }

  public boolean getAutoFocusEnabled() {
    return autoFocusEnabled;
  }

  /**
   * Maps frame pixels back into the -1000..1000 space of Camera.Area. The matrix is inverted in
   * place.
   */
  public Matrix createInverseFocusMatrix() {
    Matrix inverse = createFocusMatrix(frameWidth, frameHeight);
    inverse.invert(inverse);
    return inverse;
  }


  /**
   * focusing is set before autoFocus, so calls from later preview frames cannot start a second
   * run; autoFocusListener clears it.
   */
  public void startAutoFocus() {
    if (camera != null && !focusing) {
      focusing = true;
      camera.autoFocus(autoFocusListener);
    }
  }


  /**
   * autoFocusListener clears focusing before calling this, so the mode is reapplied after every
   * autofocus run.
   */
  public void updateFocusMode() {
    if (camera != null && !focusing) {
      Camera.Parameters params = getParameters();
      if (params == null) {
        Log.e(TAG, "Could not update focus mode");
        return;
      }
      final String mode = chooseFocusMode(params);
      if (mode != null) {
        params.setFocusMode(mode);
        camera.setParameters(params);
      }
    }
  }

  /**
   * Returns NO_CAMERA when nothing opens, INCOMPATIBLE when parameters are unreadable or no usable
   * size or frame shape is found, OUT_OF_MEMORY when a buffer fails, and otherwise OK with the
   * callbacks installed.
   */
  @Override
  public CameraState openCamera() {
    Logger.logDebug(TAG, "Connecting to camera");
    int cameraIndex;
    synchronized (lock) {
      // Back-facing cameras are tried first; only if none opens is every camera tried.
      cameraIndex = openCamera(true);
      if (cameraIndex < 0)
        cameraIndex = openCamera(false);
    }

    if (camera == null) {
      Log.e(TAG, "Could not open any camera.");
      return CameraState.NO_CAMERA;
    } else {
      Camera.Parameters params = getParameters();
      if (params == null) {
        return CameraState.INCOMPATIBLE;
      }

      { // preview
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        if (previewSizes == null) {
          Log.e(TAG, "Did not get the list of supported preview sizes! Will stick to default.");
        } else {
          for (Camera.Size size : previewSizes) {
            Logger.logInfo(TAG, "  Supported preview size: " + size.width + "x" + size.height);
          }

          if (!previewSizes.isEmpty()) {
            // The first pass accepts width/height ratios strictly between 1.2 and 1.4: 1920x1440
            // (1.333) passes, 1920x1080 (1.778) does not. The second pass drops the ratio limit.
            // With an empty or missing list, the camera's default size is kept.
            Camera.Size previewSize = findPreviewSize(previewSizes, 1920, 1440, 1.2f, 1.4f);
            if (previewSize == null) {
              previewSize = findPreviewSize(previewSizes, 1920, 1440, -1, -1);
            }
            if (previewSize == null) {
              return CameraState.INCOMPATIBLE;
            }
            Logger.logDebug(TAG, "Set preview size to " + previewSize.width + "x" + previewSize.height);
            params.setPreviewSize(previewSize.width, previewSize.height);
          }
        }

      }

      params.setPreviewFormat(FORMAT_TO_PREVIEW);

      params.setRecordingHint(false);

      // getFrameRotation reads cameraInfo, so it must be filled before the orientation is computed.
      Camera.getCameraInfo(cameraIndex, cameraInfo);
      orientation = getFrameRotation();
      params.setRotation(orientation);
      camera.setDisplayOrientation(orientation);

      camera.setParameters(params);

      updateFocusMode();

      // Parameters are read back so that frameWidth and frameHeight reflect what the camera
      // actually applied, including the default size.
      params = getParameters();
      if (params == null) {
        return CameraState.INCOMPATIBLE;
      }

      frameWidth = params.getPreviewSize().width;
      frameHeight = params.getPreviewSize().height;
      // A width that is a multiple of 32 makes the YV12 chroma stride (width / 2) a multiple of
      // 16, so rows carry no padding and the size formula below is exact. Example: 1920 % 32 = 0.
      if (frameWidth % 32 == 0 && frameHeight % 2 == 0) {
        Logger.logDebug(TAG, "surface size=(" + getWidth() + "x" + getHeight() + "), frame size=(" + frameWidth + "x" + frameHeight + ")");
      } else {
        return CameraState.INCOMPATIBLE;
      }

      { // buffers
        // callback buffer sizes
        final int rows = frameHeight;
        // Example for 1920x1440: 1920 * 1440 = 2,764,800 luma bytes, plus 960 * 1440 / 2 * 2 =
        // 1,382,400 chroma bytes, giving 4,147,200.
        int size = frameWidth * rows + frameWidth / 2 * rows / 2 * 2;

        // All three buffers have the same size, because FrameThread swaps frameBuffer with the
        // preview buffers.
        for (int i = 0; i < previewBuffers.length; ++i) {
          previewBuffers[i] = allocateBuffer(size);
          if (previewBuffers[i] == null) {
            return CameraState.OUT_OF_MEMORY;
          }
        }

        frameBuffer = allocateBuffer(size);
        if (frameBuffer == null) {
          return CameraState.OUT_OF_MEMORY;
        }
      }


      // Only one buffer is queued at first; onPreviewFrame queues the other after each frame.
      camera.setPreviewCallbackWithBuffer(previewCallback);
      synchronized (lock) {
        camera.addCallbackBuffer(previewBuffers[bufferIndex].array());
      }

      camera.setErrorCallback(errorCallback);
    }

    return CameraState.OK;
  }

  @Override
  public void releaseCamera() {
    Logger.logDebug(TAG, "Disconnecting from camera");
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }


  @Override
  public boolean setTorch(boolean isOn) {
    if (camera == null) {
      Log.w(TAG, "Camera is not yet available. Could not set torch state!");
      return false;
    } else {
      Camera.Parameters params = camera.getParameters(); // only get for torch
      List<String> supportedFlashModes = params.getSupportedFlashModes();
      if (supportedFlashModes == null) {
        return false;
      } else {
        final String destFlashMode = isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (supportedFlashModes.contains(destFlashMode)) {
          params.setFlashMode(destFlashMode);
          camera.setParameters(params);
        } else {
          Log.w(TAG, "The camera device does not support the destination flash mode: " + destFlashMode);
        }
      }
    }
    return true;
  }

  @Override
  public int getFrameRotation() {
    WindowManager windowManager = DisplayUtils.getWindowManager(getContext());
    if (windowManager == null) return 0;
    final int rotation = windowManager.getDefaultDisplay().getRotation();
    int rotationDegrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        rotationDegrees = 0;
        break;
      case Surface.ROTATION_90:
        rotationDegrees = 90;
        break;
      case Surface.ROTATION_180:
        rotationDegrees = 180;
        break;
      case Surface.ROTATION_270:
        rotationDegrees = 270;
        break;
      default:
        Log.e(TAG, String.format("Rotation should always be one of the four 90 degrees variants. Unexpected value: %d", rotation));
        break;
    }
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (360 - (cameraInfo.orientation + rotationDegrees) % 360) % 360;
    } else {
      return (cameraInfo.orientation - rotationDegrees + 360) % 360;
    }
  }

  @Override
  public boolean hasTorch() {
    if (camera == null) {
      Log.w(TAG, "Camera is not yet available. Result of `hasTorch()` is flawed!");
      return false;
    } else {
      Camera.Parameters params = camera.getParameters(); // only get when necessary
      if (params == null) {
        return false;
      }
      String flashMode = params.getFlashMode();
      if (flashMode == null) {
        return false;
      } else {
        List<String> supportedFlashModes = params.getSupportedFlashModes();
        return supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
      }
    }
  }

  @Override
  public boolean isFocusSupported() {
    if (camera == null) {
      return false;
    } // only get when necessary
    Camera.Parameters params = getParameters();
    if (params == null) {
      return false;
    }
    String focusMode = params.getFocusMode();
    return !(Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode));
  }


  @Override
  public boolean isFocusing() {
    return focusing;
  }

  @Override
  public boolean isTorchOn() {
    if (camera == null) {
      Log.w(TAG, "Camera is not yet available. Result of `isTorchOn()` is flawed!");
      return false;
    } else {
      Camera.Parameters params = camera.getParameters(); // only get when necessary
      String flashMode = params.getFlashMode();
      return flashMode != null && !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }
  }

  /**
   * Time of the last ACTION_DOWN in milliseconds, used to detect a tap.
   */
  private long lastTouchTime = 0;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final boolean res = super.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchTime = System.currentTimeMillis();
        return res;
      case MotionEvent.ACTION_UP:
        if ((System.currentTimeMillis() - lastTouchTime) < 200) {
          final float x = event.getX();
          final float y = event.getY();
          float size = DisplayUtils.dpToPx(this, 40.0f);
          final RectF rect = new RectF(x - size, y - size, x + size, y + size);

          if (setFocusAreas(Collections.singletonList(rect)) && cameraListener != null) {
            cameraListener.onTap(CameraView.this, x, y);
          }
          return true;
        }
        return res;
      default:
        return res;
    }
  }

  @Override
  public boolean startPreview() {
    Logger.logDebug(TAG, "startPreview");

    try {
      if (useTextureView) {
        camera.setPreviewTexture(textureView.getSurfaceTexture());
      } else {
        camera.setPreviewDisplay(surfaceView.getHolder());
      }
    } catch (IOException e) {
      Log.e(TAG, "Could not set surface for preview: " + e.getMessage());
      return false;
    }

    try {
      camera.startPreview();
    } catch (Exception e) {
      Log.e(TAG, "Camera preview could not be started!", e);
      // The listener is told about a failed preview only while the view is enabled.
      if (isEnabled() && cameraListener != null)
        cameraListener.onError(CameraView.this, CameraState.CANNOT_START_PREVIEW);
      return false;
    }

    Camera.Parameters parameters = getParameters();
    if (parameters == null) {
      return false;
    }

    // If in auto or macro focus mode, start autofocus.
    if (Camera.Parameters.FOCUS_MODE_MACRO.equals(parameters.getFocusMode()) ||
        Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
      startAutoFocus();
    }
    return true;
  }

  @Override
  public void onProcessing() {
    if (frameThreadRunning.compareAndSet(false, true)) {
      frameThread = new FrameThread();
      frameThread.start();
    }
  }

  @Override
  public void stopPreview() {
    Logger.logDebug(TAG, "stopPreview");
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
    }
  }

  @Override
  public void onStopped() {
    // shut down the frameThread
    if (frameThreadRunning.compareAndSet(true, false)) {
      synchronized (lock) {
        lock.notifyAll();
      }
      try {
        frameThread.join();
        frameThread = null;
      } catch (InterruptedException e) {
        // don't care
      }

    }
  }


  /**
   * Returns null when there is no camera or reading fails. Callers treat null as INCOMPATIBLE or
   * skip their work.
   */
  public Camera.Parameters getParameters() {
    if (camera == null) {
      return null;
    }
    try {
      Camera.Parameters parameters = camera.getParameters();
      if (parameters == null) {
        Log.d(TAG, "Could not get camera parameters");
      }
      return parameters;
    } catch (Exception ex) {
      Log.d(TAG, "Could not get camera parameters");
      return null;
    }
  }

  /**
   * Continuous picture is preferred over continuous video; returns null if neither is supported.
   */
  private String findContinuousFocusMode(Camera.Parameters params) {
    List<String> modes = params.getSupportedFocusModes();
    if (modes == null) {
      return null;
    } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    } else {
      return null;
    }
  }

  @Override
  public boolean setFocusAreas(List<RectF> areasInFramePx) {
    if (camera == null) {
      return false;
    }
    Camera.Parameters params = getParameters();
    if (params == null) {
      return false;
    }

    //
    // Focus
    //
    final int maxNumFocusAreas = params.getMaxNumFocusAreas();
    if (maxNumFocusAreas > 0 && !areasInFramePx.isEmpty()) {
      Logger.logDebug(TAG, "Setting focus area");
      try {
        Matrix invMatrix = createInverseFocusMatrix();

        List<Camera.Area> focusAreas = new ArrayList<>();
        for (RectF areaInFramePx : areasInFramePx) {
          if (focusAreas.size() >= maxNumFocusAreas) {
            Log.w(TAG, String.format("Device only supports %d focus areas, but we got %d, therefore only applying the first %d areas.", maxNumFocusAreas, areasInFramePx.size(), maxNumFocusAreas));
            break;
          }
          // mapRect rewrites the caller's RectF in place.
          invMatrix.mapRect(areaInFramePx);
          // Each edge is clamped into -1000..1000. Left and top are capped at 999 and right and
          // bottom floored at -999, so a rect lying wholly off one side still keeps one unit of
          // size. Example: left 1500 and right 1600 become 999 and 1000.
          final Rect frameRect = new Rect(
              Math.max(-1000, Math.min(Math.round(areaInFramePx.left), 999)),
              Math.max(-1000, Math.min(Math.round(areaInFramePx.top), 999)),
              Math.max(-999, Math.min(Math.round(areaInFramePx.right), 1000)),
              Math.max(-999, Math.min(Math.round(areaInFramePx.bottom), 1000)));
          focusAreas.add(new Camera.Area(frameRect, 100));
        }

        params.setFocusAreas(focusAreas);

        camera.setParameters(params);

        Logger.logDebug(TAG, "Starting auto focus for new area(s)");
        focusing = true;
        camera.autoFocus(autoFocusListener);
        return true;

      } catch (Exception ex) {
        // No focus run started, so later ones may start.
        focusing = false;
        Log.e(TAG, "Exception while setting focus area", ex);
      }
    }

    return false;
  }


  /**
   * Skips sizes that are larger than the maximum, have a width not divisible by 32, or have a
   * ratio outside the open (min, max) bounds. A negative bound disables that check. Among the
   * rest, the largest area wins, and on a tie the earlier size is kept. Returns null if nothing
   * passes.
   */
  public Camera.Size findPreviewSize(List<Camera.Size> sizes, int maxWidth, int maxHeight, float minHWRatio, float maxHWRatio) {
    // find the best preview size.
    Camera.Size previewSize = null;
    for (Camera.Size s : sizes) {
      // Despite the name, this is width divided by height.
      float hwRatio = (float) s.width / s.height;

      if (s.width > maxWidth || s.height > maxHeight || s.width % 32 != 0 || (minHWRatio >= 0 && hwRatio <= minHWRatio) || (maxHWRatio >= 0 && hwRatio >= maxHWRatio))
        continue;

      if (previewSize == null || s.width * s.height > previewSize.width * previewSize.height) {
        previewSize = s;
      }
    }
    return previewSize;
  }

  public Matrix createFocusMatrix(int frameWidth, int frameHeight) {
    return createMirroredFocusMatrix(frameWidth, frameHeight, false);
  }

  /**
   * Maps Camera.Area coordinates (-1000..1000) to frame pixels: optional mirror, rotation by
   * orientation, a shift to 0..2000, then scaling. Example at orientation 0 with a 1920x1440
   * frame: (-1000, -1000) maps to (0, 0) and (1000, 1000) to (1920, 1440).
   */
  public Matrix createMirroredFocusMatrix(int frameWidth, int frameHeight, boolean forceMirror) {
    Matrix matrix = new Matrix();
    if (forceMirror) {
      matrix.setScale(-1f, 1f);
    } else {
      matrix.setScale(1f, 1f);
    }
    matrix.postRotate(orientation);
    matrix.postTranslate(1000, 1000);
    matrix.postScale(frameWidth / 2000f, frameHeight / 2000f);
    return matrix;
  }

  /**
   * Order: macro if supported; else continuous when autoFocusEnabled; else auto; else continuous
   * regardless. Example: a device offering macro gets macro even with autoFocusEnabled set.
   */
  private String chooseFocusMode(Camera.Parameters parameters) {
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes == null)
      return null;

    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
      return Camera.Parameters.FOCUS_MODE_MACRO;
    } else if (getAutoFocusEnabled()) {
      String continuousFocusMode = findContinuousFocusMode(parameters);
      if (continuousFocusMode != null) {
        return continuousFocusMode;
      }
    }

    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      return Camera.Parameters.FOCUS_MODE_AUTO;
    } else {
      return findContinuousFocusMode(parameters);
    }
  }


  public class FrameThread extends Thread {
    public void run() {
      while (frameThreadRunning.get()) { // needs proper shutdown
        boolean dispatch = false;
        synchronized (lock) {
          try {
            // Both conditions are rechecked after every wakeup, so onStopped's notifyAll ends the
            // wait even when no frame is pending.
            while (!frameReady && frameThreadRunning.get()) {
              lock.wait();
            }
          } catch (InterruptedException e) {
            // probably cancelled
          }

          if (frameReady) {
            // swap the filled preview buffer with the frame buffer
            int filled = (bufferIndex + 1) % previewBuffers.length;
            ByteBuffer emptyBuffer = frameBuffer;
            frameBuffer = previewBuffers[filled];
            previewBuffers[filled] = emptyBuffer;
            frameReady = false;
            dispatch = true;
          }
        }

        // The listener runs outside the lock, so the camera callback is not blocked. frameBuffer
        // changes only on this thread, so it stays fixed while onFrame runs.
        if (cameraListener != null && dispatch) {
          try {
            // test if valid (in case the thread was stopped manually):
            if (frameThreadRunning.get()) {
              cameraListener.onFrame(CameraView.this, new CameraFrame(frameBuffer, frameWidth, frameHeight, orientation));
            }
          } catch (Throwable e) {
            Log.e(TAG, "Exception/error while processing frame", e);
          }
        }

        if (isOverlayEnabled()) {
          postInvalidate();
        }
      }
    }
  }


  /**
   * Restarted at the end of every autofocus run; onPreviewFrame uses it to space runs at least 5 s
   * apart.
   */
  private final FocusTimer focusTimer = new FocusTimer();
  /**
   * Counts consecutive failed runs; reset only by a successful one.
   */
  private int focusRetries = 0;

  private final Camera.AutoFocusCallback autoFocusListener = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera localCamera) {
      Logger.logDebug(TAG, "Focus finished with success: " + success);
      // Cleared first because updateFocusMode and startAutoFocus do nothing while focusing is set.
      focusing = false;
      if (localCamera == null) {
        Log.e(TAG, "Autofocus finished on a 'null' camera. This should not happen");
        return;
      }

      updateFocusMode();

      focusTimer.start();

      if (success) {
        focusRetries = 0;
        Camera.Parameters params = localCamera.getParameters();
        // In a continuous mode, cancelAutoFocus returns the camera to continuous focusing after
        // the run.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode()) ||
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(params.getFocusMode())) {
          localCamera.cancelAutoFocus();
        }
      } else {
        ++focusRetries;
        // Failures 1 to 3 each start another run; the 4th cancels instead. Example: fail, fail,
        // fail, fail leaves focusRetries at 4.
        if (focusRetries <= 3) {
          startAutoFocus();
        } else {
          localCamera.cancelAutoFocus();
        }
      }

    }
  };

}
