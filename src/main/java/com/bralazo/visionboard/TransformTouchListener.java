/*
 * Turns touch events on a view into movement, scaling and rotation by changing the view's
 * translation, pivot, scale and rotation properties. Every event first goes to a
 * TransformGestureDetector, whose ScaleListener applies two-finger pinch and twist through
 * applyTransform. onTouch itself drags the view with one finger unless a pinch is in progress. A
 * LongPressTimer started on each press decides on release whether the touch was short enough to
 * toggle the given ImageView, and reports the change to the VisibilityListener.
 */
package com.bralazo.visionboard;

import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * This touch listener offers two-finger pinch rotate and zoom functionality on a view.
 * To add double-finger rotation and scaling to a view, instantiate this class and register
 * it as the touch listener for your view.
 */
public class TransformTouchListener implements View.OnTouchListener {


    // These fields determine whether rotation, translation and scaling are enabled or not
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;

    // These fields allow to limit scaling
    public float minScale = 0.1f;
    /**
     * Bounds applied to the product of the current scale and each pinch step, on both axes alike.
     */
    public float maxScale = 6.0f;
    /**
     * Must be set before the first short tap finishes, since LongPressTimer calls it without a
     * null check.
     */
    private VisibilityListener visibilityListener;
    private TouchReleaseListener releaseListener;
    /**
     * Counter-rotated to cancel the managed view's rotation, and shown or hidden on short taps.
     */
    private ImageView imageView;


    public TransformTouchListener(ImageView imageView) {
        this.imageView = imageView;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Counts ticks while a finger is down; fewer than two ticks at finish means a short tap.
     */
    class LongPressTimer extends CountDownTimer {
        LongPressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tapCount++;
        }

        @Override
        public void onFinish() {
            // A short tap flips the image: visible becomes invisible with true reported, and
            // invisible becomes visible with false.
            if (tapCount < 2) {
                if (imageView.getVisibility() != View.INVISIBLE) {
                    imageView.setVisibility(View.INVISIBLE);
                    visibilityListener.onVisibilityChanged(true);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    visibilityListener.onVisibilityChanged(false);
                }
            }
        }
    }

    private CountDownTimer longPressTimer;
    /**
     * Ticks since the last press. ACTION_UP and ACTION_CANCEL reset it to 0, and ACTION_POINTER_UP
     * sets it to 2 so the final lift of a multi-finger touch does not toggle again.
     */
    private int tapCount;
    /**
     * -1 means no active pointer; findPointerIndex then returns -1 and moves are ignored.
     */
    private int activePointerId = -1;
    /**
     * Press point in the view's own coordinates. Moves do not update it because the view follows
     * the finger, which keeps the finger near this local point.
     */
    private float touchStartX, touchStartY;
    private TransformGestureDetector scaleDetector = new TransformGestureDetector(new ScaleListener());


