// Stand-in for Audience Network's banner AdView: loadAd answers on the main thread through the listener of the load
// config, showing a plain text banner for a non-empty placement id and an error for an empty one.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placementId = "";
        this.adSize = AdSize.BANNER_HEIGHT_50;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = config.listener;
        // Nothing is fetched: the answer is posted to the main looper, whereas the real banner
        // requests an ad over the network.
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    private void answer() {
        AdListener listener = adListener;
        if (destroyed || listener == null) {
            return;
        }
        if (placementId == null || placementId.isEmpty()) {
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "empty placement id"));
            return;
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad " + placementId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
        addView(text, new LayoutParams(width, (int) (adSize.getHeight() * density)));
        text.setOnClickListener(v -> listener.onAdClicked(this));
        listener.onAdLoaded(this);
        // The impression is reported at once, shown or not; the real SDK logs it when the banner
        // is seen.
        listener.onLoggingImpression(this);
    }

    @Override
    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    public class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
