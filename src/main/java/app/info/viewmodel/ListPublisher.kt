/*
 * Callback that forwards each mapped event list to the source's subject, so its subscribers
 * receive every emitted list.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo

internal class ListPublisher(val source: AppEventSource)
    : Function1<List<Pair<AppEvent, AppInfo?>>, Unit> {
    override fun invoke(list: List<Pair<AppEvent, AppInfo?>>) =
            source.subject.onNext(list)
}
