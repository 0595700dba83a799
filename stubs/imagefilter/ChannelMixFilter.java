// Stand-in for the image-filter library's channel mixer.
package imagefilter;

/**
 * Mixes and tints the colour channels of one pixel; alpha is kept.
 *
 * <p>Cross mixes (0..255, 0 = no mixing): setRedGreen, setGreenBlue, setBlueRed. A mix m
 * moves each channel of its pair toward the other by m/510 of their difference, so 255 makes the
 * pair meet at their average.
 *
 * <p>Tints (0..255, 0 = none): setRedTint, setGreenTint, setBlueTint. After mixing, a tint t pulls its
 * channel toward 255: c' = c + (255 - c) * t / 255. Results are clamped to 0..255.
 */
public class ChannelMixFilter {
    private int redGreenMix;
    private int greenBlueMix;
    private int blueRedMix;
    private int redTint;
    private int greenTint;
    private int blueTint;

    public void setRedGreen(int amount) {
        redGreenMix = clamp(amount);
    }

    public void setGreenBlue(int amount) {
        greenBlueMix = clamp(amount);
    }

    public void setBlueRed(int amount) {
        blueRedMix = clamp(amount);
    }

    public void setRedTint(int amount) {
        redTint = clamp(amount);
    }

    public void setGreenTint(int amount) {
        greenTint = clamp(amount);
    }

    public void setBlueTint(int amount) {
        blueTint = clamp(amount);
    }

    /** Returns the mixed and tinted pixel; x and y are not used. */
    public int filterRGB(int x, int y, int argb) {
        int alpha = argb & 0xff000000;
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int bl = argb & 0xff;

        int r1 = r + ((g - r) * redGreenMix + (bl - r) * blueRedMix) / 510;
        int g1 = g + ((r - g) * redGreenMix + (bl - g) * greenBlueMix) / 510;
        int b1 = bl + ((g - bl) * greenBlueMix + (r - bl) * blueRedMix) / 510;

        r1 = clamp(tint(r1, redTint));
        g1 = clamp(tint(g1, greenTint));
        b1 = clamp(tint(b1, blueTint));
        return alpha | (r1 << 16) | (g1 << 8) | b1;
    }

    private static int tint(int value, int amount) {
        return value + (255 - value) * amount / 255;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
