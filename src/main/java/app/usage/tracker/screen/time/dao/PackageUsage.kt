/*
 * Package name and value returned by the launch-count ranking queries in UsageMarker.
 */
package app.usage.tracker.screen.time.dao

class PackageUsage(val packageName: String, val time: Long)
