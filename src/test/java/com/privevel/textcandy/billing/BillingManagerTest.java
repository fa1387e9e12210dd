/*
 * Checks what BillingManager reports to its BillingListener when no store service is reachable
 * under Robolectric. Each test creates the manager as the app does, with one SKU, and lets the
 * main looper run setup. Recorder turns every callback into a string in calls, so assertions
 * compare exact sequences. Tests that look at later calls clear the two setup entries first. The
 * purchase helper builds Purchase objects from JSON, so onPurchasesUpdated can be fed purchased,
 * acknowledged and pending states directly.
 */
package com.privevel.textcandy.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.privevel.textcandy.utility.ApplicationClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Filled by Recorder; after setup it already holds the billing-unavailable response and the
     * setup failure.
     */
    private final List<String> calls = new ArrayList<>();
    private ApplicationClass app;
    private BillingManager manager;

    @Before
    public void createAsTheAppDoes() {
        app = (ApplicationClass) RuntimeEnvironment.getApplication();
        manager = BillingManager.create(app, new String[] {"sticker_love"}, new Recorder());
        // Runs what create posted, so the setup result has reached the listener before any test
        // body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupWithoutStoreReportsBillingUnavailable() {
        // Setup reports the raw response code first and then a failure whose message carries the
        // same code, 3.
        assertEquals(Arrays.asList("response " + BillingResponseCode.BILLING_UNAVAILABLE,
                "failure Billing setup code 3 Billing service unavailable on device."), calls);
    }

    @Test
    public void skuQueriesReportTheErrorWithAllStoredSkus() {
        calls.clear();
        // querySkuDetails asks for the SKUs given to create. fetchSkuDetails adds sticker_meme to
        // the stored list, so the second report lists both. The empty fetch adds no report. Each
        // report ends with a launch flag, which is false here even for the call made with true,
        // true.
        manager.querySkuDetails();
        manager.fetchSkuDetails(Collections.singletonList("sticker_meme"), true, true);
        manager.fetchSkuDetails(Collections.emptyList(), true, true);
        String error = "Error: Service connection is disconnected. false";
        assertEquals(Arrays.asList("skus [sticker_love] " + error, "skus [sticker_love, sticker_meme] " + error), calls);
    }

    @Test
    public void launchingUnknownSkuReportsItemNotFound() {
        calls.clear();
        // With no details loaded for sticker_love, the flow stops before it needs an activity
        // (null here) and reports a null list with launch true.
        manager.launchPurchaseFlow(null, "sticker_love");
        assertEquals(Collections.singletonList("skus null Item not found for purchase! true"), calls);
    }

    @Test
    public void queryPurchasesWithoutStoreReportsNothing() {
        calls.clear();
        // With no connection, queryPurchases must report nothing, even after the looper runs.
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void purchaseUpdatesNeverOwnWithoutTheKey() throws Exception {
        Purchase bought = purchase(0, false);
        // The verifier rejects this purchase with the signature the helper uses, so nothing below
        // may be reported as owned.
        assertFalse(PurchaseVerifier.INSTANCE.verifyPurchase(app.getPackageName(), bought.getOriginalJson(), "c2ln"));
        calls.clear();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        // Purchased (acknowledged or not) goes to the verifier, which refuses; a PENDING one is never reported.
        manager.onPurchasesUpdated(ok, Arrays.asList(bought, purchase(0, true), purchase(4, false)));
        // A null purchase list with OK must also produce no callback.
        manager.onPurchasesUpdated(ok, null);
        assertEquals(Collections.emptyList(), calls);

        // A cancel goes to onFailure and an already-owned response goes to onPurchaseError, each
        // with its own fixed message.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertEquals(Arrays.asList("failure Purchase canceled by use.", "purchaseError Purchase already owned by user."), calls);
    }

    @Test
    public void disconnectMakesLaterCallsNoOps() {
        // After disconnect, queries and fetches report nothing at all, not even the disconnected
        // error seen in the SKU test.
        manager.disconnect();
        calls.clear();
        manager.querySkuDetails();
        manager.fetchSkuDetails(Collections.singletonList("sticker_meme"), true, true);
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), calls);
    }

    /**
     * state becomes purchaseState in the JSON. The tests pass 0 for a purchase and 4 for the
     * pending one. The same signature string goes to every purchase and to the verifier check.
     */
    private Purchase purchase(int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"sticker_love\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":" + acknowledged + "}", "c2ln");
    }

    /**
     * Prefixes each callback with a tag and its arguments, so a whole sequence of callbacks
     * compares as one list.
     */
    private final class Recorder implements BillingListener {
        @Override public void onFailure(Exception ex) { calls.add("failure " + ex.getMessage()); }
        @Override public void onPurchaseError(String state) { calls.add("purchaseError " + state); }
        @Override public void onPurchasesPending(ArrayList<String> skus) { calls.add("pending " + skus); }
        @Override public void onPurchasesOwned(ArrayList<String> skus) { calls.add("owned " + skus); }
        @Override public void onSkuDetailsReceived(List<? extends SkuDetails> result, boolean launch) { calls.add("details " + result); }
        @Override public void onSkuDetailsResult(List<String> result, String text, boolean launch) { calls.add("skus " + result + " " + text + " " + launch); }
        @Override public void onBillingResponse(int responseCode) { calls.add("response " + responseCode); }
    }
}
