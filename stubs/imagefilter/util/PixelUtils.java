// Stand-in for the image-filter library's bitmap pixel reader.
package imagefilter.util;

import android.graphics.Bitmap;

public class PixelUtils {

    /** Returns the bitmap's ARGB pixels, row by row (width x height ints). */
    public static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
