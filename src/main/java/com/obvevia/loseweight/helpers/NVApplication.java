package com.obvevia.loseweight.helpers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obvevia.loseweight.ads.InterstitialAd;

/**
 * The application class: it holds the application context for AppManager and the screens, loads
 * the stored settings before any screen reads them, and shows an ad for each SHOW_AD broadcast.
 */
public class NVApplication extends Application {
    /**
     * The local broadcast that screens send when an interstitial may be shown.
     */
    public static final String SHOW_AD = "com.obvevia.loseweight.SHOW_AD";

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppManager.getInstance().load();

        // A purchase removes the ads, so nothing is shown once any item is bought.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!AppManager.getInstance().isAnyItemPurchased) {
                    InterstitialAd.show(context);
                }
            }
        }, new IntentFilter(SHOW_AD));
    }
}
