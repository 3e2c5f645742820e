/*
 * Ad states that AdLoader's result checkers reject and that CardAdPreloader's cache holds.
 */
package app.ad.hybrid

/**
 * State of a HybridAd: idle before a source answers, loaded or failed after, flow_failed once every source of a
 * list has failed, notLoaded for the card's placeholder.
 */
enum class LoadState {
    idle, loaded, failed, flow_failed, notLoaded
}
