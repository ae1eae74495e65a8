// Stand-in for the Audience Network SDK, which is not served here: no network, no real ads.
// loadAd reports a loaded ad at once; its texts are placeholder words.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Calls onAdLoaded before returning, whereas the SDK calls back after loading.
        listener.onAdLoaded(this);
    }

    public String getAdTitle() {
        return "Sample ad";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "A placeholder in place of a real ad.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
