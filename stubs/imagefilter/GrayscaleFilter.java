// Stand-in for the image-filter library's grayscale filter.
package imagefilter;

public class GrayscaleFilter {

    /** Returns the luminance grey (299r + 587g + 114b) / 1000 of the pixel; x and y are not used. */
    public int filterRGB(int x, int y, int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int grey = (299 * r + 587 * g + 114 * b) / 1000;
        return (argb & 0xff000000) | (grey << 16) | (grey << 8) | grey;
    }
}
