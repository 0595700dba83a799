// Stand-in for the image-filter library's glow filter.
package imagefilter;

/**
 * Glow: adds amount x a 3x3 box-blurred copy to the image, per channel, clamped to 255.
 * Alpha is kept from the source pixel.
 */
public class GlowFilter {
    private float amount;

    /** Sets how much of the blurred copy is added. */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /** Returns a new array of width x height glowing ARGB pixels. */
    public int[] filter(int[] pixels, int width, int height) {
        int[] blurred = new BlurFilter().filter(pixels, width, height);
        int[] out = new int[width * height];
        for (int n = 0; n < out.length; n++) {
            int p = pixels[n];
            int q = blurred[n];
            int result = p & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int v = ((p >> shift) & 0xff) + Math.round(amount * ((q >> shift) & 0xff));
                result |= Math.max(0, Math.min(255, v)) << shift;
            }
            out[n] = result;
        }
        return out;
    }
}
