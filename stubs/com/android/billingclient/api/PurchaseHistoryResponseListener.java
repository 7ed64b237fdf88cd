/* Stand-in for the billing library's 1.x listener of the same name (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
