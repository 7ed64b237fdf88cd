/*
 * Wraps the Play Billing client for one in-app product and passes results to a
 * BillingManagerListener supplied by the caller. The constructor builds the client, registers this
 * object for purchase updates and connects at once. Purchase and query calls go through
 * executeServiceRequest: it runs them at once while connected, and otherwise reconnects first and
 * runs them only if that setup succeeds. The mIsServiceConnected flag these paths share is set on
 * successful setup and cleared on disconnect, and destroy ends the connection.
 */
package com.obvevia.loseweight;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public  class BillingManager implements PurchasesUpdatedListener  {

    private static final String   TAG = "BillingManager";
    /**
     * The single product id that checkItems queries; purchaseItem takes whatever id its caller
     * passes.
     */
    public static final String IN_APP_PRO =  "com.obvevia.loseweight.noads";

    /**
     * True only between a successful setup and the next disconnect; it decides whether
     * executeServiceRequest runs a request directly.
     */
    private boolean   mIsServiceConnected;
    private BillingClient mBillingClient;
    private final Activity mActivity;
    private final BillingManagerListener billingManagerListener;

    public BillingManager(Activity mActivity, BillingManagerListener billingManagerListener) {
        this.mActivity =  mActivity;
        this.billingManagerListener = billingManagerListener;

        mBillingClient =  BillingClient.newBuilder(mActivity).setListener(this).build();

        // Through this method reference the listener hears about setup only when the response code
        // is OK; a failed setup produces no callback.
        startServiceConnection(billingManagerListener::onBillingClientSetupFinished);
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any non-OK code leaves the flag unchanged and never runs executeOnSuccess, so a
                // request waiting on this reconnect is dropped.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected =  true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected =  false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() response: " + responseCode);
        // Only the first purchase in the list reaches the listener. An OK result with a null or
        // empty list, and every code other than ITEM_ALREADY_OWNED, is only logged.
        if (responseCode ==  BillingClient.BillingResponse.OK && purchases != null) {
            if ( !purchases.isEmpty() && billingManagerListener != null) {
                Log.d(TAG, "onPurchasesUpdated() response: " + purchases.toString());
                billingManagerListener. onPurchaseSucceed(purchases.get(0));
                return;
            }
        }
        else if ( responseCode ==  BillingClient.BillingResponse.ITEM_ALREADY_OWNED  ) {
            billingManagerListener. onPurchaseRestored();
            return;
        }

    }

    public void destroy() {
        // The client is ended and nulled only when it reports ready; otherwise the reference is
        // kept as it is.
        if (this.mBillingClient != null && this.mBillingClient.isReady()) {
            this.mBillingClient.endConnection();
            this.mBillingClient =  null;
        }
    }

    public void checkItems() {

        final List<String> skuList = new ArrayList<> ();	  skuList.add(IN_APP_PRO);

        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // Calls the client directly rather than through executeServiceRequest, and the listener
        // hears only an OK result with a non-null list.
        mBillingClient.querySkuDetailsAsync(params.build(),
                (responseCode, skuDetailsList) -> {
                    Log.d(TAG, "skuDetailsList = "+skuDetailsList);
                    // Process the result
                    if (responseCode == BillingClient.BillingResponse.OK &&  skuDetailsList != null) {
                        if (  billingManagerListener != null) {
                            billingManagerListener.onItemsAvailable(skuDetailsList);
                        }
                    }
                });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public void purchaseItem(String item) {
        executeServiceRequest(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(item)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            mBillingClient.launchBillingFlow(mActivity, flowParams);
        });
    }

    public void queryPurchases() {
        executeServiceRequest(() -> {
            // Reads the client's cached in-app purchases synchronously and hands the list on as
            // returned.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            billingManagerListener.onSubscriptionsAvailable(purchasesResult.getPurchasesList());
        });
    }

    public void queryPurchaseHistoryAsync() {

        // The response code is not examined; whatever list arrives is forwarded to the listener.
        executeServiceRequest(() -> mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                (responseCode, purchasesList) -> {
                    billingManagerListener.onPurchaseHistory(purchasesList);

                }));
    }

    /**
     * The callbacks through which every billing outcome of this class reaches its owner.
     */
    public interface BillingManagerListener {
        void onBillingClientSetupFinished();
        void onPurchaseRestored();
        void onSubscriptionsAvailable(List<Purchase> subscriptions);
        void onItemsAvailable(List<SkuDetails> skuDetailsList);
        void onPurchaseSucceed(Purchase purchase);
        void onPurchaseHistory(List<Purchase> purchases);
    }

}
