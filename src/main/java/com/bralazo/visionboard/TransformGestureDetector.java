package com.bralazo.visionboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two pointers of a touch. A gesture begins when the second pointer goes down
 * and ends when fewer than two remain. The previous span is kept until the listener's onScale
 * returns true, so a listener that returns false measures every move from the gesture start.
 */
public class TransformGestureDetector {

    public static class SimpleOnTransformListener {
        public boolean onScaleBegin(View view, TransformGestureDetector detector) {
            return true;
        }

        public boolean onScale(View view, TransformGestureDetector detector) {
            return true;
        }
    }

    private final SimpleOnTransformListener listener;
    private boolean inProgress;
    private float focusX, focusY;
    private final Vector2D currentSpanVector = new Vector2D(0, 0);
    private final Vector2D previousSpanVector = new Vector2D(0, 0);

    public TransformGestureDetector(SimpleOnTransformListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    previousSpanVector.set(currentSpanVector);
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    if (listener.onScale(view, this)) {
                        previousSpanVector.set(currentSpanVector);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still counted in this event.
                if (event.getPointerCount() - 1 < 2) {
                    inProgress = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return true;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpanVector.set(x1 - x0, y1 - y0);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    /**
     * Current span length over the previous one; 1 while the previous span has no length.
     */
    public float getScaleFactor() {
        float previous = previousSpanVector.length();
        return previous > 0 ? currentSpanVector.length() / previous : 1.0f;
    }
}
