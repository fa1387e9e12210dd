/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here). It serves a
 * blank ad and calls the callbacks in their real order; it shows nothing and contacts no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner: an empty view of the ad size's height. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    /** Wraps to the ad size's height, as a real banner does, instead of filling the parent. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
