/*
 * Kinds of ad a HybridAd can carry; every source here, banners included, tags its HybridAd NATIVE.
 */
package app.ad.hybrid

enum class AdType {
    BANNER, NATIVE_BANNER, NATIVE, INTERSTITIAL
}
