package com.bralazo.visionboard;

import android.graphics.PointF;

/**
 * A two-finger span: the second pointer's position less the first's.
 */
public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The signed angle in degrees, within -180..180, that turns a onto b. Positive is clockwise on
     * screen, as View.setRotation counts it.
     */
    public static float getAngle(Vector2D a, Vector2D b) {
        double cross = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
