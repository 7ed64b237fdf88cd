/*
 * Stand-in for an ad service's interstitial: the code names no ad library, and ad services are
 * not rebuilt here. show() counts and logs each interstitial that a real network would display.
 */
package com.obvevia.loseweight.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static int shownCount;

    public static void show(Context context) {
        shownCount++;
        Log.i("InterstitialAd", "interstitial shown");
    }

    public static int getShownCount() {
        return shownCount;
    }
}
