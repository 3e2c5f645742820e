/*
 * Renders a HybridAd into an AdViewHolder row after tearing down whatever ad the holder showed
 * before. A Facebook NativeAd is drawn into fbContainer from an inflated fb_native_ad layout, and
 * an AdMob UnifiedNativeAd into admobContainer from admob_native_ad. Any other value, including
 * null, leaves both containers hidden. The holder's boundAd is the shared state: it is read to
 * unbind the old ad, cleared, and then set to the new HybridAd at the end. Layout listeners on the
 * media views fix their height once a layout pass gives them a width.
 */
package app.dashboard.chart

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import app.ad.hybrid.HybridAd
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Typed as a (HybridAd) -> Unit function, so an instance can be passed directly as a callback, and
 * each call replaces the row's ad.
 */
class AdBindHandler(private val holder: AdViewHolder) : (HybridAd) -> Unit {
    override fun invoke(hybridAd: HybridAd) {
        Log.d(holder.tag, "onNext $hybridAd")
        // A previous Facebook ad is unbound first: unregisterView detaches its click handling from
        // the old views before the container is emptied. A null boundAd or another ad type matches
        // no branch and skips this.
        when (val prevAd = holder.boundAd?.ad) {
            is NativeAd -> {
                Log.d(holder.tag, "unBind NativeAd $holder")
                prevAd.unregisterView()
                holder.fbContainer.removeAllViews()
                holder.fbContainer.visibility = View.GONE
            }
        }

        when (val prevAd = holder.boundAd?.ad) {
            is UnifiedNativeAd -> {
                Log.d(holder.tag, "unBind UnifiedNativeAd $holder")
                // destroy releases the previous AdMob ad before its view is removed.
                prevAd.destroy()
                holder.admobContainer.removeAllViews()
                holder.admobContainer.visibility = View.GONE
            }
        }
        // Cleared before rendering and set again only at the very end of this call.
        holder.boundAd = null
        Log.d(holder.tag, "renderAd for $hybridAd")
        // Hidden again because teardown ran only for a previous ad of a known type, so a new ad of
        // neither type leaves the row blank.
        holder.fbContainer.visibility = View.GONE
        holder.admobContainer.visibility = View.GONE

        when (val ad = hybridAd.ad) {
            is NativeAd -> {
                Log.d(holder.tag, "renderFBAd for $ad")
                // Drops any earlier view registration held by this same ad object before it is
                // registered with the new layout below.
                ad.unregisterView()

                // A fresh layout is inflated for every bind, without a parent, and it is added to
                // fbContainer only after its fields and registration are done.
                val nativeAdLayout = LayoutInflater.from(holder.fbContainer.context).inflate(R.layout.fb_native_ad, null) as NativeAdLayout
                // The tag marks the dynamically added layout, so a leftover one from an earlier
                // bind is found and removed even when the teardown above did not run.
                nativeAdLayout.tag = "fb_dynamic_view"
                val oldView = holder.fbContainer.findViewWithTag<NativeAdLayout>("fb_dynamic_view")
                holder.fbContainer.removeView(oldView)

                val adIconView: MediaView = nativeAdLayout.findViewById(R.id.native_ad_icon)
                val nativeAdTitle: TextView = nativeAdLayout.findViewById(R.id.native_ad_title)
                val nativeAdSponsoredLabel: TextView = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label)
                val nativeAdMedia: MediaView = nativeAdLayout.findViewById(R.id.native_ad_media)
                val nativeAdSocialContext: TextView = nativeAdLayout.findViewById(R.id.native_ad_social_context)
                val nativeAdBody: TextView = nativeAdLayout.findViewById(R.id.native_ad_body)
                val nativeAdCallToAction: Button = nativeAdLayout.findViewById(R.id.native_ad_call_to_action)
                val adChoicesContainer: LinearLayout = nativeAdLayout.findViewById((R.id.ad_choices_container))

                nativeAdLayout.visibility = View.VISIBLE
                nativeAdTitle.text = ad.advertiserName
                nativeAdSponsoredLabel.text = ad.sponsoredTranslation
                nativeAdSocialContext.text = ad.adSocialContext
                nativeAdBody.text = ad.adBodyText
                nativeAdCallToAction.text = ad.adCallToAction
                val mediaViewListener = FacebookLayoutListener(holder, nativeAdMedia)

                adChoicesContainer.removeAllViews()
                adChoicesContainer.addView(AdOptionsView(nativeAdTitle.context, ad, nativeAdLayout))
                // Only the call-to-action, social context, body and media react to clicks; the
                // title is not in this list.
                val clickableViews = arrayOf(nativeAdCallToAction, nativeAdSocialContext, nativeAdBody, nativeAdMedia)
                ad.registerViewForInteraction(nativeAdLayout, nativeAdMedia, adIconView, clickableViews.toList())
                // The listener sets the media view's height to 0.5225 times its width once layout
                // has given it a width.
                nativeAdMedia.viewTreeObserver.addOnGlobalLayoutListener(mediaViewListener)
                holder.fbContainer.addView(nativeAdLayout)
                holder.fbContainer.visibility = View.VISIBLE
            }
        }

