/*
 * Walks the purchase paths, with BillingClient's static addProduct, markOwned and reset deciding
 * what the store reports, and the AppManager singleton as the place where a purchase ends up.
 * Tests launch the join screen, the paywall and the settings, click through them, and advance the
 * main looper with idle so billing answers can arrive. They then check the next started activity,
 * view visibilities and isAnyItemPurchased, often reloading the manager to show the flag was
 * written to storage. The last tests broadcast SHOW_AD and call BillingManager.onPurchasesUpdated
 * directly, to check how store answers map to listener callbacks.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.idle;
import static com.obvevia.loseweight.Screens.launch;
import static com.obvevia.loseweight.Screens.nextStarted;
import static com.obvevia.loseweight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvevia.loseweight.ads.InterstitialAd;
import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.NVApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Joining the program, the paywall, removing the ads in the settings, and the ads themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final AppManager manager = AppManager.getInstance();

    @After
    public void forgetTheStore() {
        // The store setup lives in BillingClient's static state, so it is reset after every test;
        // otherwise products and owned items from one test would reach the next.
        BillingClient.reset();
    }

    @Test
    public void joiningLeadsToThePaywallAndFreeToTheHub() {
        JoinProgramActivity join = launch(JoinProgramActivity.class);
        join.findViewById(R.id.btnJoin).performClick();
        assertEquals(SubscribeActivity.class.getName(), nextStarted(join));

        SubscribeActivity paywall = launch(SubscribeActivity.class);
        // With no product added, no price is known and the label has no price in it.
        assertEquals("Buy the full version", text(paywall, R.id.btnPro));
        paywall.findViewById(R.id.btnFree).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(paywall));
        assertFalse(manager.isAnyItemPurchased);
    }

    @Test
    public void anUnpaidPurchaseLeavesThePaywallAsItWas() {
        BillingClient.addProduct(new SkuDetails(BillingManager.IN_APP_PRO, "2.99", "USD"));
        SubscribeActivity paywall = launch(SubscribeActivity.class);
        // Once the product is known, its price and currency are appended to the same label.
        assertEquals("Buy the full version for 2.99 USD", text(paywall, R.id.btnPro));

        paywall.findViewById(R.id.btnPro).performClick();
        // Without markOwned the purchase never completes, so even after the looper runs, the
        // paywall starts nothing and the flag stays false.
        idle(0);

        assertNull(nextStarted(paywall));
        assertFalse(manager.isAnyItemPurchased);
    }

    @Test
    public void anOwnedItemPassesThePaywallThroughHistoryAndStays() {
        BillingClient.markOwned(BillingManager.IN_APP_PRO);
        SubscribeActivity paywall = launch(SubscribeActivity.class);

        // No click happens here: owning the item is enough for the paywall to set the flag while
        // it launches, from the purchase history.
        assertTrue(manager.isAnyItemPurchased);
        Intent hub = shadowOf(paywall).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK starts the hub in a cleared task, so Back from the hub cannot
        // return to the paywall.
        assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Both flags are cleared so the hub neither redirects to the wizard nor opens the prompt;
        // its launch is what saves the state.
        manager.isFirstLaunch = false;
        manager.needShowReminder = false;
        launch(MainActivity.class);
        // Clearing the flag before load makes the check depend on what was stored, not on what is
        // left in memory.
        manager.isAnyItemPurchased = false;
        manager.load();
        assertTrue(manager.isAnyItemPurchased);
    }

    @Test
    public void aPurchaseInTheSettingsHidesTheRemoveAdsBlock() {
        SettingsActivity settings = launch(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.groupRemoveAds).getVisibility());
        // This click comes before anything is owned, so the block has to stay visible afterwards.
        settings.findViewById(R.id.txtRemoveAds).performClick();
        idle(0);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.groupRemoveAds).getVisibility());

        BillingClient.markOwned(BillingManager.IN_APP_PRO);
        settings.findViewById(R.id.txtRemoveAds).performClick();
        // The clock is moved 100 ms rather than 0, so that answers posted with a delay of up to
        // that also run before the checks.
        idle(100);

        assertEquals(View.GONE, settings.findViewById(R.id.groupRemoveAds).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.txtRemoveAds).getVisibility());
        manager.isAnyItemPurchased = false;
        manager.load();
        assertTrue(manager.isAnyItemPurchased);
        // A settings screen launched after the reload reads the flag and hides the block from the
        // start.
        assertEquals(View.GONE, launch(SettingsActivity.class).findViewById(R.id.groupRemoveAds).getVisibility());
    }

    @Test
    public void settingsItemsOpenTheirScreensAndTheStore() {
        SettingsActivity settings = launch(SettingsActivity.class);
        View root = settings.getWindow().getDecorView();
        // Each row's intent is consumed by nextStarted before the next row is clicked, so every
        // check sees only its own row's screen.
        root.findViewWithTag("0").performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(settings));
        root.findViewWithTag("1").performClick();
        assertEquals(ReminderActivity.class.getName(), nextStarted(settings));
        root.findViewWithTag("2").performClick();
        // The store intent has a URI and no component, so nextStarted, which reads the component's
        // class name, cannot be used; its data string is compared instead.
        assertEquals("market://details?id=com.obvevia.loseweight",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * The support library's LocalBroadcastManager outlives each test's application here, so the
     * receivers of earlier tests hear the broadcast too: the count rises, by one or more.
     */
    @Test
    public void showAdShowsAnAdOnlyWhileNothingIsBought() {
        // The count is static and keeps what earlier tests added, so it is compared with a
        // baseline taken here rather than with fixed numbers.
        int shown = InterstitialAd.getShownCount();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());

        broadcasts.sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idle(0);
        assertTrue(InterstitialAd.getShownCount() > shown);

        shown = InterstitialAd.getShownCount();
        // Once the flag is set, no receiver may show an ad, so the count must not move at all,
        // even with earlier tests' receivers still registered.
        manager.isAnyItemPurchased = true;
        broadcasts.sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idle(0);
        assertEquals(shown, InterstitialAd.getShownCount());
    }

    @Test
    public void billingAnswersBecomeTheRightCallback() {
        List<String> heard = new ArrayList<>();
        Purchase purchase = new Purchase(BillingManager.IN_APP_PRO);
        // The listener appends to heard in call order, so the final list checks both which answers
        // produce a callback and that the rest produce none.
        BillingManager billing = new BillingManager(launch(SubscribeActivity.class), new BillingManager.BillingManagerListener() {
            public void onBillingClientSetupFinished() {}
            public void onPurchaseRestored() { heard.add("restored"); }
            public void onSubscriptionsAvailable(List<Purchase> subscriptions) {}
            public void onItemsAvailable(List<SkuDetails> subscriptions) {}
            public void onPurchaseSucceed(Purchase bought) { assertSame(purchase, bought); heard.add("bought"); }
            public void onPurchaseHistory(List<Purchase> purchases) {}
        });

        // Traced: OK with one purchase gives bought, with that same object; OK with an empty list
        // and OK with null give nothing; ITEM_ALREADY_OWNED gives restored; USER_CANCELED gives
        // nothing.
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.emptyList());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, null);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);

        assertEquals(List.of("bought", "restored"), heard);
    }
}
