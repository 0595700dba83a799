/*
 * Called once the last finger lifts from a view driven by TransformTouchListener.
 */
package com.bralazo.visionboard;

public interface TouchReleaseListener {
    void onRelease();
}
