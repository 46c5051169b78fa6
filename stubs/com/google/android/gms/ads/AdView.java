// Stand-in for the ad SDK's banner AdView (no ad network is reachable here): an empty FrameLayout whose loads always fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
