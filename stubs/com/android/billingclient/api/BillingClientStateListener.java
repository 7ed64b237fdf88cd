/* Stand-in for the billing library's 1.x listener of the same name (see BillingClient). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
