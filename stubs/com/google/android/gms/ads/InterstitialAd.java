// Stand-in for the Mobile Ads SDK, which is not served here: no network, no real ads.
// loadAd reports a loaded ad at once; show() reports it opened, then closed as a user would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onAdOpened();
        // Closes at once, whereas the SDK awaits the user.
        listener.onAdClosed();
    }
}
