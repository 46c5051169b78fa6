/*
 * Ad listener whose callbacks all do nothing: the constructor only keeps the given context, and
 * onAdFailedToLoad returns for every error code.
 */
package melvebex.speedcleaner.cleanbooster;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {

    private Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {}


    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {
            default:
                return;
        }
    }

    @Override
    public void onAdOpened() {}


    @Override
    public void onAdClosed() {}


    @Override
    public void onAdLeftApplication() {}
}
