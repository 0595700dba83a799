// Stand-in for the ads library's InterstitialAd: loads nothing and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Does nothing: no ad is fetched. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing visible. */
    public void show() {
    }
}
