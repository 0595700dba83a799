package com.bralazo.visionboard;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapFlipper {
    /**
     * type 1 mirrors top to bottom; any other value mirrors left to right. Filtering is on, and
     * the result is a separate returned bitmap.
     */
    public static Bitmap flip(Bitmap src, int type) {
        // create new matrix object
        Matrix matrix = new Matrix();

        // if vertical
        if (type == 1) {
            // y = y * -1
            matrix.preScale(1.0f, -1.0f);
        }
        // if horizonal
        else {
            // x = x * -1
            matrix.preScale(-1.0f, 1.0f);
        }

        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
