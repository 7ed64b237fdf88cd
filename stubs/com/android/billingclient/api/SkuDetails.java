/* Stand-in for the billing library's 1.x class of the same name (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
