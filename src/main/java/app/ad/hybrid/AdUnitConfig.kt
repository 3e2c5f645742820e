/*
 * Ordered unit lists for AdLoader.loadAds, each entry "source|type|unitId". List order is the
 * fallback order, so nativeIds tries Facebook before AdMob.
 */
package app.ad.hybrid

object AdUnitConfig {
    val nativeIds = listOf("fb|native|FB_NATIVE_PLACEMENT_ID", "admob|native|ADMOB_NATIVE_UNIT_ID")
    val bannerIds = listOf("fb|banner|FB_BANNER_PLACEMENT_ID", "admob|banner|ADMOB_BANNER_UNIT_ID")
    val altBannerIds = listOf("admob|banner|ADMOB_ALT_BANNER_UNIT_ID", "fb|banner|FB_ALT_BANNER_PLACEMENT_ID")
}
