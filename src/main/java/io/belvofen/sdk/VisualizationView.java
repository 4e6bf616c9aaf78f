package io.belvofen.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that gives visual feedback when tapping.
 */
class VisualizationView extends View {

    private final String tag = VisualizationView.class.getName();

    //for interactivity and presentation
    private ValueAnimator expandAnimator;
    private float touchX;
    private float touchY;
    private float pulseRadius;
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Maps camera coordinates to view coordinates and reports whether debug infos are shown. It
     * must be set through setRectMapper before the view draws or receives results.
     */
    private CameraPreviewView rectMapper;
    private VisualizationMode mode;
    /**
     * Wall-clock time at which the last tap pulse ended. The ring stays visible for 1000 ms after
     * it.
     */
    private long lastAnimationEnd = 0;

    //for displaying markers on results
    private ValueAnimator progressAnimator;
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Progress of the marker move, from 0 to 1. progressAnimator drives it and it is passed to
     * every marker's draw.
     */
    private float markerProgress = 1.0f;
    private CountDownTimer clearTimer;

    //for streaming mode only
    private long lastResultTime = 0; //used to introduce delay after single result

    /**
     * Creates the view and sets style according to the provided parameters.
     */
    public VisualizationView(Context context, int color, int textColor, VisualizationMode mode) {
        super(context);
        initialize(color, textColor, mode);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //make sure we clean up
        expandAnimator.cancel(); //in case the animation is still running
        progressAnimator.cancel();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        //draw markers for any previously received results
        if (markers != null) {
            for (Marker marker : markers) {
                // All markers draw with the shared strokePaint, and each draw sets its alpha and
                // shadow anew.
                marker.draw(canvas, strokePaint, mode, markerProgress, textPaint);
                // Recognized values are written at the marker's top-left corner only while the
                // debug infos are shown.
                if (rectMapper.isShowingDebugInfos()) {
                    String value = Marker.getValue(marker);
                    Rect rect = Marker.getCurrentRect(marker);
                    canvas.drawText(value, rect.left, rect.top, textPaint);
                }
            }
        }

        // ...get animation pulse from expandAnimator
        boolean animating = expandAnimator.isRunning();

        // ...only draw pulse if we're in an animation or there was one just recently
        if (animating || System.currentTimeMillis() - lastAnimationEnd < 1000) {

            //draw pulse to tell the user we took the tap into account
            canvas.drawCircle(touchX, touchY, pulseRadius, ringPaint);

            //if we're currently animating the pulse, we also draw a highlight
            if (animating) {
                // The highlight grows as the ring shrinks. The ring radius goes from 50 dp to 25
                // dp, so this circle goes from 0 to 25 dp.
                canvas.drawCircle(touchX, touchY, DisplayUtils.dpToPx(this, 50) - pulseRadius, fillPaint);
            }
        }

        canvas.restore();
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        Logger.logDebug(tag, "onRestoreInstanceState()");
        // The cast holds only for the Bundle built by onSaveInstanceState. The superclass state is
        // restored first, from the key it was stored under.
        Bundle bundle = (Bundle)savedState;

        Parcelable superState = bundle.getParcelable("STATE_SUPER");
        super.onRestoreInstanceState(superState);

        setBorderColor(bundle.getInt("STATE_BORDER_COLOR"));
        setBorderThickness(bundle.getFloat("STATE_BORDER_THICKNESS"));
        setTextColor(bundle.getInt("STATE_TEXT_COLOR"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Logger.logDebug(tag, "onSaveInstanceState()");

        // Only border colour, border thickness and text colour are kept. Markers and mode are not
        // saved.
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();

        bundle.putParcelable("STATE_SUPER", superState);
        bundle.putInt("STATE_BORDER_COLOR", getBorderColor());
        bundle.putFloat("STATE_BORDER_THICKNESS", getBorderThickness());
        bundle.putInt("STATE_TEXT_COLOR", getTextColor());

        return bundle;
    }

    private void initialize(int strokeColor, int textColor, VisualizationMode mode) {

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        //setup markers
        strokePaint.setAlpha(255);
        // Border thickness defaults to 2 dp. startSelection insets target rects by a third of it.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(this, 2));
        strokePaint.setStyle(Paint.Style.STROKE);
        // This also installs the grey shadow layer.
        setBorderColor(strokeColor);

        //setup text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        // Text size is rounded to whole pixels, e.g. 12 dp at density 2.625 gives 31.5, stored as
        // 32.
        textPaint.setTextSize(DisplayUtils.dpToPxRounded(this, 12));
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);

        //setup ring paint
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setAlpha(255);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(this, 1));
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(0xFFFFFFFF);
        // Half-transparent white for the growing highlight, against the fully opaque ring.
        fillPaint.setAlpha(128);
        fillPaint.setStyle(Paint.Style.FILL);

        // The ring shrinks from 50 dp to 25 dp in 200 ms, slowing towards the end.
        expandAnimator = ValueAnimator.ofFloat(DisplayUtils.dpToPx(this, 50), DisplayUtils.dpToPx(this, 25));
        expandAnimator.setDuration(200);
        expandAnimator.setRepeatCount(0);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                pulseRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        //add listener so we can remember where the last tap was and clean up afterwards
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                //remember end time
                lastAnimationEnd = System.currentTimeMillis();

                //in order to redraw view without pulse we trigger redraw after a silent 1 second timer
                new CountDownTimer(1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        //nothing to do here
                    }

                    public void onFinish() {
                        invalidate();
                    }
                }.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //nothing to do
            }
        });

        expandAnimator.setInterpolator(new DecelerateInterpolator());


        this.mode = mode;

        //only used for interpolating in (re)sponse to finished animations
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(100);
        progressAnimator.setRepeatCount(0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                markerProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        //Clear timer makes sure we explicitly clear markers after a certain time interval
        //regardless of number of frames, lighting etc.
        clearTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished > 1000 * 1.5f) {
                    //we only want to update on the very last tick
                    return;
                }

                //try to close all markers
                Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
                for (int i = 0; i < markers.size(); i++) {
                    Marker marker = markers.get(i);
                    marker.update(viewRect, 0, 0, "", -1);
                }
                // Replays the marker animation with whichever duration was set last.
                progressAnimator.start();
            }

            @Override
            public void onFinish(){
                //let's make sure no artifacts stay
                markers.clear();
            }
        };
    }

    /**
     * Starts the animation by which the "elastic band selection" is visualized
     * @param results all results currently registered
     * @param target the LeserResult that was selected by the camera
     */
    public void startSelection(List<LeserResult> results, LeserResult target) {
        // Nothing happens without results and a selected target. results.get(0) below relies on
        // the list being non-empty.
        if (results == null || results.isEmpty()) {
            return;
        }

        if (target == null) {
            //we bailed out
            return;
        }

        //don't restart the animation if it's still running
        if (progressAnimator.isRunning() || System.currentTimeMillis() - lastResultTime < 2000) {
            return;
        }

        // Selections within 2000 ms of the previous one, or during a running marker animation, are
        // ignored. A new selection replaces all markers.
        markers.clear();

        // Shrinks the target by a third of the stroke width on each side, e.g. a 6 px stroke
        // insets each edge by 2 px.
        float inset = getBorderThickness() / 3;

        // Results are centre-based: x and y mark the middle, so edges are centre minus and plus
        // half the size. The casts truncate towards zero.
        Rect cameraRect = new Rect(
                (int) (target.x - target.width / 2.0f + inset),
                (int) (target.y - target.height / 2.0f + inset),
                (int) (target.x + target.width / 2.0f - inset),
                (int) (target.y + target.height / 2.0f - inset)

        );

        //map coordinates from camera view to visualization view
        Rect viewRect = rectMapper.toViewRect(cameraRect);

        //define initial state of marker
        LeserResult result = results.get(0);
        Rect resultRect = new Rect(
                (int) (result.x - (result.width / 2.0f)),
                (int) (result.y - (result.height / 2.0f)),
                (int) (result.x + (result.width / 2.0f)),
                (int) (result.y + (result.height / 2.0f))
        );
        // The first update sets the first result as target, and the second pushes it into the
        // start state. The marker therefore moves from the first result to the selected target
        // while fading from alpha 1 to 0.7. Stickiness 0 sets its weight to 0.
        Marker marker = new Marker();
        marker.update(rectMapper.toViewRect(resultRect), result.angle, 1, "", 1.0f);
        marker.update(viewRect, target.angle, 0.7f, "", 0);
        markers.add(marker);


        progressAnimator.setDuration(750);
        progressAnimator.start();

        //we remember last results time, to make sure our animation does not jump rudely from
        //a detail view in result back to the native camera preview
        lastResultTime = System.currentTimeMillis();

        //restart the clear timer
        clearTimer.cancel();
        // Restarting the timer pushes the fade and the clearing 2000 ms past this selection.
        clearTimer.start();
    }

    /**
     * Returns the color of this view's text overlay.
     * @return color as int
     * @see #setTextColor(int)
     */
    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * Returns the current thickness of this view's markers (i.e.
     * how thick their lines are in pixels).
     * @return thickness value in pixels
     * @see #setBorderThickness(float)
     */
    public float getBorderThickness() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * Sets the color of this view's text overlay, if applicable.
     * @param color text color as int
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the view that maps camera coordinates to view coordinates.
     */
    public void setRectMapper(CameraPreviewView rectMapper) {
        this.rectMapper = rectMapper;
    }

    /**
     * Sets how markers are drawn and redraws the view.
     */
    public void setMode(VisualizationMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Updates the positions of this view's overlay elements
     * in response to finished or cancelled LeserViewAnimations
     * @param results all results registered by LeserView
     * @param currentTarget the result currently selected by camera (or null to use the whole view)
     */
    public void updateMarkers(List<LeserResult> results, LeserResult currentTarget) {
        // With no results, markers are left as they are and the clear timer keeps running.
        if (results == null || results.isEmpty()) {
            return;
        }

        //rectangle new markers start from
        Rect viewRect;

        // New markers start from the target area, or from the whole view when no target is given.
        if (currentTarget != null) {
            //we determine where to move the markers relative to
            //camera target area, since all other items are already in camera view
            Rect cameraRect = new Rect(
                    (int)(currentTarget.x - (currentTarget.width/2.0f)),
                    (int)(currentTarget.y - (currentTarget.height/2.0f)),
                    (int)(currentTarget.x + (currentTarget.width/2.0f)),
                    (int)(currentTarget.y + (currentTarget.height/2.0f)));
            //transfer coordinates from camera view to visualization view
            viewRect = rectMapper.toViewRect(cameraRect);
        } else {
            viewRect = new Rect(0,0, getWidth(), getHeight());
        }

        //if we're currently animating, we'll just hope we catch results for the next frame
        if (progressAnimator.isRunning()) {
            // While a move is still animating, updates are dropped. The clear timer is restarted
            // so current markers are not faded out meanwhile.
            clearTimer.cancel();
            clearTimer.start();
            return;
        }

        //make sure we do have a marker for every result
        if (markers.size() < results.size()) {
            // Pads markers to at least one per result. Markers beyond the result count are removed
            // below.
            for (int i = markers.size(); i < results.size(); i++) {
                Marker newMarker = new Marker();
                newMarker.update(viewRect, 0, 1.0f, "", 1.0f);
                markers.add(newMarker);
            }
        }

        //find a 1-to-1 match for our results and markers by picking the closest remaining marker for each result
        ArrayList<Marker> unmatchedMarkers = new ArrayList<>(markers);
        // Greedy matching in result order: each result takes the nearest marker not yet taken,
        // measured by distanceTo on the markers' target rects. Since markers were padded to the
        // result count, every result finds one.
        for (LeserResult result : results) {

            Rect resultRect = new Rect(
                    (int) (result.x - (result.width / 2.0f)),
                    (int) (result.y - (result.height / 2.0f)),
                    (int) (result.x + (result.width / 2.0f)),
                    (int) (result.y + (result.height / 2.0f))
            );

            //convert result position to match phones rect
            Rect markerRect = rectMapper.toViewRect(resultRect);

            //we skip markers that are already matched, so we have a 1:1 relationship between
            //recognition results and markers
            int iClosestMarker = -1;
            double dClosestTarget = Double.MAX_VALUE;
            for (Marker m : unmatchedMarkers) {
                double dCurrent = m.distanceTo(markerRect);
                if (dCurrent < dClosestTarget) {
                    // Marker does not override equals, so indexOf finds this very instance.
                    iClosestMarker = unmatchedMarkers.indexOf(m);
                    dClosestTarget = dCurrent;
                }
            }

            //take the closest match and remove it from the candidate pool
            if (iClosestMarker > -1) {
                Marker matchedMarker = unmatchedMarkers.get(iClosestMarker);
                // The old target becomes the start, so the marker slides from where it was to this
                // result at full alpha. It takes the result's value, and its confidence as weight.
                // A confidence below 0 keeps the old weight.
                matchedMarker.update(
                        markerRect,
                        result.angle,
                        1.0f,
                        result.value,
                        result.confidence);
                unmatchedMarkers.remove(matchedMarker);
            }

        }

        //any unmatched markers are removed
        for (Marker m : unmatchedMarkers) {
            // Removal breaks out at once, so the for-each iterator never advances after the list
            // has changed.
            for (Marker marker : markers) {
                if (marker.equals(m)) {
                    markers.remove(marker);
                    break;
                }
            }
        }

        // Regular updates use a short 100 ms move.
        progressAnimator.setDuration(100);
        progressAnimator.start();

        clearTimer.cancel();
        clearTimer.start();
    }

    /**
     * Sets the color of this view's markers.
     * @param strokeColor stroke colour as int
     * @see #getBorderColor()
     */
    public void setBorderColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        // Sets a grey shadow offset by 1 px. Marker.draw replaces it with one whose alpha follows
        // the marker.
        strokePaint.setShadowLayer(1,1,1, Color.argb(255,68,68,68));
        invalidate();
    }

    /**
     * Returns the color of this view's markers.
     * @return marker color as int
     * @see #setBorderColor(int)
     */
    public int getBorderColor() {
        return strokePaint.getColor();
    }

    /**
     * Sets the thickness of this view's markers in pixels.
     * @param width new stroke width for markers in pixels
     */
    public void setBorderThickness(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Triggers the "tap-feedback" animation, starting at specified location
     * @param x x-coordinate (in pixels) marking the tap position
     * @param y y-coordinate (in pixels) marking the tap position
     */
    public void startPulse(float x, float y) {
        touchX = x;
        touchY = y;
        expandAnimator.start();
    }

    /**
     * One animated overlay shape. It keeps a start and a target state and draws the blend of the
     * two for a given progress.
     */
    public static class Marker {

        private final Rect targetRect = new Rect();
        private final Rect startRect = new Rect();
        private final Rect currentRect = new Rect();
        private float startAngle = 0;
        private float targetAngle = 0;
        private float startAlpha = 0;
        private float targetAlpha = 0;
        /**
         * Share of each dash period drawn as line in Line and EnclosingBrackets modes. A weight of
         * 1 gives a solid line.
         */
        private float weight = 1.0f;
        private String value = "";
        private final float[] dashPattern = new float[2];

        /**
         * Example: start left 0, target left 100 and progress 0.25 give left 25.
         */
        private void interpolateRect(double progress) {
            //linear interpolation between start and target scope
            currentRect.left = (int) Math.round(startRect.left + progress * (targetRect.left - startRect.left));
            currentRect.top = (int) Math.round(startRect.top + progress * (targetRect.top - startRect.top));
            currentRect.right = (int) Math.round(startRect.right + progress * (targetRect.right - startRect.right));
            currentRect.bottom = (int) Math.round(startRect.bottom + progress * (targetRect.bottom - startRect.bottom));
        }

        private float interpolateAngle(double progress) {
            // Angles blend linearly without wrapping, so going from 350 to 10 turns back through
            // 180.
            return (float) (startAngle + (progress * (targetAngle - startAngle)));
        }

        private float interpolateAlpha(double progress) {
            return (float) (startAlpha + progress * (targetAlpha - startAlpha));
        }

        public static Rect getCurrentRect(Marker instance) {
            return instance.currentRect;
        }

        public static String getValue(Marker instance) {
            return instance.value;
        }

        public double distanceTo(Rect rect) {
            // Euclidean distance over the four edges of the target rect. A rect shifted 3 px right
            // differs by 3 in left and right, giving sqrt(18), about 4.24.
            double dX = Math.pow(rect.left - targetRect.left, 2) + Math.pow(rect.top - targetRect.top, 2) + Math.pow(rect.right - targetRect.right, 2) + Math.pow(rect.bottom - targetRect.bottom, 2);
            return Math.sqrt(dX);
        }

        /**
         * Starts a new move. The old target, not the position currently drawn, becomes the start
         * state.
         */
        public void update(Rect rect, float angle, float alpha, String recognizedString, float stickiness) {
            if (rect.isEmpty()) {
                //this can occur if view and scop do not overlap
                return;
            }

            //we remember the current animated values
            startRect.set(targetRect);
            startAngle = targetAngle;
            startAlpha = targetAlpha;

            //and set new target values
            targetRect.set(rect);
            targetAngle = angle;
            targetAlpha = alpha;
            value = recognizedString;

            // A negative stickiness keeps the current weight.
            if (stickiness >= 0) {
                weight = stickiness;
            }

        }

        public void draw(Canvas canvas, Paint pen, VisualizationMode mode, double progress, Paint textPaint) {

            if (mode == VisualizationMode.None) {
                //surrender early
                return;
            }

            canvas.save();

            //update it before we draw
            interpolateRect(progress);
            // Rotation is about the rect's centre, and save/restore keeps it from reaching later
            // markers.
            float angle = interpolateAngle(progress);
            // Alpha 0 to 1 maps to paint alpha 0 to 255, so 0.7 gives 178.
            int alpha = (int) (interpolateAlpha(progress) * 255.0);
            int shadowColor = Color.argb(alpha,68,68,68); //user can override stroke color

            pen.setAlpha(alpha);
            pen.setShadowLayer(1,1,1, shadowColor);

            //support for rotated scop
            canvas.rotate(angle, currentRect.centerX(), currentRect.centerY());

            if (mode == VisualizationMode.Rectangle) {
                //in rectangle mode, we just draw whatever we get
                canvas.drawRect(currentRect, pen);
            } else if (mode == VisualizationMode.Line) {
                // Example: a 160 px wide rect gives a 10 px overhang on each side and a 20 px dash
                // period split by weight.
                int lineLength = (int)(currentRect.width() / 16f);
                int spaceLength = lineLength * 2;
                dashPattern[0] = spaceLength * weight;
                dashPattern[1] = spaceLength * (1-weight);
                //take over stroke style
                pen.setPathEffect(new DashPathEffect(dashPattern, 0));
                int centerY = currentRect.centerY();
                canvas.drawLine(
                        (float)currentRect.left - lineLength,
                        centerY,
                        (float)currentRect.right + lineLength,
                        centerY, pen
                );
                // Clears the dash so the shared paint draws solid lines afterwards.
                pen.setPathEffect(null);
            } else if (mode == VisualizationMode.Cross) {
                //a cross centered within bounding box but with maximum arm length defined by smallest box dimension
                int xCenter = currentRect.centerX();
                int yCenter = currentRect.centerY();
                // Arms use half the shorter side, e.g. a 100 by 40 rect gives 20 px arms.
                int armLength = Math.min(currentRect.width(),currentRect.height())/2;
                canvas.drawLine(xCenter, yCenter - armLength, xCenter, yCenter + armLength, pen);
                canvas.drawLine(xCenter - armLength, yCenter, xCenter + armLength, yCenter, pen);
            } else if (mode == VisualizationMode.Bracket) {
                int yCenter = currentRect.centerY();
                // Extending the bottom line by half the stroke on each side closes the corners
                // with the vertical lines.
                int halfStroke = (int)pen.getStrokeWidth()/2;
                //vertical line
                canvas.drawLine(currentRect.left,yCenter,currentRect.left,currentRect.bottom, pen);
                //horizontal line
                canvas.drawLine(currentRect.left - halfStroke, currentRect.bottom, currentRect.right + halfStroke, currentRect.bottom, pen);
                //another vertical line
                canvas.drawLine(currentRect.right,currentRect.bottom,currentRect.right,yCenter, pen);
            } else if (mode == VisualizationMode.EnclosingBrackets) {
                int halfStroke = (int)pen.getStrokeWidth()/2;
                // Brackets sit outside the rect by 15% of its height plus half the stroke, e.g.
                // height 100 and stroke 4 give 17 px.
                int whitespace = (int)(currentRect.height() * 0.15f) + halfStroke;
                int l = currentRect.left - whitespace;
                int r = currentRect.right + whitespace;
                int t = currentRect.top - whitespace;
                int b = currentRect.bottom + whitespace;

                // Each corner curve runs along both edges for 30% of the shorter side. Control
                // points 1/8 of that distance from the corner round it.
                float clearance = (Math.min((b-t), (r-l)) * 0.3f);
                float tangent  = clearance / 8.0f;

                Path path = new Path();
                //top left
                path.moveTo(l,t + clearance);
                path.cubicTo(l,t + tangent,l + tangent,t,l + clearance,t);
                //bottom left
                path.moveTo(l,b - clearance);
                path.cubicTo(l,b - tangent,l + tangent,b,l + clearance,b);
                //top right
                path.moveTo(r,t + clearance);
                path.cubicTo(r,t + tangent,r - tangent,t,r - clearance,t);
                //bottom right
                path.moveTo(r,b - clearance);
                path.cubicTo(r,b - tangent,r - tangent,b,r - clearance,b);
                //draw the path
                canvas.drawPath(path,pen);

                //draw rectangle stencil in case we're not yet in the highlighted state
                if (weight > 0) {
                    // Dashed edges between the corners appear only while weight is above 0.
                    Path rect = new Path();
                    //top separator
                    rect.moveTo(l + clearance,t);
                    rect.lineTo(r - clearance,t);
                    //bottom separator
                    rect.moveTo(r - clearance,b);
                    rect.lineTo(l + clearance,b);
                    //left separator
                    rect.moveTo(l,t + clearance);
                    rect.lineTo(l,b - clearance);
                    //right separator
                    rect.moveTo(r,b - clearance);
                    rect.lineTo(r,t + clearance);

                    float minLength = clearance * 2;
                    dashPattern[0] = minLength * weight;
                    dashPattern[1] = minLength * (1-weight);

                    pen.setPathEffect(new DashPathEffect(dashPattern, 0));
                    canvas.drawPath(rect,pen);

                    // Clears the dash so the shared paint draws solid lines afterwards.
                    pen.setPathEffect(null);
                }
            } else if (mode == VisualizationMode.Circle) {
                canvas.drawCircle(currentRect.centerX(), currentRect.centerY(), Math.min(currentRect.width(),currentRect.height())/2, pen);
            } else if (mode == VisualizationMode.Pixoculus) {

                int xCenter = currentRect.centerX();
                int yCenter = currentRect.centerY();
                int strokeThickness = (int)pen.getStrokeWidth()/2;
                // Sized from the shorter side, like Cross and Circle.
                int radius = Math.min(currentRect.width(),currentRect.height())/2;

                //first, we add a rectangle within which the result was found
                int innerBox = (int)(radius * 0.15);
                Rect localRect = new Rect(xCenter - innerBox, yCenter - innerBox, xCenter + innerBox, yCenter + innerBox);
                canvas.drawRect(localRect, pen);

                //left vertical line
                float x = xCenter-radius;
                float y = yCenter+radius;
                canvas.drawLine(x, y+strokeThickness, x, yCenter, pen);

                //horizontal bottom line
                canvas.drawLine(x, y, xCenter, y, pen);

                //eye
                RectF rectArc = new RectF(x,yCenter-radius,xCenter+radius,yCenter+radius);
                // Canvas angles run clockwise from 3 o'clock. Starting at 9 o'clock and sweeping
                // 270 degrees ends at the bottom centre, where the bottom line meets the arc.
                float startAngle = -180;
                float spanAngle = 270f;
                //draw the arc
                canvas.drawArc(rectArc, startAngle, spanAngle, false, pen);

            }

            canvas.restore();
        }
    }

}
