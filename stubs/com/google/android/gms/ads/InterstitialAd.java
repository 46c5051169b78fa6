// Stand-in for the ad SDK's InterstitialAd (no ad network is reachable here): loads always fail and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** No ad can be fetched, so the listener is told the load failed with a network error. */
    public void loadAd(AdRequest request) {
        // Reported synchronously here; the real SDK reports later.
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {}
}