        when (val ad = hybridAd.ad) {
            is UnifiedNativeAd -> {
                Log.d(holder.tag, "renderAdMobAd for $ad")
                val adContainer = holder.admobContainer
                // This follows the same pattern as the Facebook branch: a newly inflated view,
                // tagged so that any earlier tagged view in admobContainer is removed first.
                val adView = LayoutInflater.from(adContainer.context).inflate(R.layout.admob_native_ad, null) as UnifiedNativeAdView
                adView.tag = "admob_dynamic_view"
                val oldView = holder.admobContainer.findViewWithTag<UnifiedNativeAdView>("admob_dynamic_view")
                holder.admobContainer.removeView(oldView)
                // Each asset view is assigned to its slot, so the SDK knows which view shows which
                // asset; this happens before setNativeAd.
                adView.mediaView = adView.findViewById<com.google.android.gms.ads.formats.MediaView>(R.id.admob_ad_media)
                adView.headlineView = adView.findViewById(R.id.admob_ad_headline)
                adView.bodyView = adView.findViewById(R.id.admob_ad_body)
                adView.callToActionView = adView.findViewById(R.id.admob_ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.admob_ad_icon)
                adView.priceView = adView.findViewById(R.id.admob_ad_price)
                adView.starRatingView = adView.findViewById(R.id.admob_ad_rating)
                adView.storeView = adView.findViewById(R.id.admob_ad_store)
                adView.advertiserView = adView.findViewById(R.id.admob_ad_advertiser)
                (adView.headlineView as TextView).text = ad.headline
                // Optional assets are hidden when the ad doesn't provide them.
                if (ad.body == null) {
                    // Body and call-to-action use INVISIBLE and keep their space, while the
                    // optional assets below use GONE and collapse.
                    adView.bodyView.visibility = View.INVISIBLE
                } else {
                    adView.bodyView.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = ad.body
                }
                if (ad.callToAction == null) {
                    adView.callToActionView.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView.visibility = View.VISIBLE
                    (adView.callToActionView as Button).text = ad.callToAction
                }
                if (ad.icon == null) {
                    adView.iconView.visibility = View.GONE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(
                            ad.icon.drawable)
                    adView.iconView.visibility = View.VISIBLE
                }
                if (ad.price == null) {
                    adView.priceView.visibility = View.GONE
                } else {
                    adView.priceView.visibility = View.VISIBLE
                    (adView.priceView as TextView).text = ad.price
                }
                if (ad.store == null) {
                    adView.storeView.visibility = View.GONE
                } else {
                    adView.storeView.visibility = View.VISIBLE
                    (adView.storeView as TextView).text = ad.store
                }
                if (ad.starRating == null) {
                    adView.starRatingView.visibility = View.GONE
                } else {
                    (adView.starRatingView as RatingBar).rating = ad.starRating!!.toFloat()
                    adView.starRatingView.visibility = View.VISIBLE
                }
                if (ad.advertiser == null) {
                    adView.advertiserView.visibility = View.GONE
                } else {
                    (adView.advertiserView as TextView).text = ad.advertiser
                    adView.advertiserView.visibility = View.VISIBLE
                }
                val layoutListener = AdMobLayoutListener(holder, adView)
                // Called after every asset view is filled in, which ties the ad to this view.
                adView.setNativeAd(ad)

                adContainer.addView(adView)
                val mediaView = adView.mediaView
                mediaView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                holder.admobContainer.visibility = View.VISIBLE
            }
        }
        // Recorded even when the ad matched neither branch; the next call's teardown then does
        // nothing for it.
        holder.boundAd = hybridAd
    }
}
