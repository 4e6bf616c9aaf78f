package io.belvofen.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The LeserView is the root control of the Leser SDK for Android. It can be added into your view
 * hierarchy to provide the camera control, camera animation and result visualization.
 */
public final class LeserView extends FrameLayout {

	/**
	 * Dialog that shows the details of a performed capture.
	 */
	public class ResultDialog extends AlertDialog {

		public ResultDialog(Context context) {
			super(context);
		}

		/**
		 * The dialog is being closed. Clear the reference, so new results can be processed.
		 */
		@Override
		public void onStop() {
			super.onStop();
			// Clearing the reference lets startProcessingIfIdle and processResults accept new
			// results again.
			resultDialog = null;
		}
	}

	/**
	 * Static, so all LeserView instances share it, keyed by module name. Adding or removing a
	 * module in one view changes the animation seen by every other view.
	 */
	private static final Map captureAnimations = new HashMap();
	private static final String TAG = LeserView.class.getName();
	private static final boolean archSupported = NativeLibraryHelper.available;
	private static boolean archChecked = false;
	private CameraViewListener cameraViewListener;
	private LeserViewListener leserViewListener;
	private CameraPreviewView cameraView;
	private boolean cameraStateRequested;
	private CameraState cameraState;
	private VisualizationView overlayLayer;
	private LinearLayout bracketLayout;
	private ResultDialog resultDialog = null;
	private Leser leser;
	private boolean torchOn = false;
	private final Map returnsImageByCode = new HashMap();
	private final Map overlayLayers = new HashMap();
	private int frameCount = 0;
	private double lastStatsRefreshSeconds = 0;
	private double averageFps = 0;
	private double msPerFrame = 0;
	private final FocusTimer frameStats = new FocusTimer();
	private boolean nativeProcessingEnabled = false;
	private final AtomicBoolean processing = new AtomicBoolean(false);
	private Rect roiInsets = new Rect();
	private Rect regionOfInterest = null;
	private Rect lastRoi;
	private boolean unsupportedSignalSent = false;
	private Paint strokePaint;
	private Paint fillPaint;
	private Rect roiTopRect;
	private Rect roiLeftRect;
	private Rect roiRightRect;
	private Rect roiBottomRect;
	private final CameraListener cameraEventHandler = new CameraEventHandler(this);


	/**
	 * Creates a new instance that shows the supplied image instead of the camera.
	 *
	 * @param context       The context.
	 * @param licenseString The license string.
	 * @param imageId       The image identifier.
	 */
	public LeserView(Context context, String licenseString, int imageId) {
		super(context);
		init();
		initialize(null, licenseString, null, imageId);
	}


	/**
	 * Get the license expiry date.
	 * @return the expiry date
	 */
	private String getExpiryDate() {
		return leser != null ? leser.getExpirationDate() : "";
	}


	/**
	 * Get the overlay layer.
	 * @return the overlay
	 */
	private VisualizationView getOverlayLayer() {
		if (overlayLayer == null) {
			Context context = getContext();
			// Thrown when no context is available yet.
			if(context == null) throw new InternalError("The LeserView is not yet attached to an activity.");
			overlayLayer = new VisualizationView(context, Color.WHITE, Color.WHITE,
					VisualizationMode.EnclosingBrackets);
		}
		return overlayLayer;
	}


	/**
	 * Returns the region of interest, that is taken into account when searching for codes in the
	 * LeserView.
	 * 
	 * @return ROI as Rect object in video coordinates
	 */
	private Rect getRegionOfInterest() {
		return regionOfInterest;
	}


	/**
	 * Returns the insets, that configure the region of interest.
	 * 
	 * @return Rect of the insets of the ROI, in pixels relative to the LeserView
	 *
	 * @see LeserView#getRegionOfInterest()
	 */
	private Rect getRegionOfInterestInsets() {
		return roiInsets;
	}


	/**
	 * Check, if the current architecture is supported.
	 * @return true if the current architecture is supported
	 */
	public static boolean isArchitectureSupported() {
		// Calling this also suppresses the "native library could not be loaded" overlay text in
		// onFrame.
		archChecked = true;
		return archSupported;
	}


	/**
	 * Set the current state.
	 * @param state the state
	 */
	private void setCameraState(CameraState state) {
		// A new state resets the flag, so only a later getCameraState call marks it as requested.
		cameraStateRequested = false;
		cameraState = state;
	}


