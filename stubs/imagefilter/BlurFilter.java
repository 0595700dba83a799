// Stand-in for the image-filter library's blur filter.
package imagefilter;

/**
 * 3x3 box blur: each colour channel becomes the average of the pixel and its 8 neighbours.
 * Pixels beyond the image edge repeat the nearest edge pixel. Alpha is kept from the centre pixel.
 */
public class BlurFilter {

    /** Returns a new blurred array of width x height ARGB pixels. */
    public int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    int sy = Math.min(height - 1, Math.max(0, y + ky));
                    for (int kx = -1; kx <= 1; kx++) {
                        int sx = Math.min(width - 1, Math.max(0, x + kx));
                        int p = pixels[sy * width + sx];
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int alpha = pixels[y * width + x] & 0xff000000;
                out[y * width + x] = alpha | ((r / 9) << 16) | ((g / 9) << 8) | (b / 9);
            }
        }
        return out;
    }
}
