/*
 * Static image filters, each taking a bitmap and returning a new ARGB_8888 bitmap. They follow two
 * patterns. The per-pixel filters (the three tints and grayscale) copy the source into a mutable
 * bitmap and write each output pixel from filterRGB applied to the matching source pixel. The
 * array filters (edge, sharpen, glow, blur) read the pixels with PixelUtils.getPixels, run a
 * whole-image filter(pixels, width, height), and wrap the resulting array at the source width and
 * height.
 */
package com.bralazo.visionboard;

import android.graphics.Bitmap;

import imagefilter.BlurFilter;
import imagefilter.ChannelMixFilter;
import imagefilter.EdgeFilter;
import imagefilter.GlowFilter;
import imagefilter.GrayscaleFilter;
import imagefilter.util.PixelUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageFilters {
    /**
     * Only the blue tint is set, to 127; the red and green tints and the three cross-channel mix
     * settings are all 0.
     */
    public static Bitmap blueTint(Bitmap image) throws FileNotFoundException, IOException {
        // The copy must be mutable so that setPixel is allowed. Reads still come from image, so
        // each output pixel depends only on the unchanged source.
        Bitmap processedBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter colorTintFilter = new ChannelMixFilter();
        colorTintFilter.setRedTint(0);
        colorTintFilter.setGreenTint(0);
        colorTintFilter.setBlueTint(127);
        colorTintFilter.setRedGreen(0);
        colorTintFilter.setBlueRed(0);
        colorTintFilter.setGreenBlue(0);
        // Each pixel costs one getPixel and one setPixel call, so a 540x960 image makes 518,400 of
        // each.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                processedBitmap.setPixel(x, y, colorTintFilter.filterRGB(x, y, image.getPixel(x, y)));
            }
        }
        return processedBitmap;
    }

    /**
     * Same steps as blueTint, with the tint set on the green channel only.
     */
    public static Bitmap greenTint(Bitmap image) throws FileNotFoundException, IOException {
        Bitmap processedBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter colorTintFilter = new ChannelMixFilter();
        colorTintFilter.setRedTint(0);
        colorTintFilter.setGreenTint(127);
        colorTintFilter.setBlueTint(0);
        colorTintFilter.setRedGreen(0);
        colorTintFilter.setBlueRed(0);
        colorTintFilter.setGreenBlue(0);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                processedBitmap.setPixel(x, y, colorTintFilter.filterRGB(x, y, image.getPixel(x, y)));
            }
        }
        return processedBitmap;
    }

    /**
     * Same steps as blueTint, with the tint set on the red channel only.
     */
    public static Bitmap redTint(Bitmap image) throws FileNotFoundException, IOException {
        Bitmap processedBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter colorTintFilter = new ChannelMixFilter();
        colorTintFilter.setRedTint(127);
        colorTintFilter.setGreenTint(0);
        colorTintFilter.setBlueTint(0);
        colorTintFilter.setRedGreen(0);
        colorTintFilter.setBlueRed(0);
        colorTintFilter.setGreenBlue(0);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                processedBitmap.setPixel(x, y, colorTintFilter.filterRGB(x, y, image.getPixel(x, y)));
            }
        }
        return processedBitmap;
    }

    /**
     * Runs Sobel kernels in both directions, and the result is wrapped as a new bitmap of the
     * source's size.
     */
    public static Bitmap edge(Bitmap src) throws FileNotFoundException, IOException {
        EdgeFilter convolutionFilter = new EdgeFilter();
        convolutionFilter.setVerticalKernel(EdgeFilter.SOBEL_V);
        convolutionFilter.setHorizontalKernel(EdgeFilter.SOBEL_H);
        // createBitmap needs the filter to return at least width*height ints, since it reads them
        // as rows of src.getWidth() pixels.
        return Bitmap.createBitmap(convolutionFilter.filter(PixelUtils.getPixels(src), src.getWidth(), src.getHeight()), src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Unsharp mask: each colour channel moves away from its blurred value by as much as it differs
     * from it, clamped to 0..255. Alpha is kept.
     */
    public static Bitmap sharpen(Bitmap src) throws FileNotFoundException, IOException {
        BlurFilter blurFilter = new BlurFilter();
        int[] srcPixels = PixelUtils.getPixels(src);
        int[] blurred = blurFilter.filter(srcPixels, src.getWidth(), src.getHeight());
        for (int p = 0; p < srcPixels.length; p++) {
            // The result starts from the source alpha byte, so alpha is never clamped or blended.
            int sharpened = srcPixels[p] & 0xff000000;
            // Shifts 0, 8 and 16 cover the blue, green and red bytes of an ARGB int.
            for (int shift = 0; shift < 24; shift += 8) {
                // Example: source 200 and blurred 150 give 250; source 220 and blurred 150 give
                // 290, which is clamped to 255; source 40 and blurred 100 give -20, which is
                // clamped to 0.
                int value = 2 * ((srcPixels[p] >> shift) & 0xff) - ((blurred[p] >> shift) & 0xff);
                sharpened |= Math.max(0, Math.min(255, value)) << shift;
            }
            // Step p reads srcPixels[p] before it writes it and touches no other index, so
            // overwriting in place does not change later steps.
            srcPixels[p] = sharpened;
        }
        return Bitmap.createBitmap(srcPixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * GlowFilter is configured only by this amount, and the output is wrapped at the image's size.
     */
    public static Bitmap glow(Bitmap image) throws FileNotFoundException, IOException {
        GlowFilter glowFilter = new GlowFilter();
        glowFilter.setAmount(0.15f);
        return Bitmap.createBitmap(glowFilter.filter(PixelUtils.getPixels(image), image.getWidth(), image.getHeight()), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Same per-pixel pattern as the tints, with a GrayscaleFilter that has no settings.
     */
    public static Bitmap grayscale(Bitmap bitmap) throws FileNotFoundException, IOException {
        Bitmap processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        GrayscaleFilter grayscaleFilter = new GrayscaleFilter();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                processedBitmap.setPixel(x, y, grayscaleFilter.filterRGB(x, y, bitmap.getPixel(x, y)));
            }
        }
        return processedBitmap;
    }

    public static Bitmap blur(Bitmap src) throws FileNotFoundException, IOException {
        BlurFilter blurFilter = new BlurFilter();
        int[] srcPixels = PixelUtils.getPixels(src);
        // Each of the five passes blurs the previous pass's output, so the effect compounds rather
        // than being applied once.
        for (int i = 0; i < 5; i++) {
            srcPixels = blurFilter.filter(srcPixels, src.getWidth(), src.getHeight());
        }
        return Bitmap.createBitmap(srcPixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
