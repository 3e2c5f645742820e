// Stand-in for Audience Network's NativeAd: loadAd answers on the main thread through the listener of the load
// config, with plain text assets made from a non-empty placement id, or an error for an empty one.
// registerViewForInteraction fills the media and icon views and sends clicks on the given views to the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> clickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeLoadAdConfigBuilder buildLoadAdConfig() {
        return new NativeLoadAdConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    private void answer() {
        NativeAdListener l = listener;
        if (destroyed || l == null) {
            return;
        }
        if (placementId == null || placementId.isEmpty()) {
            l.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "empty placement id"));
            return;
        }
        loaded = true;
        l.onAdLoaded(this);
        // Reported straight after loading with nothing downloaded; the real ad calls it once its
        // media has arrived.
        l.onMediaDownloaded(this);
    }

    public String getAdvertiserName() {
        return loaded ? placementId : null;
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Audience Network" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Sponsored content for " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickable) {
        unregisterView();
        // Only colours the two views; the real SDK loads the ad's media and icon into them.
        mediaView.setBackgroundColor(Color.DKGRAY);
        adIconView.setBackgroundColor(Color.GRAY);
        for (View v : clickable) {
            v.setOnClickListener(c -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            clickableViews.add(v);
        }
        if (listener != null) {
            // Logged at registration whether or not the view is on screen, where the real SDK
            // waits until the ad is seen.
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : clickableViews) {
            v.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        listener = null;
    }

    public class NativeLoadAdConfigBuilder {
        private NativeAdListener listener;

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