    /**
     * Applies one correction of 360: 190 becomes -170 and -200 becomes 160.
     */
    private float normalizeAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.f;
        }
        return degrees;
    }


    /**
     * The delta is in the view's local coordinates, so it goes through the view's matrix to get
     * the parent-space shift; mapVectors ignores translation and keeps scale and rotation. At
     * scale 2, a local delta of 10 moves the view 20 px.
     */
    private void translateView(View view, float translateX, float translateY) {
        float[] mapPoints = new float[2];
        mapPoints[0] = translateX;
        mapPoints[1] = translateY;
        Matrix matrix = view.getMatrix();
        matrix.mapVectors(mapPoints);
        view.setTranslationX(view.getTranslationX() + mapPoints[0]);
        view.setTranslationY(view.getTranslationY() + mapPoints[1]);
    }

    private void applyTransform(View view, TransformParams tparams) {
        // The pivot is set first so that the scale and rotation below turn about the gesture
        // focus.
        setPivot(view, tparams.pivotX, tparams.pivotY);
        translateView(view, tparams.translateX, tparams.translateY);
        float newScale = view.getScaleX() * tparams.scaleFactor;
        // Clamped to the limits: 5.0 times 1.5 gives 7.5, which is cut to 6.0.
        newScale = Math.max(tparams.minScale, Math.min(tparams.maxScale, newScale));
        view.setScaleX(newScale);
        view.setScaleY(newScale);
        float newRot = view.getRotation() + tparams.rotation;
        newRot = normalizeAngle(newRot);
        view.setRotation(newRot);
        // Counter-rotating the child cancels the parent's rotation so it keeps its on-screen
        // angle.
        imageView.setRotation(-newRot);
    }

    /**
     * Changing the pivot would shift the view on screen. The local origin is therefore mapped
     * before and after the change, and the difference is taken back out of the translation.
     */
    private void setPivot(View view, float pivotX, float pivotY) {
        if ((view.getPivotX() != pivotX) || (view.getPivotY() != pivotY)) {
            // We must keep the mapping from view coordinates to parent coordinates unchanged!
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setReleaseListener(TouchReleaseListener listener) {
        this.releaseListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first, even when dragging is off.
        scaleDetector.onTouchEvent(view, event); // pass event to the scale detector for further processing
        if (!translateEnabled)
            return true;
        int action = event.getAction();
        int pointerIndex;
        int pointerId;
        float eventX, eventY;
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: { // a pointer was moved
                AppGlobals.uiHandler.sendEmptyMessage(0);
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    eventX = event.getX(pointerIndex);
                    eventY = event.getY(pointerIndex);
                    // Dragging is suspended during a pinch, which moves the view through its own
                    // focus delta instead.
                    if (!scaleDetector.isInProgress()) { // only when not scaling
                        // translate the view
                        translateView(view, eventX - touchStartX, eventY - touchStartY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                eventX = event.getX();
                eventY = event.getY();
                touchStartX = eventX;
                touchStartY = eventY;
                activePointerId = event.getPointerId(0);
                // 500 ms with a tick every 150 ms; each press replaces the old timer reference
                // with a new one.
                longPressTimer = new LongPressTimer(500, 150).start();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: { // if primary pointer left, choose another primary
                try {
                    // Decide the tap now, then cancel so the timer's own finish cannot toggle a
                    // second time. A tapCount of 2 keeps the last finger's lift from deciding
                    // again; ACTION_UP resets it for the next press.
                    longPressTimer.onFinish();
                    longPressTimer.cancel();
                    tapCount = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Index of the finger that lifted, taken from the action's pointer-index bits.
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // choose new active pointer and adjust accordingly
                    int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    touchStartX = event.getX(newPointerIndex);
                    touchStartY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (releaseListener != null)
                    releaseListener.onRelease();
                activePointerId = -1;
                try {
                    longPressTimer.onFinish();
                    longPressTimer.cancel();
                    tapCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                try {
                    longPressTimer.onFinish();
                    longPressTimer.cancel();
                    tapCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Returning true for every event keeps the whole gesture stream coming to this listener.
        return true;
    }

    // helper class that encapsulates transformation parameters
    private class TransformParams {
        public float scaleFactor;
        public float rotation;
        public float translateX, translateY;
        public float minScale, maxScale;
        public float pivotX, pivotY;
    }

    private class ScaleListener extends TransformGestureDetector.SimpleOnTransformListener {

        private Vector2D lastVector = new Vector2D(0, 0);
        private float focusX, focusY;

        @Override
        public boolean onScaleBegin(View view, TransformGestureDetector detector) {
            // Focus and span from the start stay fixed for the whole pinch. Because they are
            // measured in the view's own coordinates and the view moves and turns with the
            // fingers, each event's difference from them is what remains to apply.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            lastVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, TransformGestureDetector detector) {
            TransformParams tparams = new TransformParams();
            // Disabled transforms become neutral values: 1 for scale, and 0 for rotation and
            // translation.
            tparams.scaleFactor = scaleEnabled ? detector.getScaleFactor() : 1.0f;
            tparams.rotation = rotateEnabled ? Vector2D.getAngle(lastVector, detector.getCurrentSpanVector()) : 0;
            tparams.translateX = translateEnabled ? detector.getFocusX() - focusX : 0;
            tparams.translateY = translateEnabled ? detector.getFocusY() - focusY : 0;
            tparams.pivotX = focusX;
            tparams.pivotY = focusY;
            tparams.minScale = minScale;
            tparams.maxScale = maxScale;
            applyTransform(view, tparams);
            return false;
        }

    }
}
