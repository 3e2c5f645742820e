// Stand-in for Google Mobile Ads' banner AdView: loadAd answers on the main thread through the AdListener,
// showing a plain text banner for a non-empty ad unit id and failing for an empty one.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId = "";
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    private void answer() {
        AdListener listener = adListener;
        if (destroyed || listener == null) {
            return;
        }
        // The library's AdView throws IllegalStateException from loadAd when no ad unit id is set,
        // where this stub reports onAdFailedToLoad later.
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad " + adUnitId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        addView(text, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        text.setOnClickListener(v -> {
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
        });
        listener.onAdLoaded();
        listener.onAdImpression();
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
