// Stand-in for Google Mobile Ads' UnifiedNativeAd: plain assets made from the ad unit id; price, store and rating
// are not provided. Clicks and impressions go to the loader's AdListener until destroy().
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private Image icon;
    private AdListener adListener;

    /**
     * Google's class is abstract and filled from a served ad; here the assets are built from the
     * ad unit id.
     */
    public UnifiedNativeAd(Context context, String adUnitId, AdListener adListener) {
        this.headline = "Ad " + adUnitId;
        this.body = "Sponsored content for " + adUnitId;
        this.callToAction = "Open";
        this.advertiser = adUnitId;
        this.icon = new Image(new ColorDrawable(Color.GRAY));
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Always null here, whereas a served Google ad may carry a price.
     */
    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    void recordImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public void destroy() {
        adListener = null;
        icon = null;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
