/*
 * Stand-in for the billing library's 1.x BillingClient, which no registry serves at that
 * version. It holds only what the app calls. It connects at once and answers on the main thread.
 * It knows no product and nothing owned until a test calls addProduct or markOwned: so a purchase
 * answers unpaid (USER_CANCELED), and purchases and history are empty.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the store know a product and its price. */
    public static void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** For tests only: marks an item owned, as a purchase made elsewhere would. */
    public static void markOwned(String sku) {
        owned.put(sku, new Purchase(sku));
    }

    /** For tests only: forgets every product and purchase. */
    public static void reset() {
        products.clear();
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (products.containsKey(sku)) found.add(products.get(sku));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = owned.get(params.getSku());
        int response = purchase != null ? BillingResponse.OK : BillingResponse.USER_CANCELED;
        List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;
        handler.post(() -> listener.onPurchasesUpdated(response, purchases));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<Purchase> history = new ArrayList<>(owned.values());
        handler.post(() -> responseListener.onPurchaseHistoryResponse(BillingResponse.OK, history));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
