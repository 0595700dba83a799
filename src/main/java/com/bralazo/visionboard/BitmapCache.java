/*
 * Holds bitmaps in a static map keyed by index; take removes and returns one entry, or null when
 * none exists.
 */
package com.bralazo.visionboard;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
    private static final HashMap<Integer, Bitmap> cache = new HashMap<>();

    public static Bitmap take(int index) {
        return cache.remove(index);
    }
}