	/**
	 * Adds a Config to the list of modules.
	 *
	 * @param module
	 *            Config to be added to the module list
	 * @return Whether the addition of the Config was successful
	 */
	public boolean addLeserConfig(LeserConfig module) {

		if (leser == null) { // the native Leser instance is missing
			return false;
		}

		boolean result = false;

		try {
			result = leser.addModule(module);
		} catch (CameraSetupException e) {
			// The exception text goes to the camera overlay, and the method returns false.
			cameraView.setOverlayText(e.getMessage());
		}

		// place a separate overlay layer for every module, so colors are separated
		String key = module.name();
		// One overlay layer per module name. Adding the same name again reuses the layer and
		// updates its colors and mode. The layer and map entries are set up even when addModule
		// failed or threw.
		VisualizationView overlayLayerForModule = (VisualizationView) overlayLayers.get(key);
		if (overlayLayerForModule == null) {
			overlayLayerForModule = new VisualizationView(getContext(), module.getVisualizationColor(),
					module.getVisualizationColor(), module.getVisualizationMode());
			overlayLayerForModule.setRectMapper(cameraView);
			addView(overlayLayerForModule, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			overlayLayers.put(key, overlayLayerForModule);
		} else {
			overlayLayerForModule.setBorderColor(module.getVisualizationColor());
			overlayLayerForModule.setTextColor(module.getVisualizationColor());
			overlayLayerForModule.setMode(module.getVisualizationMode());
		}
		captureAnimations.put(key, module.getCaptureAnimation());
		returnsImageByCode.put(key, module.returnsResultImage());
		return result;
	}

	/**
	 * Animate a capture by flashing the overlay, unless the animation is NONE.
	 * @param action the action to be animated
	 */
	public void animateCapture(CaptureAnimation action) {
		if (action == CaptureAnimation.NONE)
			return;

		runOnMainThreadOrPost(() -> animateFlash(), false);
	}

	/**
	 * Draw the object.
	 * @param canvas the canvas to draw on
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// draw ROI dim rectangles
		if (cameraView.isShowingDebugInfos() && regionOfInterest != null && !regionOfInterest.isEmpty()) {
			canvas.drawRect(cameraView.toViewRect(roiTopRect), fillPaint);
			canvas.drawRect(cameraView.toViewRect(roiLeftRect), fillPaint);
			canvas.drawRect(cameraView.toViewRect(roiRightRect), fillPaint);
			canvas.drawRect(cameraView.toViewRect(roiBottomRect), fillPaint);
			canvas.drawRect(cameraView.toViewRect(regionOfInterest), strokePaint);
		}
	}

	/**
	 * Return the camera state.
	 * @return the camera state
	 */
	public CameraState getCameraState() {
		cameraStateRequested = true;
		return cameraState;
	}


	/**
	 * Access to the HBD overlay setting.
	 * 
	 * @return true if the HBD overlay is active; otherwise false.
	 */
	public boolean getHbd() {
		return cameraView.isOverlayEnabled();
	}


	/**
	 * Query torch support.
	 * @return true if the torch is supported
	 */
	public boolean hasTorch() {
		return cameraView.hasTorch();
	}


	/**
	 * Query the torch state.
	 * @return true if the torch is on
	 */
	public boolean isTorchOn() {
		return (torchOn = cameraView.isTorchOn());
	}


	/**
	 * Clears the listeners when the view is detached.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Listeners are dropped on detach and must be set again after reattaching.
		cameraViewListener = null;
		leserViewListener = null;
	}


	/**
	 * Called, when the layout changes.
	 * @param changed
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// layout the centered view
		int width = DisplayUtils.dpToPxRounded(this, 128);
		int height = DisplayUtils.dpToPxRounded(this, 128);
		// Centers the 128 dp indicator. For example, at 2.0 density the width is 256 px, and in a
		// 1080 px wide view l = (1080 - 256) / 2 = 412 and r = 668.
		int l = (right - left - width) / 2;
		int t = (bottom - top - height) / 2;
		int r = l + width;
		int b = t + height;
		bracketLayout.layout(l, t, r, b);
	}

	/**
	 * Restore the view state from the supplied bundle.
	 * @param parcelable the bundle
	 */
	@Override
	public void onRestoreInstanceState(Parcelable parcelable) {
		if (!(parcelable instanceof Bundle)) {
			super.onRestoreInstanceState(parcelable);
			return;
		}
		Bundle bundle = (Bundle) parcelable;
		// Keys must match those written in onSaveInstanceState. A non-Bundle state is passed to
		// the superclass unchanged.
		super.onRestoreInstanceState(bundle.getParcelable("STATE_SUPER"));

		setTorchOn(bundle.getBoolean("STATE_TORCH"));
		// Overlay state is restored only into an overlay that already exists; createViews creates
		// it during construction.
		if (bundle.containsKey("STATE_OVERLAY_LAYER"))
			if (overlayLayer != null)
				overlayLayer.onRestoreInstanceState(bundle.getParcelable("STATE_OVERLAY_LAYER"));
		// The restored insets take effect only at the next updateRoiState, triggered by a size
		// change or a camera layout.
		if (bundle.containsKey("STATE_ROI_INSETS"))
			roiInsets = bundle.getParcelable("STATE_ROI_INSETS");
	}

	/**
	 * Save the view state to a bundle.
	 * @return the bundle
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		bundle.putParcelable("STATE_SUPER", superState);
		bundle.putBoolean("STATE_TORCH", torchOn);
		if (overlayLayer != null)
			bundle.putParcelable("STATE_OVERLAY_LAYER", overlayLayer.onSaveInstanceState());
		if (roiInsets != null)
			bundle.putParcelable("STATE_ROI_INSETS", roiInsets);
		return bundle;
	}

	/**
	 * Handle the size change.
	 * @param w the new width
	 * @param h the new height
	 * @param oldw the old width
	 * @param oldh the old height
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// adjust layout for camera view
		cameraView.layout(0, 0, w, h);

		// if we are not in an activity, we can stop here
		if (!(getContext() instanceof Activity))
			return;

		updateRoiState();
	}

	/**
	 * Remove a module from the list.
	 * @param config the module to be removed from the list
	 */
	public void removeLeserConfig(LeserConfig config) {
		if (leser != null) {
			leser.removeModule(config);

			// remove the overlay layer for this module
			String key = config.name();
			VisualizationView overlayLayerForModule = (VisualizationView) overlayLayers.remove(key);
			if (overlayLayerForModule != null)
				removeView(overlayLayerForModule);

			// The animation entry is removed from the shared static map, for all views.
			captureAnimations.remove(config.name());
		}
	}

	/**
	 * Sends a SDK signal to configure the underlying provider.
	 *
	 * @param signal
	 *            Signal to be sent to provider
	 * @return Whether the signal could be sent
	 */
	public boolean sendSignal(SignalsBase signal) {
		boolean result = true;

		// Without a native instance the result is always false. Only non-LeserSignals signals on
		// an unsupported architecture set unsupportedSignalSent, which onFrame consumes by
		// flashing and delivering a frame bitmap.
		if (leser != null) {
			result = leser.sendSignal(signal);
		} else if (!archSupported && !(signal instanceof LeserSignals)) {
			unsupportedSignalSent = true;
			result = false;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Register the listener for camera related actions.
	 *
	 * @param listener the listener
	 */
	public void setCameraViewListener(CameraViewListener listener) {
		cameraViewListener = listener;
	}

	/**
	 * Set the HBD state.
	 * @param enable if true enable the HBD overlay
	 */
	public void setHbd(boolean enable) {
		cameraView.setOverlayEnabled(enable);
	}

	/**
	 * Sets the listener for Leser results.
	 */
	public void setLeserViewListener(LeserViewListener listener) {
		leserViewListener = listener;
	}

	/**
	 * Enabled or disable OSD.
	 * @param showDebugInfos
	 */
	public void setShowDebugInfos(boolean showDebugInfos) {
		cameraView.setShowDebugInfos(showDebugInfos);
	}


	/**
	 * Enables or disables the flash LED/torch.
	 * @param enable true if the torch is to be enabled
	 */
	public void setTorchOn(boolean enable) {
		torchOn = enable;
		cameraView.setTorch(torchOn);
	}


	/**
	 * Enables the camera and hides the centered stop indicator.
	 */
	public void startVideo() {
		Logger.logDebug(TAG, "startVideo: Enabling camera view");
		if (bracketLayout != null) {
			bracketLayout.setVisibility(View.GONE);
		}
		cameraView.enable();
		postInvalidate();
	}


	/**
	 * Disables the camera and shows the centered stop indicator in multi-window mode.
	 */
	public void stopVideo() {
		Logger.logDebug(TAG, "stopVideo: Disabling camera view");
		cameraView.disable();

		try {
			// isInMultiWindowMode needs API 24. On a SecurityException the indicator simply stays
			// hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (getContext() != null) && (getContext() instanceof Activity) && ((Activity) getContext()).isInMultiWindowMode()) {
				if (bracketLayout != null) {
					bracketLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (SecurityException e) {
		}
		postInvalidate();
	}


	/**
	 * Initialize the view.
	 * @param attrs the attributes
	 * @param licenseText the license text
	 * @param videoAssetName the video asset name
	 * @param imageId the image identifier
	 */
	private void initialize(AttributeSet attrs, String licenseText, String videoAssetName, Integer imageId) {
		String licenseString = licenseText;
		if (attrs != null) {

			// A licenseString resource in XML overrides licenseText, which is null on the
			// attribute constructor anyway.
			TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, ResourceIds.styleable.LeserView, 0, 0);
			int licenseStringId = a.getResourceId(ResourceIds.styleable.LeserView_licenseString, -1);
			if (licenseStringId != -1)
				licenseString = ResourceLoader.readRawResource(a.getResources(), licenseStringId);
			a.recycle();

		}

		// A null license is replaced before construction; the error is logged but initialization
		// continues.
		if (licenseString == null) {
			licenseString = "";
			Log.e(TAG, "License was empty or could not be read.");
		}

		// leser stays null when the architecture is unsupported or construction throws. Then
		// addLeserConfig and sendSignal return false, and onFrame only shows feedback.
		if (archSupported) {
			try {
				leser = new io.belvofen.sdk.Leser(getContext(), licenseString);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}

		// Source priority: explicit video asset, then explicit image id, then XML videoAssetName,
		// then XML imageResource, and finally the live camera.
		if (videoAssetName != null || imageId != null) {
			if (videoAssetName != null) {
				cameraView = new VideoCameraView(getContext(), videoAssetName, getExpiryDate(), isLicenseValid());
			} else {
				cameraView = new BitmapCameraView(getContext(), getExpiryDate(), isLicenseValid());
				((BitmapCameraView) cameraView).setFrame(ResourceLoader.decodeBitmap(getResources(), imageId.intValue()));
			}
		} else {
			if (attrs == null) {
				cameraView = new CameraView(getContext(), getExpiryDate(), isLicenseValid());
			} else {
				TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, ResourceIds.styleable.LeserView, 0, 0);
				try {
					String videoAsset = a.getString(ResourceIds.styleable.LeserView_videoAssetName);
					if (videoAsset != null) {
						cameraView = new VideoCameraView(getContext(), attrs, getExpiryDate(), isLicenseValid());
					} else {
						int imageResourceId = a.getResourceId(ResourceIds.styleable.LeserView_imageResource, -1);
						if (imageResourceId != -1) {
							cameraView = new BitmapCameraView(getContext(), attrs, getExpiryDate(), isLicenseValid());
							((BitmapCameraView) cameraView)
							.setFrame(ResourceLoader.decodeBitmap(getResources(), a.getResourceId(ResourceIds.styleable.LeserView_imageResource, 0)));
						}
					}
				} finally {
					a.recycle();
				}
				if (cameraView == null) {
					cameraView = new CameraView(getContext(), attrs, getExpiryDate(), isLicenseValid());
				}
			}
		}

		// createViews needs cameraView assigned above, so it must run after the source selection.
		createViews();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.rgb(163, 204, 0));
		strokePaint.setStrokeWidth(DisplayUtils.dpToPx(this, 3.0F));
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.argb(128, 193, 221, 78));

		torchOn = false;
	}


	private void init() {
	}


	private boolean isLicenseValid() {
		return leser == null ? false : leser.isEvaluationLicense2();
	}

	/**
	 * Check, if this is the main thread.
	 * @return true if the current thread is the main thread
	 */
	private boolean isMainThread() {
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	/**
	 * Animate a camera flash.
	 */
	private void animateFlash() {
		// Fades the overlay background from white at alpha 0x8F to fully transparent over 750 ms.
		// The property name requires the overlay to have a setBackgroundColor setter.
		ObjectAnimator anim = ObjectAnimator.ofObject(getOverlayLayer(), "backgroundColor",
				new ArgbEvaluator(), Integer.valueOf(0x8FFFFFFF), Integer.valueOf(0x00000000));
		final int duration = 750;
		anim.setDuration(duration);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}

	/**
	 * Create the views.
	 */
	private void createViews() {
		Logger.logDebug(TAG, "onCreateView()");
		// FrameLayout draws children in add order. The camera is at the bottom, then the shared
		// overlay, then the indicator. Module layers added later by addLeserConfig sit above all
		// of them.
		addView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cameraView.setListener(cameraEventHandler);
		getOverlayLayer().setRectMapper(cameraView);
		addView(getOverlayLayer(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cameraView.setOverlayTextProvider(p -> formatStats(p));

		// create the centered indicator that is shown while the video is stopped
		int dp32 = DisplayUtils.dpToPxRounded(this, 32);
		int dp48 = DisplayUtils.dpToPxRounded(this, 48);
		int dp128 = DisplayUtils.dpToPxRounded(this, 128);
		bracketLayout = new LinearLayout(getContext());

		final float alpha = 0.8f;
		View left = new View(getContext());
		// 0.8 × 255 truncates to an alpha of 204.
		left.setBackgroundColor(Color.argb((int) (alpha * 255), 221, 221, 221));
		left.setMinimumWidth(dp48);
		left.setMinimumHeight(dp128);
		bracketLayout.addView(left, new LinearLayout.LayoutParams(dp48, dp128));

		View middle = new View(getContext());
		middle.setBackgroundColor(Color.argb(0, 0, 0, 0));
		middle.setMinimumWidth(dp32);
		middle.setMinimumHeight(dp128);
		bracketLayout.addView(middle, new LinearLayout.LayoutParams(dp32, dp128));

		View right = new View(getContext());
		right.setBackgroundColor(Color.argb((int) (alpha * 255), 221, 221, 221));
		right.setMinimumWidth(dp48);
		right.setMinimumHeight(dp128);
		bracketLayout.addView(right, new LinearLayout.LayoutParams(dp48, dp128));

		// The three children total 48 + 32 + 48 = 128 dp, which fills the 128 dp square exactly.
		addView(bracketLayout, new FrameLayout.LayoutParams(dp128, dp128, Gravity.CENTER));
	}

	/**
	 * Update the ROI from the preview size and the insets.
	 */
	private void updateRoiState() {
		// adjust ROI based on video size
		Point videoSize = cameraView.getPreviewSize();

		// The ROI is in preview (video) coordinates. The insets are in view pixels and are mapped
		// through toPreviewPoint before the intersection.
		regionOfInterest = new Rect(0, 0, videoSize.x, videoSize.y);
		Point offsetPxs = cameraView.toPreviewPoint(new Point(roiInsets.left, roiInsets.top));
		Point sizePx = cameraView.toPreviewPoint(new Point(getWidth() - roiInsets.right, getHeight() - roiInsets.bottom));
		Rect viewRectInVideoCoordinates = new Rect(offsetPxs.x, offsetPxs.y, sizePx.x, sizePx.y);
		// Rect.intersect leaves regionOfInterest unchanged when it returns false, so the ROI falls
		// back to the full preview size. With all insets 0 the view rect normally covers the
		// preview, and the ROI stays e.g. 0,0,1280,720.
		if (!regionOfInterest.intersect(viewRectInVideoCoordinates)) {
			Log.w(TAG, "Video rect " + regionOfInterest + " and viewRectInVideoCoordinates " + viewRectInVideoCoordinates
					+ " did not intersect. Using full video size for ROI.");
		}
		updateRoiRects();
		postInvalidate();
	}

	/**
	 * Start the processing if we have some results.
	 * @param list the results list
	 */
	private void startProcessingIfIdle(List list) {
		// check if there is already a dialog displayed
		if (resultDialog == null && !list.isEmpty()) {
			// mark as processing while the results are handled
			processing.set(true);
			processResults(list);
			processing.set(false);
		}
	}

	/**
	 * Notify the listeners of the new results.
	 * @param resultsList the list of results
	 * @param resultImage the result image
	 * @param metadata the metadata
	 */
	private void notifyListener(final List resultsList, final Bitmap resultImage,
			final Metadata metadata) {
		LeserViewListener listener = leserViewListener;
		if (listener != null) {
			listener.onLeserResult(this, resultsList, resultImage, metadata);
		}
	}
	
	/**
	 * Notify the listeners of the results.
	 */
	private void notifyLeserResult(final List resultsList, final Bitmap resultImage,
			final Metadata metadata) {
		LeserViewListener listener = leserViewListener;
		if (listener != null) {
			listener.onLeserResult(this, resultsList, resultImage, metadata);
		} else {
			Log.w(TAG, "Listener is null, not invoking onScanReadings callback");
		}
	}

	/**
	 * Create a view that plays a video asset.
	 * @param context the context
	 * @param licenseText the license text
	 * @param videoAssetName the video asset name
	 */
	public LeserView(Context context, String licenseText, String videoAssetName) {
		super(context);
		init();
		initialize(null, licenseText, videoAssetName, null);
	}


	/**
	 * Create a view that uses the camera.
	 * @param context the context
	 * @param licenseText the license text
	 */
	public LeserView(Context context, String licenseText) {
		super(context);
		init();
		initialize(null, licenseText, null, null);
	}


	/**
	 * Create a view from an attribute set.
	 * @param context the context
	 * @param attrs the attributes
	 */
	public LeserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initialize(attrs, null, null, null);
	}


	/**
	 * Get the overlay view for the code.
	 * @param code the code
	 * @return the overlay
	 */
	private VisualizationView overlayLayerForCode(String code) {
		return (VisualizationView) overlayLayers.get(code);
	}

	/**
	 * Format the OSD string.
	 * @param preview the camera preview
	 * @return the formatted string
	 */
	private String formatStats(CameraPreviewView preview) {
		// Locale.US keeps the decimal point fixed. The limit value is 1000 / msPerFrame, e.g. 25
		// ms gives 40.0; while msPerFrame is still 0 the double division yields Infinity.
		return String.format(
				Locale.US,
				"v%s (%d)%n"
						+  "%.1f fps (actual)%n"
						+ "%.1f fps (limit/Thread)%n%.1f ms/frame%n%d frames processed"
						+ "%nZoom: %.1f",
						"4.4.0", 7631, averageFps, 1000 / msPerFrame, msPerFrame, frameCount, preview.getUiScale());
	}

	/**
	 * Process the results.
	 * @param resultsList the list of results
	 */
	private void processResults(List resultsList) {

		// check if a capture image should be attached
		boolean returnsImage = false;
		for (LeserResult result : (List<LeserResult>) resultsList) {
			if (Boolean.TRUE.equals(returnsImageByCode.get(result.name))) {
				returnsImage = true;
				break;
			}
		}
		// The native result bitmap is fetched only if at least one result's module asked for an
		// image.
		final Bitmap resultImage = returnsImage ? leser.getResultBitmap() : null;

		// use the first capture animation that is not NONE
		CaptureAnimation animation = CaptureAnimation.NONE;
		// Results are checked in list order, and the first non-NONE animation wins.
		for (LeserResult result : (List<LeserResult>) resultsList) {
			CaptureAnimation moduleAnimation = (CaptureAnimation) captureAnimations.get(result.name);
			if (moduleAnimation != null && moduleAnimation != CaptureAnimation.NONE) {
				animation = moduleAnimation;
				break;
			}
		}
		animateCapture(animation);

		// isTorchOn also overwrites the torchOn field with the value it returns.
		final Metadata metadata = new Metadata(isTorchOn(), cameraView.getUiScale(), frameStats.getElapsedSeconds(), leser.getFrameCount());

		// if the overlay is enabled and the user is touching, we show a blocking debug dialog
		if (resultDialog == null && cameraView.isOverlayEnabled() && cameraView.isTouching()) {
			ArrayList<String> resultsDetail = new ArrayList<String>();
			resultsDetail.add("Results:");
			for (LeserResult result : (List<LeserResult>) resultsList) {
				resultsDetail.add(String.format(Locale.US, "'%s (%.0f x %.0f)@(%.0f, %.0f)'", result.value, result.width, result.height, result.x, result.y));
			}
			final String resultDetail = TextUtils.join("\n", resultsDetail);
			runOnMainThreadOrPost(() -> showCaptureDialog(resultDetail, resultsList, resultImage, metadata), false);

		} else {
			runOnMainThreadOrPost(() -> notifyLeserResult(resultsList, resultImage, metadata), false);
		}
	}

	/**
	 * Show a capture dialog.
	 * @param resultDetail the details of the results
	 * @param resultsList the results list
	 * @param resultImage the result image
	 * @param metadata the metadata
	 */
	private void showCaptureDialog(String resultDetail, final List resultsList, final Bitmap resultImage,
			final Metadata metadata) {
		resultDialog = new ResultDialog(getContext());
		resultDialog.setIcon(android.R.drawable.ic_dialog_alert);
		resultDialog.setTitle("Capture performed");
		resultDialog.setMessage(resultDetail);
		resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> onCaptureDialogOk(resultsList, resultImage, metadata, dialog, which));
		resultDialog.show();

	}

	/**
	 * Handle the OK click.
	 * @param resultsList the result list
	 * @param resultImage the result image
	 * @param metadata the metadata
	 * @param dialog the dialog
	 * @param which the dialog button index
	 */
	private void onCaptureDialogOk(List resultsList, Bitmap resultImage, Metadata metadata, DialogInterface dialog, int which) {
		runOnMainThreadOrPost(() -> notifyListener(resultsList, resultImage, metadata), false);
	}

	/**
	 * Run a runnable. We either directly run it or post it to the main thread.
	 * @param runnable the runnable
	 * @param async if true, we post it to the main thread
	 */
	private void runOnMainThreadOrPost(Runnable runnable, boolean async) {
		// With async true the runnable is always posted, even on the main thread, so it runs after
		// the current call returns. With async false it runs inline on the main thread and is
		// posted from any other thread.
		if (isMainThread() && !async) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Four non-overlapping bands around the ROI: a full-width top band, left and right bands
	 * spanning the ROI height, and a full-width bottom band.
	 */
	private void updateRoiRects() {
		if (regionOfInterest != null) {
			// In preview coordinates, like the ROI; dispatchDraw maps them to the view.
			Point videoSize = cameraView.getPreviewSize();
			roiTopRect = new Rect(0, 0, videoSize.x, regionOfInterest.top);
			roiLeftRect = new Rect(0, regionOfInterest.top, regionOfInterest.left, regionOfInterest.bottom);
			roiRightRect = new Rect(regionOfInterest.right, regionOfInterest.top, videoSize.x, regionOfInterest.bottom);
			roiBottomRect = new Rect(0, regionOfInterest.bottom, videoSize.x, videoSize.y);
		}
	}

	/**
	 * Handles callback events from the camera.
	 */
	static class CameraEventHandler implements CameraListener {

		final LeserView leserView;

		/**
		 * @param leserView the LeserView
		 */
		public CameraEventHandler(LeserView leserView) {
			this.leserView = leserView;
		}

		/**
		 * Fire the camera ready event.
		 */
		private void fireCameraReady() {
			// The listener is read once into a local because onDetachedFromWindow can null the
			// field between the check and the call.
			CameraViewListener listener = leserView.cameraViewListener;
			if (listener != null) {
				listener.onCameraReady(leserView);
			}
		}

		/**
		 * The camera is ready.
		 * @param camera the camera
		 */
		@Override
		public void onCameraReady(CameraPreviewView camera) {
			Logger.logDebug(TAG, "onCameraReady(CameraView)");
			// Reapplies the stored torch state to the camera that has just become ready.
			leserView.setTorchOn(leserView.torchOn); // ensure torch state matches camera state
			// Posted even on the main thread, so onCameraReady reaches the listener after this
			// callback finishes.
			leserView.runOnMainThreadOrPost(() -> fireCameraReady(), true); // always posted to the main thread
		}

		/**
		 * The camera thread starts its work.
		 * @param camera the camera
		 */
		@Override public void onProcessing(CameraPreviewView camera) {
			Logger.logDebug(TAG, "onStart(CameraView)");
			// Native processing runs only between onProcessing and onStopped, and never when the
			// architecture is unsupported.
			leserView.nativeProcessingEnabled = LeserView.archSupported;
			leserView.frameStats.start();
		}

		/**
		 * A camera error occurred.
		 * @param camera the camera
		 * @param state the camera state
		 */
		@Override
		public void onError(CameraPreviewView camera, CameraState state) {
			leserView.setCameraState(state);
			if (state == CameraState.CONNECTION_LOST) {
				leserView.stopVideo();
			}
			CameraViewListener listener = leserView.cameraViewListener;
			if (listener != null)
				listener.onCameraError(leserView);

			// notify user
			if (!leserView.cameraStateRequested) {
				String statusMessage = state == CameraState.CONNECTION_LOST
						? "Camera connection was lost"
								: "Could not access device camera. It appears that your device does not have a camera or it is locked.";
				new AlertDialog.Builder(leserView.getContext())
				.setCancelable(false)
				.setMessage(statusMessage)
				.setPositiveButton("OK", (dialog, which) -> onErrorDismiss(dialog, which))
				.show();
			}
		}

		private void onErrorDismiss(DialogInterface dialog, int which) {
			// dismiss dialog
			if (dialog != null)
				dialog.dismiss();
			// Confirming a camera error finishes the hosting Activity; other contexts just close
			// the dialog.
			if (leserView.getContext() instanceof Activity) {
				((Activity)leserView.getContext()).finish();
			}
		}

		/**
		 * The layout changed.
		 * @param camera the camera
		 * @param changed layout changed flag
		 * @param left the new left coordinate
		 * @param top the new top coordinate
		 * @param right the new right coordinate
		 * @param bottom the new bottom coordinate
		 */
		@Override
		public void onLayout(CameraPreviewView camera, boolean changed, int left, int top, int right, int bottom) {
			// The listener may be notified later, but the ROI is recomputed immediately on the
			// calling thread.
			leserView.runOnMainThreadOrPost(() -> this.notifyLayoutChanged(changed, left, top, right, bottom), false);

			// recalculate state after layout change
			leserView.updateRoiState();
		}

		/**
		 * Notify the user of the layout change.
		 * @param changed layout changed flag
		 * @param left the new left coordinate
		 * @param top the new top coordinate
		 * @param right the new right coordinate
		 * @param bottom the new bottom coordinate
		 */
		private void notifyLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
			CameraViewListener listener = leserView.cameraViewListener;
			if (listener != null)
				listener.onLayoutChanged(leserView, changed, left, top, right, bottom);
		}

		/**
		 * Manual focus has started.
		 * @param camera the camera
		 * @param x the x coordinate of the focus point
		 * @param y the y coordinate of the focus point
		 */
		@Override
		public void onTap(CameraPreviewView camera, float x, float y) {
			Logger.logDebug(TAG, "onManualFocusStart()");
			leserView.getOverlayLayer().startPulse(x, y);
		}

		/**
		 * Process a camera frame.
		 * @param camera the CameraView
		 * @param frame the camera frame
		 */
		@Override
		public void onFrame(CameraPreviewView camera, CameraFrame frame) {

			if (leserView.leser == null) {

				// archChecked becomes true only through isArchitectureSupported(), so apps that
				// call it do not get this overlay text.
				if (!archChecked)
					camera.setOverlayText("Lesing is not possible.\n\nNative library could not be loaded!\n" +
							"Maybe the processor architecture of your device is not supported:\n" +
							"Please make sure to check\n" +
							"isArchitectureSupported() method!");

				// give user feedback for unsupported events
				if (leserView.unsupportedSignalSent) {
					leserView.unsupportedSignalSent = false;
					leserView.animateCapture(CaptureAnimation.FLASH);

					if (leserView.leserViewListener != null) {
						// capture a bitmap from the current frame buffer
						final Bitmap bitmap = frame.toBitmap();
						leserView.runOnMainThreadOrPost(() -> this.notifyCaptured(bitmap, camera), false);
					}
				}
				return; // can't do anything without the native Leser instance
			}

			if (!leserView.regionOfInterest.equals(leserView.lastRoi))
				leserView.lastRoi = leserView.regionOfInterest;

			ArrayList resultsList;
			resultsList = new ArrayList();
			if (leserView.nativeProcessingEnabled) {

				// Native ROI layout: left, top, width, height in preview coordinates.
				final int[] roi = new int[]{ leserView.regionOfInterest.left, leserView.regionOfInterest.top,
						leserView.regionOfInterest.width(), leserView.regionOfInterest.height() };

				try {
					leserView.leser.process(frame, roi);
					// The expiry flag is refreshed on every processed frame.
					camera.setEvaluationExpired(leserView.leser.isLicenseExpired2());
				} catch (LicenseExpiredException e) {
					camera.setEvaluationExpired(true);
					camera.setOverlayText(e.getMessage());
				} catch (CameraSetupException e) {
					camera.setOverlayText(e.getMessage());
				}
				resultsList.addAll(leserView.leser.getOverlayResults());
			}

			double seconds = leserView.frameStats.getElapsedSeconds();
			// Stats refresh at most every 2 s, e.g. after a refresh at 10.0 s the next one happens
			// once elapsed time exceeds 12.0 s.
			if (seconds - leserView.lastStatsRefreshSeconds > 2) {
				leserView.lastStatsRefreshSeconds = leserView.frameStats.getElapsedSeconds();
				leserView.averageFps = leserView.leser.getAverageFPS();
				leserView.frameCount = leserView.leser.getFrameCount();
				leserView.msPerFrame = leserView.leser.getLastProcessingTimeMs();

				Logger.logDebug(TAG, "TIMING:  C++ " + " FPS estimate: " + leserView.leser.getAverageFPS());
				Logger.logDebug(TAG, "TIMING:  C++ " + " frame count: " + leserView.leser.getFrameCount());
				Logger.logDebug(TAG, "TIMING:  C++ " + " last processing time: " + leserView.leser.getLastProcessingTimeMs());
				Logger.logDebug(TAG, "TIMING:  C++ " + " seconds since start: " + leserView.leser.getSecondsSinceStart());
				Logger.logDebug(TAG, "TIMING:  C++ " + " is license valid: " + leserView.leser.isValidLicense2());

			}
			leserView.lastRoi = leserView.regionOfInterest;

			List leserResults = leserView.leser.getIntermediateLeserResults();

			// Intermediate results are grouped by module name. isNewCode marks names where any
			// result asked for the bubble animation.
			Map resultsByCode = new HashMap();
			Map isNewCode = new HashMap();
			for (LeserResult result : (List<LeserResult>) leserResults) {
				if (result.bubbleAnimation)
					isNewCode.put(result.name, true);
				List resultList = (List) resultsByCode.get(result.name);
				if (resultList == null)
					resultList = new LinkedList();
				resultList.add(result);
				resultsByCode.put(result.name, resultList);
			}

			leserView.runOnMainThreadOrPost(() -> updateOverlays(resultsList, resultsByCode, isNewCode), false);

			// New final results are fetched only when no earlier batch is still inside
			// processResults.
			if (!leserView.processing.get()) {
				if (leserView.nativeProcessingEnabled) {
					leserView.startProcessingIfIdle(leserView.leser.getResults());
				}
				if (camera.isFocusSupported() && !camera.isFocusing()) {
					final List focusAreas = new ArrayList();
					// Each result's x and y are treated as the box center, so its area spans
					// center ± half the width and height.
					for (LeserResult codeResult : (List<LeserResult>) resultsList) {
						focusAreas.add(new RectF(codeResult.x - codeResult.width/2, codeResult.y - codeResult.height/2,
								codeResult.x + codeResult.width/2, codeResult.y + codeResult.height/2));
					}
					if (focusAreas.isEmpty()) {
						// With no results, focus on a centered box half the ROI size. For example,
						// ROI 0,0,1280,720 gives center 640,360 and quarter sizes 320,180, so the
						// box is 320,180 to 960,540.
						float left = leserView.regionOfInterest.centerX() - leserView.regionOfInterest.width()/4.0f;
						float top = leserView.regionOfInterest.centerY() - leserView.regionOfInterest.height()/4.0f;
						float right = leserView.regionOfInterest.centerX() + leserView.regionOfInterest.width()/4.0f;
						float bottom = leserView.regionOfInterest.centerY() + leserView.regionOfInterest.height()/4.0f;
						focusAreas.add(new RectF(left, top, right, bottom));
					}
					// A false return is only logged; frame processing continues.
					if (!camera.setFocusAreas(focusAreas)) {
						Log.i(TAG, "Could not configure focus area");
					}
				}
			}
		}

		/**
		 * Notify the listener of the result.
		 * @param bitmap the result image
		 * @param camera the camera
		 */
		private void notifyCaptured(Bitmap bitmap, CameraPreviewView camera) {
			// Feedback for an unsupported signal carries an empty result list and a frame count of
			// 0.
			leserView.leserViewListener.onLeserResult(leserView, Collections.EMPTY_LIST,
					bitmap, new Metadata(camera.isTorchOn(), camera.getUiScale(), leserView.frameStats.getElapsedSeconds(), 0));
		}

		/**
		 * Update the overlays with the list of results.
		 * @param resultsList the results list
		 * @param resultsByCode optional list of results
		 * @param newCodeFound optional list of new codes
		 */
		private void updateOverlays(List resultsList, Map resultsByCode, Map newCodeFound) {
			VisualizationView codeResultLayer = leserView.getOverlayLayer();
			if (codeResultLayer != null) {
				// The shared overlay receives all overlay results with no selected result.
				codeResultLayer.updateMarkers(resultsList, null);
			}

			// always do an update, even if resultsList is empty, so existing animations can be ended
			for (String code : (Set<String>) resultsByCode.keySet()) {
				VisualizationView overlay = leserView.overlayLayerForCode(code);
				if (overlay == null) {
					continue;
				}

				boolean updated = false;
				for (LeserResult result : (List<LeserResult>) resultsList) {
					if (result.name.equals(code)) {
						// A new code starts a selection animation on the matching result;
						// otherwise the markers move to it.
						if (Boolean.TRUE.equals(newCodeFound.get(code))) {
							overlay.startSelection((List) resultsByCode.get(code), result);
						} else {
							overlay.updateMarkers((List) resultsByCode.get(code), result);
						}
						updated = true;
					}
				}
				// A module with intermediate results but no overlay result still gets its markers,
				// without a selected result.
				if (!updated) {
					overlay.updateMarkers((List) resultsByCode.get(code), null);
				}
			}
		}

		/**
		 * The processing stopped.
		 * @param camera the camera
		 */
		@Override public void onStopped(CameraPreviewView camera) {
			// Stops native processing and resets the timer that drives the fps refresh and
			// Metadata, with the time of the last refresh.
			leserView.nativeProcessingEnabled = false;
			leserView.frameStats.reset();
			leserView.lastStatsRefreshSeconds = 0;
		}

	}
}
