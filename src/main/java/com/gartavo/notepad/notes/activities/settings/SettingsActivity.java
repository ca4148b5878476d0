/*
 * Hosts the settings screen and drives Google Play Billing for the yearly Pro subscription.
 * onCreate opens a BillingClient connection and places SettingsFragment in the content view. Once
 * setup succeeds, the activity fetches the subscription's product details asynchronously, pushing
 * the price into the fragment's remove-ads summary, and synchronously reads owned subscriptions to
 * sync the Pro flags in AppPreferences. A purchase starts through startProPurchase, either from
 * the fragment's remove-ads click or one second after launch when the intent carries upgrade_pro,
 * and only while the client is ready. Completed purchases come back through onPurchasesUpdated,
 * which records the subscription and acknowledges it.
 */
package com.gartavo.notepad.notes.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.gartavo.notepad.notes.utils.AppUtils;
import com.gartavo.notepad.notes.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Product details for the subscription ids; null until a details query succeeds, and reset to
     * null each time billing setup finishes, which makes startProPurchase query again instead of
     * reusing an old list.
     */
    private List<SkuDetails> skuDetails;
    /**
     * Assigned in onCreate when the fragment is added; the details callback reads it to show the
     * price, so it depends on that callback running after onCreate has returned.
     */
    private SettingsFragment settingsFragment;
    /**
     * Built in startBillingConnection and ended in onDestroy; every purchase call goes through it,
     * and startProPurchase refuses to act until it reports ready.
     */
    private BillingClient billingClient;

    // this id should match with product id
    ArrayList<String> subscriptionIds = new ArrayList<String>() {{
        // Sent as the SKU list of both details queries; the same literal is compared in
        // launchPurchaseFlow and in the purchase loops, so a renamed product must be changed in
        // all of those places.
        add("notepad_pro_version_yearly");
    }};

    /**
     * Shared callback for acknowledgePurchase; it logs the same message whatever result code
     * arrives.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener =
            billingResult -> Logger.logError("Purchase acknowledged");

    /**
     * Opens the Play purchase screen for every loaded detail whose SKU is the yearly product,
     * while details for other SKUs are only logged. It needs skuDetails to be non-null, so callers
     * reach it only after a successful details query.
     */
    private void launchPurchaseFlow() {
        for (SkuDetails details : skuDetails) {
            Logger.logError("SKU detail is " + details.getSku());
            if (details.getSku().equals("notepad_pro_version_yearly")) {

                com.android.billingclient.api.BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        }
    }

    /**
     * Chooses between thanking the user and opening the purchase screen, using a synchronous query
     * of owned subscriptions. Owning no subscription at all launches the purchase flow. A yearly
     * entry in state 1 sets the yearly flag and shows a toast, while a yearly entry in any other
     * state clears the flag and launches the flow. Entries for other SKUs change nothing.
     */
    private void checkExistingPurchases() {
        // An empty details list means there is no product to sell, so nothing is checked or
        // launched.
        if (skuDetails.isEmpty()) return;

        Purchase.PurchasesResult queryResult;
        queryResult = billingClient.queryPurchases("subs");

        if (queryResult == null) return;

        List<Purchase> queryPurchases = queryResult.getPurchasesList();
        if (queryPurchases == null || queryPurchases.isEmpty()) {
            launchPurchaseFlow();
            return;
        }

        //The status of a purchase is one of PURCHASED(1), PENDING(2), or UNSPECIFIED_STATE(0)
        for (Purchase purchase : queryResult.getPurchasesList()) {
            Logger.logError("The purchases" + purchase.toString());
            // compareTo returning 0 is plain string equality with the yearly product id.
            if (purchase.getSku().compareTo("notepad_pro_version_yearly") == 0) {
                if (purchase.getPurchaseState() == 1) {
                    Logger.logError("Pro is purchased");
                    AppPreferences.setYearlySubscription();
                    AppUtils.showShortToast("Thank you for using Pro version!");
                } else {
                    Logger.logError(" Pro is not purchased or active, state is->" + purchase.getPurchaseState());
                    AppPreferences.clearYearlySubscription();
                    launchPurchaseFlow();
                }
            }
        }
    }

    /**
     * Builds the client with pending purchases enabled and purchase updates routed to
     * onPurchasesUpdated, then connects; all product and purchase queries wait for
     * onBillingSetupFinished.
     */
    private void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this::onPurchasesUpdated)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            // Stores the list only when the response code is 0 (OK) and the list is non-null, then
            // appends each product's price plus the R.string.yearly text to the fragment's
            // summary. For example, a price of "$4.99" appends " $4.99 " followed by that text,
            // once per product in the list.
            private void handleSkuDetails(BillingResult billingResult,
                                          List skuList) {
                if (billingResult.getResponseCode() ==
                        0 && skuList != null) {
                    skuDetails = skuList;
                    Logger.logInfo(
                            "Query products - SkuDetailsResponseListener - >" + skuList.size() + " item for sale");

                    for (SkuDetails details : skuDetails) {
                        Logger.logInfo("SKU detail is " + details.getSku());
                        settingsFragment.updateRemoveAdsSummary(details.getPrice() + " " + getString(R.string.yearly));
                        if (details.getSku().equals(
                                "notepad_pro_version_yearly")) {
                        }
                    }
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.logInfo("Setup finished. Response code: " + billingResult.getResponseCode());
                // Runs only on a successful connection; the details query answers later on its
                // callback while queryPurchases answers at once, so the Pro flags below are synced
                // here without waiting for product details.
                if (billingResult.getResponseCode() == 0) {
                    //reset
                    skuDetails = null;

                    SkuDetailsParams.Builder queryProductDetailsParams = SkuDetailsParams.newBuilder();

                    queryProductDetailsParams.setSkusList(subscriptionIds).setType("subs");

                    billingClient.querySkuDetailsAsync(queryProductDetailsParams.build(), (billingResult2, skuDetailsList) -> handleSkuDetails(billingResult2, skuDetailsList));

                    Purchase.PurchasesResult purchases;
                    purchases = billingClient.queryPurchases("subs");

                    //this should not happen
                    if (purchases == null) return;

                    List<Purchase> queryPurchases = purchases.getPurchasesList();

                    if (queryPurchases != null) {
                        //The status of a purchase is one of PURCHASED(1), PENDING(2), or UNSPECIFIED_STATE(0)
                        for (Purchase purchase : queryPurchases) {
                            Logger.logError("The purchases" + purchase.toString());
                            if (purchase.getSku()
                                    .compareTo("notepad_pro_version_yearly") == 0) {
                                // A pending (2) or unspecified (0) yearly entry counts as not
                                // owned and clears only the yearly flag.
                                if (purchase.getPurchaseState() == 1) {
                                    Logger.logError("Pro is purchased");
                                    AppPreferences.setYearlySubscription();
                                } else {
                                    Logger.logError(" Pro is not purchased from android , state is->" + purchase.getPurchaseState());
                                    AppPreferences.clearYearlySubscription();
                                }
                            }
                        }
                        // An empty list means nothing is owned, so both the lifetime Pro flag and
                        // the yearly flag are cleared; a non-empty list with no yearly entry
                        // leaves the stored flags as they were.
                        if (queryPurchases.size() == 0) {
                            Logger.logInfo(" No purchases found");
                            AppPreferences.clearPro();
                            AppPreferences.clearYearlySubscription();
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Callback for the details query made by startProPurchase; on success it stores the list
     * through an unchecked cast and continues straight to the ownership check, so the purchase
     * screen can open without a second tap.
     */
    private void onSubscriptionsQueried(BillingResult billingResult, List<?> skuDetailsList) {

        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            //add skuDetails
            skuDetails = (List<SkuDetails>) skuDetailsList;
            checkExistingPurchases();
        }
    }

    /**
     * Receives the outcome of the purchase screen; with response code 0 each purchase goes to
     * handlePurchase, while any other code, including a user cancellation, leaves preferences
     * untouched.
     */
    private void onPurchasesUpdated(BillingResult billingResult,
                                    List purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Object purchase : purchases) {
                handlePurchase((Purchase) purchase);
            }
        } else {
            billingResult.getResponseCode();
        }
    }

    @Override
    protected void onActivityResult (final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        Logger.logError("onActivityResult ->  " + requestCode + " , " + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.settings);

        startBillingConnection();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean launchUpgradePro = bundle.getBoolean("upgrade_pro");
            Logger.logError(String.valueOf(launchUpgradePro));
            // startProPurchase does nothing if the client is not ready when the delay ends, so a
            // slow connection means no purchase screen opens automatically.
            if (launchUpgradePro) {
                // wait for settings fragment to open , billing to connect then open pro layout
                new Handler().postDelayed(this::startProPurchase, 1000);
            }
        }

        // commitAllowingStateLoss lets the transaction commit even after state has been saved; the
        // fragment is registered under the tag settings-fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, settingsFragment = new SettingsFragment(), "settings-fragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before the client was built; endConnection
        // releases the connection to the Play billing service.
        if (billingClient != null) {
            Logger.logInfo("ending billing connection..");
            billingClient.endConnection();
        }
    }

    /**
     * Handles navigation into a nested PreferenceScreen by committing a transaction with an open
     * transition, recorded on the back stack under the screen's key. It returns true so the caller
     * treats the request as handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, final PreferenceScreen pref) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(pref.getKey());
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * Entry point for buying Pro, called by the fragment and by the delayed launch. It does
     * nothing when the client is missing or not ready, or the user already has lifetime Pro.
     * Otherwise it queries product details first if none are loaded, continuing in
     * onSubscriptionsQueried, or goes straight to checkExistingPurchases.
     */
    public void startProPurchase() {

        if (billingClient == null || !billingClient.isReady() || AppPreferences.isPro()) {
            return;
        }

        if (skuDetails == null) {
            // query products
            SkuDetailsParams.Builder queryProductDetailsParams =
                    SkuDetailsParams.newBuilder();

            queryProductDetailsParams.setSkusList(subscriptionIds).setType("subs");

            billingClient.querySkuDetailsAsync(queryProductDetailsParams.build(), (billingResult, skuDetailsList) -> onSubscriptionsQueried(billingResult, skuDetailsList));


        } else {
            checkExistingPurchases();
        }
    }

    /**
     * Only a purchase in state 1 grants the yearly flag and a toast, and pending ones are ignored
     * here. A purchase not yet acknowledged is acknowledged with its token, because Google Play
     * refunds purchases that stay unacknowledged.
     */
    void handlePurchase(Purchase purchase) {

        // The status of a purchase is one of PURCHASED(1), PENDING(2), or UNSPECIFIED_STATE(0)
        if (purchase.getPurchaseState() == 1) {

            Logger.logInfo("handlePurchase" + purchase.getOriginalJson());

            AppPreferences.setYearlySubscription();
            AppUtils.showLongToast(R.string.pro_version_active);

            if (!purchase.isAcknowledged()) {
                // acknowledge the purchase if it is not acknowledged yet

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        }
    }

}
