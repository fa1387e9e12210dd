/*
 * Receives BillingManager's results: setup codes, failures, purchase errors, skus found pending or
 * owned, and product-detail outcomes. Their boolean carries the caller's flag on success and marks
 * launch-time lookups on failure.
 */
package com.privevel.textcandy.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public interface BillingListener {
    void onFailure(Exception ex);
    void onPurchaseError(String state);
    void onPurchasesPending(ArrayList<String> purchaseSkusArray);
    void onPurchasesOwned(ArrayList<String> purchaseSkusArray);
    void onSkuDetailsReceived(List<? extends SkuDetails> result, boolean launchPurchaseFlow);
    void onSkuDetailsResult(List<String> result, String responseText, boolean launchPurchaseFlow);
    void onBillingResponse(int responseCode);
}
