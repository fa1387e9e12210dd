/*
 * Wraps a Play Billing client for in-app products: it opens the connection on construction,
 * queries product details and caches them by sku, launches purchase flows from that cache, and
 * turns purchase results into BillingListener callbacks. Purchases arrive by two paths:
 * onPurchasesUpdated after a flow, and queryPurchases for restores. Both verify PURCHASED entries
 * through PurchaseVerifier, report their skus, then acknowledge them. Details must be fetched with
 * querySkuDetails or fetchSkuDetails before launchPurchaseFlow can find a sku. After disconnect
 * the client is null, so every later query, launch or acknowledge is skipped without telling the
 * listener.
 */
package com.privevel.textcandy.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public final class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Not final because disconnect sets it to null; every method that uses it checks for null
     * first.
     */
    private BillingClient billingClient;
    private final Application application;
    private final BillingListener listener;
    /**
     * Cache of sku to details, filled by onSkuDetailsResponse and read by launchPurchaseFlow; an
     * entry is overwritten when its sku returns again and is never removed.
     */
    private final Map<String, SkuDetails> skuDetailsMap;
    /**
     * Skus sent in every details query. The list grows when fetchSkuDetails is called with
     * addKeyToList, and it is handed back to the listener on details failures.
     */
    private final ArrayList<String> skus;

    private BillingManager(Application application, String[] skus, BillingListener listener) {
        super();
        this.application = application;
        this.listener = listener;
        this.skuDetailsMap = (Map)(new HashMap());
        ArrayList skuList;
        // A null array gives an empty list, so querySkuDetails then sends no query.
        if (skus == null) {
            skuList = new ArrayList();
        } else {
            // The array is copied into a new list, so later changes to the caller's array do not
            // reach skus.
            skuList = CollectionsKt.arrayListOf(Arrays.copyOf(skus, skus.length));
        }

        this.skus = skuList;

        BillingClient.Builder builder = BillingClient.newBuilder(application);
        // This instance receives purchase updates, so onPurchasesUpdated handles the results of
        // launched flows.
        builder.setListener(this);
        // A purchase still in the pending state reports nothing below, since notifyPurchasedSkus
        // acts only on PURCHASED.
        builder.enablePendingPurchases();
        this.billingClient = builder.build();

        if (this.billingClient !=null) {
            // The connection opens asynchronously and its outcome arrives in
            // onBillingSetupFinished.
            this.billingClient.startConnection(this);
        }
    }

    /**
     * Static shortcut to factory.create; every call builds a new manager and so starts a new
     * connection.
     */
    public static final BillingManager create(Application application, String[] skus, BillingListener listener) {
        return factory.create(application, skus, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        // Only three response codes are handled; any other code reports nothing to the listener.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list reports nothing.
                if (purchasesList != null) {
                    handlePurchases(purchasesList);
                }
                return;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (listener != null) {
                    // Cancellation is reported as a failure, not as a purchase error.
                    listener.onFailure(new Exception("Purchase canceled by use."));
                    return;
                }
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (listener != null) {
                    // An already owned item goes to onPurchaseError, so the listener can tell it
                    // apart from a cancellation.
                    listener.onPurchaseError("Purchase already owned by user.");
                    return;
                }

        }
    }

    /**
     * Called to notify that setup is complete.

     * @param billingResult  response object returned by the onBillingSetupFinished event.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The raw code is reported for every setup result, OK included, and before any failure
        // callback.
        if (listener != null) {
            listener.onBillingResponse(billingResult.getResponseCode());
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                // A failed setup also gets onFailure, with the code and debug message in its text;
                // an OK setup gets only onBillingResponse.
                listener.onFailure(new Exception("Billing setup code " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
            }
        }
    }

    /**
     * No reconnect is attempted. This class starts a connection only in its constructor, so a new
     * manager is needed to connect again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Nothing to do when the service disconnects.
    }

    /**
     * Teardown. Disconnects from Play Billing service.
     */
    public final void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // With the field null, every later call on this manager does nothing, and a second
        // disconnect just skips endConnection.
        billingClient = null;
    }

    /**
     * Passes the app's package name, the original JSON and purchase.getSignature() to PurchaseVerifier. A
     * PURCHASED purchase is reported and acknowledged only when this returns true.
     */
    private final boolean isValidPurchase(Purchase purchase) {
        PurchaseVerifier verifier = PurchaseVerifier.INSTANCE;
        String packageName = application.getPackageName();
        String originalJson = purchase.getOriginalJson();
        // The result rests wholly on PurchaseVerifier; this method adds no checks of its own.
        boolean valid = verifier.verifyPurchase(packageName, originalJson, purchase.getSignature());
        return valid;
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the UI/data layer.
     *
     * @param purchasesList Purchases from Play
     */
    private final void handlePurchases(List<? extends Purchase> purchasesList) {

        if (purchasesList != null) {
            for ( Purchase purchase : (Iterable<? extends Purchase>) purchasesList) {
                // Example: a new purchase of sku x that passes verification and is not yet
                // acknowledged gives onPurchasesPending([x]), then an acknowledge request.
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        // A PURCHASED entry that fails verification is neither reported nor
                        // acknowledged.
                        if (isValidPurchase(purchase)) {
                            notifyPurchasedSkus(purchase);
                            // Reporting comes before the acknowledge request, so isAcknowledged is
                            // read as Play delivered it and a fresh purchase is reported pending.
                            acknowledgePurchase(purchase);
                        }
                        break;
                    default:
                        // Other states, such as pending, reach notifyPurchasedSkus without
                        // verification but report nothing there, since it acts only on PURCHASED.
                        notifyPurchasedSkus(purchase);
                        break;
                }
            }
        } else {
            if (listener != null) {
                // A null list is reported as owning nothing.
                listener.onPurchasesOwned(new ArrayList());
            }
        }
    }

    /**
     * Callback for querySkuDetailsAsync. notifyOnSuccess is the flag fetchSkuDetails received, and
     * it is forwarded only on success; every failure path passes the full skus list and false.
     */
    private static final void onSkuDetailsResponse(BillingManager manager, boolean notifyOnSuccess, BillingResult skuDetailsResult, List list) {
        if (skuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with no details means none of the requested skus can be offered for
            // purchase.
            if (list == null || list.isEmpty()) {
                // No details were returned for the requested skus.
                if (manager.listener != null) {
                    manager.listener.onSkuDetailsResult(manager.skus, "Item not found for purchase!", false);
                }
            } else {
                for (Object obj : list) {
                    SkuDetails skuDetails = (SkuDetails) obj;
                    Map skuDetailsMap = manager.skuDetailsMap;
                    String sku = skuDetails.getSku();
                    // Each sku is cached, replacing any earlier details for it, while skus from
                    // earlier queries stay cached.
                    skuDetailsMap.put(sku, skuDetails);
                }

                if (!manager.skuDetailsMap.isEmpty()) {
                    if (manager.listener != null) {
                        // The listener gets the list from this response, not the whole cache.
                        manager.listener.onSkuDetailsReceived(list, notifyOnSuccess);
                    }

                } else if (manager.listener != null) {
                    manager.listener.onSkuDetailsResult(manager.skus, "Item not found for purchase!", false);
                }
            }
        } else if (manager.listener != null) {
            // A non-OK code reports the client's debug message after an Error: prefix.
            manager.listener.onSkuDetailsResult(manager.skus, "Error: " + skuDetailsResult.getDebugMessage(), false);
        }
    }


    /**
     * Runs once per sku of the purchase. When the state equals PURCHASED, purchase.isAcknowledged() chooses
     * between owned and pending. Each call passes the full sku list, so a purchase holding two
     * skus is reported twice.
     */
    private final void notifyPurchasedSkus(Purchase purchase) {
        BillingListener billingListener;

        for (String sku : purchase.getSkus()) {
            // Any other state reports nothing, so a pending purchase is silent here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledged purchases are reported as owned; unacknowledged ones go to pending.
                if (purchase.isAcknowledged()) {
                    billingListener = this.listener;
                    if (billingListener != null) {
                        ArrayList<String> purchaseSkus = purchase.getSkus();
                        billingListener.onPurchasesOwned(purchaseSkus);
                    }
                } else {
                    billingListener = this.listener;
                    if (billingListener != null) {
                        ArrayList<String> purchaseSkus = purchase.getSkus();
                        billingListener.onPurchasesPending(purchaseSkus);
                    }
                }
            }
        }

    }

    /**
     * Restore counterpart of notifyPurchasedSkus. For each sku of a PURCHASED purchase it reports
     * the full sku list as owned in both branches of isAcknowledged, so a two-sku purchase is
     * reported owned twice.
     */
    private final void notifyRestoredSkus(Purchase purchase) {

        Iterator<String> skuIterator = purchase.getSkus().iterator();

        while(skuIterator.hasNext()) {
            skuIterator.next();
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                BillingListener billingListener;
                if (purchase.isAcknowledged()) {
                    billingListener = this.listener;
                    if (billingListener != null) {
                        ArrayList<String> purchaseSkus = purchase.getSkus();
                        billingListener.onPurchasesOwned(purchaseSkus);
                    }
                } else {
                    billingListener = this.listener;
                    if (billingListener != null) {
                        ArrayList<String> purchaseSkus = purchase.getSkus();
                        billingListener.onPurchasesOwned(purchaseSkus);
                    }
                }
            }
        }

    }


    /**
     * Launches the purchase flow for the given sku, whose details must have been queried before.
     */
    public final void launchPurchaseFlow(Activity activity, String sku) {
        // Only skus cached by an earlier successful details query can be bought; no query is
        // started here.
        SkuDetails skuDetails = (SkuDetails)this.skuDetailsMap.get(sku);

        if (skuDetails != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

            builder.setSkuDetails(skuDetails);

            // After disconnect this does nothing and tells the listener nothing.
            if (billingClient != null) {
                billingClient.launchBillingFlow(activity, builder.build());

            }

        } else if (this.listener != null) {
            // A missing sku is reported with a null list and true, unlike the false passed on the
            // details-query failure paths.
            this.listener.onSkuDetailsResult((List)null, "Item not found for purchase!", true);
        }
    }

    /**
     * Queries details for the constructor's skus, with false as the success flag.
     */
    public final void querySkuDetails() {
        Collection skuList = (Collection)this.skus;
        // By Java precedence this is (false ^ (skuList != null)) && !skuList.isEmpty(), so it is
        // true only for a non-null, non-empty list; an empty list sends no query.
        boolean notEmpty = false ^ skuList != null && !skuList.isEmpty();
        if (notEmpty) {
            fetchSkuDetails(skus, false, false);
        }
    }

    /**
     * The argument list only gates the call and, with addKeyToList, is appended to skus; the query
     * itself always asks for the whole skus list. Example: with skus [a] and argument [b], the
     * query asks for [a] without addKeyToList and for [a, b] with it, and a repeat call appends b
     * again.
     */
    public final void fetchSkuDetails(List<String> skuType, boolean addKeyToList, boolean notifyViaInterface) {

        Collection skuCollection = (Collection)skuType;
        boolean notEmpty = false ^ skuCollection != null && !skuCollection.isEmpty();
        if (notEmpty) {
            if (addKeyToList) {
                skus.addAll(skuType);
            }
            if (billingClient != null) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Only in-app products are queried, matching the type used by queryPurchases.
                params.setType("inapp");
                params.setSkusList(skus);
                SkuDetailsParams skuParams = params.build();

                // The result arrives asynchronously in onSkuDetailsResponse, carrying
                // notifyViaInterface as its success flag.
                billingClient.querySkuDetailsAsync(skuParams, (skuDetailsResult, list) -> onSkuDetailsResponse(BillingManager.this, notifyViaInterface, skuDetailsResult, list));
            }

        }
    }

    /**
     * Queries the in-app purchases the user already owns.
     */
    public final void queryPurchases() {

        if (billingClient != null) {
            // Results go to onPurchasesQueried, which reports through notifyRestoredSkus rather
            // than notifyPurchasedSkus.
            billingClient.queryPurchasesAsync("inapp", (billingResult, purchaseList) -> onPurchasesQueried(BillingManager.this, billingResult, purchaseList));

        }
    }

    private final void acknowledgePurchase(Purchase purchase) {

        // Only purchases for which purchase.isAcknowledged() is false are acknowledged, using the token from
        // purchase.getPurchaseToken().
        if (!purchase.isAcknowledged()) {

            if (billingClient != null) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());

                // The outcome goes to onAcknowledgeResult, so no acknowledgement result reaches
                // the listener.
                billingClient.acknowledgePurchase(builder.build(), result -> onAcknowledgeResult(result));

            }

        }

    }

    /**
     * Factory's constructor is private, so instances come only from inside BillingManager; this
     * field holds the one that create uses.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
            super();
        }

        public final BillingManager create(Application application, String[] skus, BillingListener listener) {
            return new BillingManager(application, skus, listener);
        }
    }

    private static final void onAcknowledgeResult(BillingResult it) {
        // The acknowledgement result is not used.
    }

    /**
     * Callback for queryPurchasesAsync; it mirrors handlePurchases. A non-OK code reports nothing,
     * and an empty list reports an empty owned list so the listener learns that nothing is owned.
     */
    private static final void onPurchasesQueried(BillingManager manager, BillingResult billingResult, List purchasesList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchasesList.size() > 0) {
                for ( Object purchaseObj : purchasesList) {

                    Purchase purchase = (Purchase) purchaseObj;
                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PURCHASED:
                            // Only verified PURCHASED entries are reported and acknowledged; other
                            // states reach notifyRestoredSkus, which ignores anything not
                            // PURCHASED.
                            if (manager.isValidPurchase(purchase)) {
                                manager.notifyRestoredSkus(purchase);
                                manager.acknowledgePurchase(purchase);
                            }
                            break;
                        default:
                            manager.notifyRestoredSkus(purchase);
                            break;
                    }


                }
            } else if (manager.listener != null) {
                manager.listener.onPurchasesOwned(new ArrayList());
            }
        }

    }
}
