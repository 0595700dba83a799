// Stand-in for the image-filter library's bitmap pixel reader (obfuscated name kept for callers).
package a.b;

import android.graphics.Bitmap;

public class a_2 {

    /** Returns the bitmap's ARGB pixels, row by row (width x height ints). */
    public static int[] a(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
