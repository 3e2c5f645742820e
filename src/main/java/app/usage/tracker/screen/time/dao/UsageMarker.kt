package app.usage.tracker.screen.time.dao

/**
 * Declares no members, so implementing it adds no behaviour.
 */
interface UsageMarker {

}
