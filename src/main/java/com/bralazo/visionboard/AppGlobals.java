/*
 * Static state shared across the app, plus helpers that load asset bitmaps and set up interstitial
 * and banner ads.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

public class AppGlobals {
    /**
     * Must be set before any sticker is dragged: TransformTouchListener sends it message 0 on
     * every move without a null check.
     */
    public static Handler uiHandler;
    public static boolean busy;
    /**
     * Written by the colour picker's button with the confirmed colour.
     */
    public static int savedColor = Color.WHITE;
    public static Bitmap sourceBitmap;
    public static String photoLabel = "PHOTO";
    public static Bitmap resultBitmap;

    public static String facebookAdId = "YOUR_FACEBOOK_PLACEMENT_ID";

    public static String bannerAdId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";


    private static InterstitialAd interstitialAd;

    /**
     * Returns null when the asset cannot be opened or decoded; the stream closes either way.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();

        try (InputStream istr = assetManager.open(fileName)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Each call replaces the one stored interstitial and starts loading it, so the returned ad may
     * still be loading.
     */
    public static InterstitialAd createInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();
        return interstitialAd;
    }

    private static void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Each call appends another banner to the strip, whose context supplies both the view and the
     * ad unit id.
     */
    public static void addBannerAd(LinearLayout strip) {
        AdView adview = new AdView(strip.getContext());
        adview.setAdUnitId(strip.getContext().getString(R.string.banner_ad_unit_id));
        adview.setAdSize(AdSize.BANNER);
        adview.loadAd(new AdRequest.Builder().build());
        strip.addView(adview);
    }
}
