/* Stand-in for the billing library's 1.x class of the same name (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    /**
     * Takes only the SKU, whereas the library's constructor parses purchase JSON and a signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
