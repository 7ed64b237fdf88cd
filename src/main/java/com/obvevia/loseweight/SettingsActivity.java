/*
 * Settings screen that offers a one-time ad-removal purchase and links to registration, reminders
 * and the store. When AppManager already records a purchase, the remove-ads group is hidden and no
 * BillingManager is created; otherwise the BillingManager's setup callback asks for the item, its
 * price fills the button text, and a purchase or restore marks the app as purchased, saves that
 * and hides the group. A SHOW_AD local broadcast goes out both when the screen opens and when it
 * is left with back.
 */
package com.obvevia.loseweight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.NVApplication;

import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
    private BillingManager billingManager;
    private TextView txtRemoveAds;
    private Group groupRemoveAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        groupRemoveAds = findViewById(R.id.groupRemoveAds);
        txtRemoveAds = findViewById(R.id.txtRemoveAds);
        // billingManager stays null on this path, so the listener callbacks below only run when
        // the group is shown.
        if (AppManager.getInstance().isAnyItemPurchased) {
            groupRemoveAds.setVisibility(View.GONE);
        } else {
            initBillingManager();
            groupRemoveAds.setVisibility(View.VISIBLE);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    public void onBackPressed() {
        // Sent before super.onBackPressed() so the broadcast leaves before the activity finishes;
        // btnBack_Click goes through here too.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    public void btnBack_Click(View view) {
        onBackPressed();
    }

    /**
     * Each item view's tag must be a numeric string from 0 to 3; other numbers are ignored, and a
     * missing or non-numeric tag makes parseInt throw.
     */
    public void btnItem_Click(View view) {
        switch (Integer.parseInt((String) view.getTag())) {
            case 0:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, ReminderActivity.class));
                break;
            case 2:
                // Opens this app's own page in the store app through a market URI.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("market://details?id=com.obvevia.loseweight"));
                startActivity(intent1);
                break;
            case 3:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                // Opens a store search for the publisher's apps.
                intent2.setData(Uri.parse("market://search?q=pub:Example Studio"));
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    public void btnRemoveAds_Click(View view) {
        // Same product id that SubscribeActivity buys, so a purchase in either screen covers both.
        billingManager.purchaseItem("com.obvevia.loseweight.noads");
    }

    private void initBillingManager() {
        billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Asking for items only after setup finishes keeps queries off a client that is
                // not ready; the price arrives in onItemsAvailable.
                billingManager.checkItems();
            }

            @Override
            public void onPurchaseHistory(List<Purchase> purchaseHistory) {
            }

            @Override
            public void onSubscriptionsAvailable(List<Purchase> purchaseHistory) {
            }

            @Override
            public void onItemsAvailable(List<SkuDetails> skuDetailsList) {
                // An empty list leaves the label unchanged; otherwise the first item's price and
                // currency, such as 4.99 USD, fill the placeholder in the remove_ads string.
                if (!skuDetailsList.isEmpty()) {
                    SkuDetails info = skuDetailsList.get(0);
                    txtRemoveAds.setText(String.format(Locale.US, getString(R.string.remove_ads), info.getPrice() + " " + info.getPriceCurrencyCode()));
                }
            }

            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                // The client is released first since no further billing calls are needed once the
                // item is owned.
                billingManager.destroy();

                AppManager.getInstance().isAnyItemPurchased = true;
                groupRemoveAds.setVisibility(View.GONE);
                // save() persists the flag, so later visits take the hidden-group path in
                // onCreate.
                AppManager.getInstance().save();
            }

            @Override
            public void onPurchaseRestored() {
                billingManager.destroy();

                AppManager.getInstance().isAnyItemPurchased = true;
                groupRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().save();
            }
        });
    }
}
