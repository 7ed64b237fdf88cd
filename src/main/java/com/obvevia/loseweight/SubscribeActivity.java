/*
 * Full-screen entry screen that lets the user buy the full version or continue free, and routes to
 * MainActivity in a fresh task. Once the BillingManager is set up it requests the item, whose
 * price goes into the Pro button text, and the purchase history; any history entry, a new purchase
 * or a restore sets AppManager's purchased flag and opens MainActivity. The free button skips
 * billing and opens MainActivity directly, and onDestroy releases the billing client if it was
 * made.
 */
package com.obvevia.loseweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvevia.loseweight.helpers.AppManager;

import java.util.List;
import java.util.Locale;

public class SubscribeActivity extends AppCompatActivity {
    private BillingManager billingManager;
    private TextView btnPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_subscribe);

        btnPro = findViewById(R.id.btnPro);

        billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {
            @Override
            public void onBillingClientSetupFinished() {
                billingManager.checkItems();
                // Both requests start only after setup, and their answers come back through
                // onItemsAvailable and onPurchaseHistory.
                billingManager.queryPurchaseHistoryAsync();
            }

            @Override
            public void onPurchaseHistory(List<Purchase> purchaseHistory) {
                // Any entry at all, for any product, counts as purchased; a null or empty history
                // sets the flag back to false.
                AppManager.getInstance().isAnyItemPurchased = (purchaseHistory != null && !purchaseHistory.isEmpty());
                if (AppManager.getInstance().isAnyItemPurchased) {
                    billingManager.destroy();

                    Intent intent = new Intent(SubscribeActivity.this, MainActivity.class);
                    // Clearing the task removes this screen from the back stack, so back in
                    // MainActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onSubscriptionsAvailable(List<Purchase> purchaseHistory) {
            }

            @Override
            public void onItemsAvailable(List<SkuDetails> skuDetailsList) {
                // With no items the Pro button keeps its layout text; otherwise the first item's
                // price and currency fill the buy_full_version placeholder.
                if (!skuDetailsList.isEmpty()) {
                    SkuDetails info = skuDetailsList.get(0);
                    btnPro.setText(String.format(Locale.US, getString(R.string.buy_full_version), info.getPrice() + " " + info.getPriceCurrencyCode()));
                }
            }

            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                billingManager.destroy();

                AppManager.getInstance().isAnyItemPurchased = true;
                Intent intent = new Intent(SubscribeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onPurchaseRestored() {
                billingManager.destroy();

                AppManager.getInstance().isAnyItemPurchased = true;
                Intent intent = new Intent(SubscribeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Releases billing before leaving, since this path does not wait for any billing answer.
     */
    public void btnFree_Click(View view) {
        billingManager.destroy();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void btnPro_Click(View view) {
        // Same product id as the remove-ads purchase in SettingsActivity.
        billingManager.purchaseItem("com.obvevia.loseweight.noads");
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that runs before onCreate has built the manager.
        if (billingManager != null) billingManager.destroy();
        super.onDestroy();
    }
}
