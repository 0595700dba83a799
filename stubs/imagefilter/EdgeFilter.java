// Stand-in for the image-filter library's edge detector.
package imagefilter;

/**
 * Edge detector: convolves each colour channel with a horizontal and a vertical 3x3 kernel and
 * writes the magnitude sqrt(gx^2 + gy^2), clamped to 255. Pixels beyond the image edge repeat the
 * nearest edge pixel. Alpha is kept from the source pixel.
 */
public class EdgeFilter {
    /** Sobel horizontal kernel, row by row. */
    public static float[] SOBEL_H = {
        -1f, 0f, 1f,
        -2f, 0f, 2f,
        -1f, 0f, 1f
    };

    /** Sobel vertical kernel, row by row. */
    public static float[] SOBEL_V = {
        -1f, -2f, -1f,
        0f, 0f, 0f,
        1f, 2f, 1f
    };

    private float[] horizontalKernel = SOBEL_H;
    private float[] verticalKernel = SOBEL_V;

    /** Sets the horizontal kernel (9 floats, row by row). */
    public void setHorizontalKernel(float[] kernel) {
        horizontalKernel = kernel;
    }

    /** Sets the vertical kernel (9 floats, row by row). */
    public void setVerticalKernel(float[] kernel) {
        verticalKernel = kernel;
    }

    /** Returns a new array of per-channel edge magnitudes for width x height ARGB pixels. */
    public int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float[] gx = new float[3];
                float[] gy = new float[3];
                for (int ky = -1; ky <= 1; ky++) {
                    int sy = Math.min(height - 1, Math.max(0, y + ky));
                    for (int kx = -1; kx <= 1; kx++) {
                        int sx = Math.min(width - 1, Math.max(0, x + kx));
                        int p = pixels[sy * width + sx];
                        int k = (ky + 1) * 3 + (kx + 1);
                        for (int ch = 0; ch < 3; ch++) {
                            int v = (p >> (16 - 8 * ch)) & 0xff;
                            gx[ch] += v * horizontalKernel[k];
                            gy[ch] += v * verticalKernel[k];
                        }
                    }
                }
                int result = pixels[y * width + x] & 0xff000000;
                for (int ch = 0; ch < 3; ch++) {
                    int m = (int) Math.sqrt(gx[ch] * gx[ch] + gy[ch] * gy[ch]);
                    result |= Math.min(255, m) << (16 - 8 * ch);
                }
                out[y * width + x] = result;
            }
        }
        return out;
    }
}
