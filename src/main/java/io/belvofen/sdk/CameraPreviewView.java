/*
 * Base view for a camera preview. It hosts either a TextureView or a SurfaceView, runs a
 * three-state machine that opens, starts and stops the camera through abstract hooks, and draws
 * notice and overlay text above the preview. enable, disable and the surface callbacks each set
 * one flag under stateLock and then call updateState. updateState moves one step from the current
 * state, and setState runs the entry work for that state. After a successful open, setState calls
 * updateState again, so STOPPED can reach PROCESSING in a single call. Subclasses implement the
 * hooks and set frameWidth and frameHeight, from which the preview rectangle, the scale and the
 * point mappings are derived.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

abstract class CameraPreviewView extends FrameLayout {
    private static final String TAG = CameraPreviewView.class.getName();

    /**
     * Static, so all instances share it; each constructor overwrites it just before initViews
     * reads it.
     */
    protected static boolean useTextureView = true;
    private Paint backgroundPaint;
    private final Path backgroundPath;
    private final RectF backgroundRect;
    private boolean evaluationExpired;
    private final boolean evaluationMode;
    private final String expiryDate;
    private final ForegroundColorSpan errorSpan;
    private boolean showDebugInfos;
    /**
     * Dots and dashes gathered by onTouchEvent. A tap after a long pause empties it first.
     */
    private String morseBuffer;
    private OverlayTextProvider overlayTextProvider;
    private TextPaint overlayTextPaint;
    private boolean overlayEnabled;
    private String overlayText;
    /**
     * Seconds from System.nanoTime at the last press and release. Both start at 0, so the first
     * press always sees a long pause and starts a new sequence.
     */
    private double pressDownTime;
    private double pressUpTime;
    private TextPaint textPaint;
    private final Rect textBounds;
    private final SpannableStringBuilder textBuilder;
    private final Object textLock;
    private boolean touching;
    /**
     * Guards cachedPreviewSize. getPreviewSize recomputes that value only while it is null, so a
     * subclass that changes the frame size afterwards must set it back to null under this lock.
     */
    protected final Object cacheLock = new Object();
    protected Point cachedPreviewSize = null;
    protected CameraListener cameraListener;
    /**
     * Constructors set defaults of 1920 by 1440, and subclasses overwrite them when the camera
     * opens. onLayout does nothing while either value is zero or below.
     */
    protected int frameHeight;
    protected int frameWidth;
    protected int orientation;
    /**
     * Written only by setState. All paths in this class reach setState through updateState while
     * holding stateLock.
     */
    private PreviewState state;
    protected SurfaceView surfaceView;
    private final Object stateLock;
    private final SurfaceCallbacks surfaceListener;
    protected boolean surfaceReady;
    protected TextureView textureView;
    /**
     * Set by enable and disable. It is the target the state machine follows, and it also gates
     * most listener callbacks and isEnabled.
     */
    private boolean active;

    public enum PreviewState {
        STOPPED,
        CAMERA_READY,
        PROCESSING
    }

    /**
     * The surface counts as ready only after onSurfaceTextureAvailable or surfaceChanged.
     * surfaceCreated alone does not set it, so a SurfaceView becomes ready once its size is known.
     * A destroy event clears the flag, which moves PROCESSING back to STOPPED.
     */
    public class SurfaceCallbacks implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
        SurfaceCallbacks() {
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceTextureAvailable");
            synchronized (CameraPreviewView.this.stateLock) {
                CameraPreviewView.this.surfaceReady = true;
                CameraPreviewView.this.updateState();
            }
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceTextureSizeChanged");
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceTextureDestroyed");
            synchronized (CameraPreviewView.this.stateLock) {
                CameraPreviewView.this.surfaceReady = false;
                CameraPreviewView.this.updateState();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceCreated");
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceChanged to " + width + "x" + height);
            synchronized (CameraPreviewView.this.stateLock) {
                CameraPreviewView.this.surfaceReady = true;
                CameraPreviewView.this.updateState();
            }
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logger.logDebug(CameraPreviewView.TAG, "surfaceDestroyed");
            synchronized (CameraPreviewView.this.stateLock) {
                CameraPreviewView.this.surfaceReady = false;
                CameraPreviewView.this.updateState();
            }
        }
    }

    /**
     * attributeSet must not be null, because its count is read. withTextureView selects TextureView
     * (true) or SurfaceView (false), expiryDate is the expiry text and evaluationMode turns on
     * evaluation mode.
     */
    public CameraPreviewView(Context context, AttributeSet attributeSet, boolean withTextureView, String expiryDate, boolean evaluationMode) {
        super(context, attributeSet);
        this.stateLock = new Object();
        this.state = PreviewState.STOPPED;
        this.frameWidth = 1920;
        this.frameHeight = 1440;
        this.orientation = 0;
        this.surfaceView = null;
        this.textureView = null;
        this.evaluationExpired = false;
        this.showDebugInfos = false;
        this.overlayText = null;
        this.overlayEnabled = false;
        this.touching = false;
        this.overlayTextProvider = null;
        this.textBounds = new Rect();
        this.backgroundRect = new RectF();
        this.backgroundPath = new Path();
        this.errorSpan = new ForegroundColorSpan(Color.RED);
        this.textBuilder = new SpannableStringBuilder();
        this.textLock = new Object();
        this.morseBuffer = "";
        this.pressDownTime = 0.0d;
        this.pressUpTime = 0.0d;
        this.surfaceListener = new SurfaceCallbacks();
        // The count is only logged, but reading it needs a non-null attributeSet.
        int attributeCount = attributeSet.getAttributeCount();
        Logger.logDebug(TAG, "Attr count: " + attributeCount);
        this.expiryDate = expiryDate;
        this.evaluationMode = evaluationMode;
        useTextureView = withTextureView;
        initViews(context);
    }

    /**
     * Computes one transition from state, active, surfaceReady and visibility. STOPPED becomes
     * CAMERA_READY when active. CAMERA_READY becomes PROCESSING when the surface is ready and the
     * view is VISIBLE, or STOPPED when inactive. PROCESSING goes straight to STOPPED if any of
     * those conditions fails, so losing the surface releases the camera and its return opens it
     * again. Example: enable with the surface already ready goes STOPPED, CAMERA_READY, PROCESSING
     * within the same call. Callers in this class hold stateLock.
     */
    public void updateState() {
        PreviewState next = this.state;
        switch (this.state) {
            case STOPPED:
                if (this.active) {
                    next = PreviewState.CAMERA_READY;
                }
                break;
            case CAMERA_READY:
                if (this.active) {
                    if (this.surfaceReady && getVisibility() == VISIBLE) {
                        next = PreviewState.PROCESSING;
                    }
                } else {
                    next = PreviewState.STOPPED;
                }
                break;
            case PROCESSING:
                if (!this.active || !this.surfaceReady || getVisibility() != VISIBLE) {
                    next = PreviewState.STOPPED;
                }
                break;
            default:
                Log.e(TAG, "Invalid state transition: " + next + "-> " + this.state);
                break;
        }
        if (this.state != next) {
            setState(next);
        }
    }

    /**
     * Entry work runs before the new state is stored. If the open fails, state stays STOPPED until
     * the next updateState. onStopped reaches the listener only while active, so a stop caused by
     * disable is not reported, but a stop caused by surface loss is. onProcessing is not gated,
     * but PROCESSING is entered only while active.
     */
    private void setState(PreviewState newState) {
        switch (newState) {
            case STOPPED:
                stopCamera();
                this.state = newState;
                if (this.active && this.cameraListener != null) {
                    this.cameraListener.onStopped(this);
                }
                return;
            case CAMERA_READY:
                if (prepareCamera()) {
                    this.state = newState;
                    if (this.active && this.cameraListener != null) {
                        this.cameraListener.onCameraReady(this);
                    }
                    updateState();
                }
                return;
            case PROCESSING:
                startProcessing();
                this.state = newState;
                if (this.cameraListener != null) {
                    this.cameraListener.onProcessing(this);
                }
                return;
            default:
                Log.e(TAG, "Cannot enter unknown state: " + newState);
        }
    }

    /**
     * Any CameraState other than OK counts as failure. The listener hears of it through onError
     * only while active.
     */
    private boolean prepareCamera() {
        Logger.logDebug(TAG, "onEnterCameraReadyState");
        CameraState openState = openCamera();
        if (openState == CameraState.OK) {
            return true;
        }
        if (this.active && this.cameraListener != null) {
            this.cameraListener.onError(this, openState);
        }
        return false;
    }

    private void startProcessing() {
        Logger.logDebug(TAG, "onEnterProcessingState");
        startPreview();
        onProcessing();
    }

    /**
     * The subclass hook runs first, then the preview stops, and only then are the camera resources
     * released.
     */
    private void stopCamera() {
        Logger.logDebug(TAG, "onEnterStoppedState");
        onStopped();
        stopPreview();
        releaseCamera();
    }

    /**
     * Empty hooks for subclasses. This one runs right after startPreview, and onStopped runs
     * before stopPreview, both under stateLock.
     */
    public void onProcessing() {
    }

    public void onStopped() {
    }

    public void setListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * postInvalidate may be called from any thread. A redraw is requested only when the value
     * actually changes.
     */
    public void setEvaluationExpired(boolean z) {
        if (this.evaluationExpired != z) {
            postInvalidate();
        }
        this.evaluationExpired = z;
    }

    public void setShowDebugInfos(boolean show) {
        this.showDebugInfos = show;
    }

    public boolean isOverlayEnabled() {
        return this.overlayEnabled;
    }

    /**
     * Children draw first, so all text sits above the preview. The text is rebuilt on every draw:
     * the overlay message first, then the notice block, which appears in evaluation mode or
     * whenever a message exists, separated from the message by a blank line. In evaluation mode an
     * evaluation line follows, then either an expiry notice or, once expired, an expired notice
     * coloured red.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        this.textBuilder.clear();
        String message = getOverlayText();
        if (message != null) {
            this.textBuilder.append(message);
        }
        if (this.evaluationMode || this.textBuilder.length() > 0) {
            if (this.textBuilder.length() > 0) {
                this.textBuilder.append("\n\n");
            }
            this.textBuilder.append(String.format("belvofen-SDK %s%n© 2015-%s Example Vendor", "4.4.0", BuildYear.getBuildYear()));
        }
        if (this.evaluationMode) {
            this.textBuilder.append((CharSequence) "\nFor evaluation purposes only.\n");
            if (this.evaluationExpired) {
                int length = this.textBuilder.length();
                if (TextUtils.isEmpty(this.expiryDate)) {
                    this.textBuilder.append((CharSequence) "Evaluation period has expired.");
                } else {
                    SpannableStringBuilder spannableStringBuilder = this.textBuilder;
                    spannableStringBuilder.append((CharSequence) ("Evaluation period expired on " + this.expiryDate + "."));
                }
                // length was captured before the expired text was appended, so the red span covers
                // only that text.
                this.textBuilder.setSpan(this.errorSpan, length, this.textBuilder.length(), 0);
            } else if (this.expiryDate != null) {
                SpannableStringBuilder spannableStringBuilder2 = this.textBuilder;
                spannableStringBuilder2.append((CharSequence) ("Evaluation expires on " + this.expiryDate + "."));
            }
        }
        if (this.textBuilder.length() > 0) {
            int padding = DisplayUtils.dpToPxRounded(this, 16);
            // A negative inset enlarges the rectangle, so the translucent box reaches 8 dp past
            // the text on every side.
            int inset = DisplayUtils.dpToPxRounded(this, -8);
            int maxWidth = getWidth() - (padding * 2);
            float desiredWidth = Layout.getDesiredWidth(this.textBuilder, this.textPaint);
            // Text wraps at the view width minus 16 dp on each side, or at its natural width if
            // that is narrower. Example: on a 1080 px wide view at 3 px per dp, the limit is 984
            // px.
            int textWidth = (int) Math.ceil(Math.min((float) maxWidth, desiredWidth));
            Layout staticLayout = new StaticLayout(this.textBuilder, this.textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.2f, 0.0f, false);
            this.textBounds.set(0, 0, staticLayout.getWidth(), staticLayout.getHeight());
            this.backgroundRect.set(this.textBounds);
            this.backgroundRect.inset(inset, inset);
            this.backgroundPath.reset();
            this.backgroundPath.addRect(this.backgroundRect, Path.Direction.CW);
            this.backgroundPath.close();
            float left = (getWidth() - staticLayout.getWidth()) / 2.0f;
            // The text is centred horizontally and placed two thirds of the way down the free
            // height. Example: a 1000 by 1300 view with a 400 by 100 layout gets left 300 and top
            // 800.
            float top = ((getHeight() - staticLayout.getHeight()) * 2.0f) / 3.0f;
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(this.backgroundPath, this.backgroundPaint);
            staticLayout.draw(canvas);
            canvas.restore();
        }
        // Draws the provider's text right-aligned near the right edge, with a 10 dp margin and a
        // box 4 dp larger than the text. textBounds, backgroundRect and backgroundPath are shared
        // with the block above, so each is reset before reuse. Example: a 1000 by 1300 view, a 300
        // by 100 layout and a 30 px margin give freeWidth 700 and an x of 670. freeHeight is 1300
        // − 100 − 60 = 1140, so y is 30 + 855 = 885.
        if (isOverlayEnabled() && this.overlayTextProvider != null) {
            String cornerText = this.overlayTextProvider.buildOverlayText(this);
            int margin = DisplayUtils.dpToPxRounded(this, 10);
            int inset = DisplayUtils.dpToPxRounded(this, -4);
            int maxWidth = getWidth() - (margin * 2);
            float desiredWidth = Layout.getDesiredWidth(cornerText, this.overlayTextPaint);
            int textWidth = (int) Math.ceil(Math.min(maxWidth, desiredWidth));
            Layout overlayLayout = new StaticLayout(cornerText, this.overlayTextPaint, textWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.2f, 0.0f, false);
            this.textBounds.set(0, 0, overlayLayout.getWidth(), overlayLayout.getHeight());
            this.backgroundRect.set(this.textBounds);
            this.backgroundRect.inset(inset, inset);
            this.backgroundPath.reset();
            this.backgroundPath.addRect(this.backgroundRect, Path.Direction.CW);
            this.backgroundPath.close();
            float freeWidth = getWidth() - overlayLayout.getWidth();
            int freeHeight = (getHeight() - overlayLayout.getHeight()) - (margin * 2);
            canvas.save();
            canvas.translate(freeWidth - margin, margin + Math.max(0, ((freeHeight * 3) / 4)));
            canvas.drawPath(this.backgroundPath, this.backgroundPaint);
            overlayLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Keeps the preview's aspect ratio, scales it by getScale and centres it in the view, so left
     * or top go negative when it overflows. Example: a 1000 by 750 view, a 2000 by 1000 preview
     * and a UI scale of 1.0 give scale 0.75, a 1500 by 750 rectangle, left −250 and top 0.
     */
    public Rect getPreviewRect() {
        double scale = getScale();
        Point previewSize = getPreviewSize();
        int scaledWidth = (int) Math.ceil(previewSize.x * scale);
        int scaledHeight = (int) Math.ceil(previewSize.y * scale);
        int left = (getWidth() - scaledWidth) / 2;
        int top = (getHeight() - scaledHeight) / 2;
        return new Rect(left, top, scaledWidth + left, scaledHeight + top);
    }

    public double getScale() {
        int width = getWidth();
        int height = getHeight();
        Point previewSize = getPreviewSize();
        double scaleX = (double) width / previewSize.x;
        double scaleY = (double) height / previewSize.y;
        // the preview fills the view, so the larger factor wins
        return getUiScale() * (!(scaleX > scaleY) ? scaleY : scaleX);
    }

    public String getOverlayText() {
        return this.overlayText;
    }

    /**
     * Width and height are swapped for rotations of 90 and 270 degrees. The cached Point itself is
     * returned, so a caller that modifies it changes the cache.
     */
    public Point getPreviewSize() {
        synchronized (this.cacheLock) {
            if (this.cachedPreviewSize == null) {
                this.cachedPreviewSize = applyRotation(new Point(this.frameWidth, this.frameHeight));
            }
            return this.cachedPreviewSize;
        }
    }

    public boolean isShowingDebugInfos() {
        return this.showDebugInfos;
    }

    /**
     * Reports false whenever the preview is inactive, even if the view itself is enabled.
     */
    @Override
    public boolean isEnabled() {
        return super.isEnabled() && this.active;
    }

    public double getUiScale() {
        // A diagonal that cannot be determined, reported as NaN, is treated like a small screen.
        double screenDiagonal = DisplayUtils.getScreenDiagonal(DisplayUtils.getWindowManager(getContext()));
        // small screens (under 7") get a larger preview
        if (Double.isNaN(screenDiagonal) || screenDiagonal < 7.0d) {
            return 1.3d;
        }
        return 1.0d;
    }

    /**
     * Lays out both preview children in the preview rectangle, which may extend beyond the view.
     * Without a positive frame size, neither the children nor the listener are updated. If the
     * rectangle cannot be computed because of a RuntimeException, the full view bounds are used
     * instead.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logDebug(TAG, "on layout " + left + ", " + top + ", " + right + ", " + bottom + " -> " + this.frameWidth + ", " + this.frameHeight);
        if (this.frameWidth <= 0 || this.frameHeight <= 0) {
            return;
        }
        Rect previewRect = new Rect();
        try {
            previewRect = getPreviewRect();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not get preview rect");
            previewRect.left = 0;
            previewRect.top = 0;
            previewRect.bottom = getHeight();
            previewRect.right = getWidth();
        }
        if (this.surfaceView != null) {
            this.surfaceView.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
        }
        if (this.textureView != null) {
            this.textureView.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
        }
        if (this.active && this.cameraListener != null) {
            this.cameraListener.onLayout(this, changed, left, top, right, bottom);
        }
    }

    // Taps are read as Morse code; a fixed sequence toggles the overlay.
    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // Times are in seconds from nanoTime. A pause over 1.4 s since the last release starts a
        // new sequence. The DOWN is consumed so the matching UP arrives.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.touching = true;
            this.pressDownTime = System.nanoTime() / 1.0E9d;
            double pause = this.pressDownTime - this.pressUpTime;
            if (pause > 0.6000000000000001d && pause > 1.4000000000000001d) {
                this.morseBuffer = "";
            }
            return true;
        }
        // A cancel clears touching but adds no symbol.
        if (actionMasked != MotionEvent.ACTION_UP) {
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                this.touching = false;
            }
            // MOVE and other actions that are not UP go to the default View handling and leave the
            // buffer unchanged.
            return super.onTouchEvent(motionEvent);
        }
        this.touching = false;
        this.pressUpTime = System.nanoTime() / 1.0E9d;
        // A press shorter than 0.2 s adds a dot, otherwise a dash. Example: 0.15 s adds '.', and
        // 0.5 s adds '-'.
        if (this.pressUpTime - this.pressDownTime < 0.2d) {
            this.morseBuffer = this.morseBuffer + ".";
        } else {
            this.morseBuffer = this.morseBuffer + "-";
        }
        Logger.logInfo(TAG, "Morse: " + this.morseBuffer);
        // The buffer is not cleared after a match, so further quick taps make it longer and it no
        // longer matches. Toggling again needs a pause and the full sequence.
        if (".--...-..-".equals(this.morseBuffer)) {
            setOverlayEnabled(!isOverlayEnabled());
        }
        return true;
    }

    public boolean isTouching() {
        return this.touching;
    }

    /**
     * Shares stateLock with the surface callbacks, so transitions never interleave. Camera hooks
     * and listener callbacks run while the lock is held, and a listener that calls enable or
     * disable on the same thread re-enters it.
     */
    public void enable() {
        synchronized (this.stateLock) {
            this.active = true;
            updateState();
        }
    }

    public void disable() {
        synchronized (this.stateLock) {
            this.active = false;
            updateState();
        }
    }

    /**
     * Equal text skips the redraw. While the current text is null, every call, including one with
     * null, sets the text and redraws.
     */
    public void setOverlayText(String text) {
        if (this.overlayText == null || !this.overlayText.equals(text)) {
            this.overlayText = text;
            postInvalidate();
        }
    }

    /**
     * Maps preview coordinates to view coordinates in place and returns the same Point. Example:
     * with scale 0.75 and a preview rectangle at (−250, 0), the point (400, 200) becomes (50,
     * 150).
     */
    public Point toViewPoint(Point point) {
        Rect previewRect = getPreviewRect();
        double scale = getScale();
        point.x = ((int) Math.round(point.x * scale)) + previewRect.left;
        point.y = ((int) Math.round(point.y * scale)) + previewRect.top;
        return point;
    }

    /**
     * Each corner is mapped on its own into new Points, so the Rect passed in is left unchanged.
     */
    public Rect toViewRect(Rect rect) {
        Point viewPoint = toViewPoint(new Point(rect.left, rect.top));
        Point viewPoint2 = toViewPoint(new Point(rect.right, rect.bottom));
        return new Rect(viewPoint.x, viewPoint.y, viewPoint2.x, viewPoint2.y);
    }

    /**
     * Inverse of toViewPoint, also in place. Example: (50, 150) with scale 0.75 and left −250
     * gives (400, 200).
     */
    public Point toPreviewPoint(Point point) {
        double scale = getScale();
        Rect previewRect = getPreviewRect();
        // A scale closer to zero than 0.0001 is held at ±0.0001, so the division below never
        // divides by zero.
        if (scale >= 0.0d && scale < 1.0E-4d) {
            scale = 1.0E-4d;
        } else if (scale < 0.0d && scale > -1.0E-4d) {
            scale = -1.0E-4d;
        }
        point.x = (int) Math.round((point.x - previewRect.left) / scale);
        point.y = (int) Math.round((point.y - previewRect.top) / scale);
        return point;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
        postInvalidate();
    }

    public void setOverlayTextProvider(OverlayTextProvider overlayTextProvider) {
        this.overlayTextProvider = overlayTextProvider;
    }

    /**
     * Changes the argument in place. Example: 1920 by 1440 at 90 degrees becomes 1440 by 1920.
     * Every other rotation, including 180, leaves it unchanged.
     */
    public Point applyRotation(Point point) {
        int rotation = getFrameRotation();
        boolean swap = rotation == 90 || rotation == 270;
        int x = point.x;
        int y = point.y;
        point.x = swap ? y : x;
        point.y = swap ? x : y;
        return point;
    }

    public abstract boolean isTorchOn();

    public abstract boolean isFocusing();

    public abstract boolean isFocusSupported();

    public abstract boolean hasTorch();

    /**
     * Called when entering CAMERA_READY. startPreview is called when entering PROCESSING. On
     * entering STOPPED, stopPreview runs and then releaseCamera.
     */
    public abstract CameraState openCamera();

    public abstract void releaseCamera();

    public abstract int getFrameRotation();

    public abstract boolean setTorch(boolean on);

    public abstract boolean startPreview();

    public abstract boolean setFocusAreas(List<RectF> list);

    public abstract void stopPreview();

    /**
     * The TextureView gets its listener before it is added, while the SurfaceView registers its
     * holder callback after it is added. Both children fill the parent until onLayout places them
     * in the preview rectangle.
     */
    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);
        if (useTextureView) {
            this.textureView = new TextureView(context);
            this.textureView.setSurfaceTextureListener(this.surfaceListener);
            addView(this.textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.surfaceView = new SurfaceView(context);
            addView(this.surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.surfaceView.getHolder().addCallback(this.surfaceListener);
        }
        int textSize = DisplayUtils.dpToPxRounded(this, 16);
        int overlayTextSize = DisplayUtils.dpToPxRounded(this, 12);
        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.overlayTextPaint = new TextPaint();
        this.overlayTextPaint.setAntiAlias(true);
        this.overlayTextPaint.setDither(true);
        this.overlayTextPaint.setTextSize(overlayTextSize);
        this.overlayTextPaint.setColor(Color.BLACK);
        this.overlayTextPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setDither(true);
        this.backgroundPaint.setColor(Color.WHITE);
        // Alpha 128 of 255 makes the white box about half transparent behind the black text.
        this.backgroundPaint.setAlpha(128);
        this.backgroundPaint.setStrokeWidth(0.0f);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Repeats the field setup of the other constructor without the attribute set, so a new field
     * must be initialised in both constructors.
     */
    public CameraPreviewView(Context context, boolean withTextureView, String expiryDate, boolean evaluationMode) {
        super(context);
        this.stateLock = new Object();
        this.state = PreviewState.STOPPED;
        this.frameWidth = 1920;
        this.frameHeight = 1440;
        this.orientation = 0;
        this.surfaceView = null;
        this.textureView = null;
        this.evaluationExpired = false;
        this.showDebugInfos = false;
        this.overlayText = null;
        this.overlayEnabled = false;
        this.touching = false;
        this.overlayTextProvider = null;
        this.textBounds = new Rect();
        this.backgroundRect = new RectF();
        this.backgroundPath = new Path();
        this.errorSpan = new ForegroundColorSpan(Color.RED);
        this.textBuilder = new SpannableStringBuilder();
        this.textLock = new Object();
        this.morseBuffer = "";
        this.pressDownTime = 0.0d;
        this.pressUpTime = 0.0d;
        this.surfaceListener = new SurfaceCallbacks();
        this.expiryDate = expiryDate;
        this.evaluationMode = evaluationMode;
        useTextureView = withTextureView;
        initViews(context);
    }
}
