/*
 * Keeps one loaded native ad ready in cache for a card. loadNext pushes a request into loadEvent.
 * The pipeline from startLoading throttles requests and drops them while cache holds a loaded ad;
 * for the rest it runs loadAds on nativeIds and writes each delivered ad into cache. loadNext has
 * no effect until startLoading has run.
 */
package app.ad.hybrid

import android.content.Context
import android.util.Log
import app.usage.ui.ValueHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

object CardAdPreloader {

    private val loadEvent = PublishSubject.create<Int>()

    var loadJob : CompositeDisposable? = null
        private set

    val cache = ValueHolder<HybridAd>(HybridAd(null, "", AdType.NATIVE, LoadState.idle))

    fun loadNext() {
        Log.d(getTag(this), "loadNext")
        // The pushed value is never read; only the event matters.
        loadEvent.onNext(1)
    }
    fun cancelLoad() {
        loadJob?.dispose()
        loadJob = null
    }

    fun startLoading(context: Context) {
       loadJob?.dispose()
        loadJob = CompositeDisposable()
        // throttleFirst keeps the first request and drops the rest for two seconds, so calls at 0
        // s, 1 s and 2.5 s start at most two loads. A request that passes while a load is still
        // running starts another one, because cache only turns loaded when an ad arrives.
        val loadSideEffectEvent = loadEvent.throttleFirst(2L, TimeUnit.SECONDS)
                .filter(LoadNeededFilter.instance)
                .observeOn(Schedulers.io())
                .flatMap(LoadSourcesMapper(context))

        // An error from loadAds, such as flow_failed after every unit has failed, ends this whole
        // subscription. Later loadNext calls do nothing until startLoading runs again.
        val disposable = loadSideEffectEvent.subscribeBy(onError = OnErrorHandler.instance, onNext = OnNextHandler.instance)
        disposable.addTo(loadJob!!)
    }

    class LoadSourcesMapper(val context: Context) : Function<Int, Observable<HybridAd>> {
        override fun apply(t: Int): Observable<HybridAd> {
            return AdLoader.loadAds(context, AdUnitConfig.nativeIds)
        }
    }

    class LoadNeededFilter : Predicate<Int> {
        override fun test(t: Int): Boolean {
            val cachedValue = cache.value
            // The initial placeholder is idle, so the first request always passes.
            return cachedValue == null || cachedValue.eventType != LoadState.loaded
        }

        companion object {
            val instance = LoadNeededFilter()
        }
    }

    class OnNextHandler : (HybridAd) -> Unit {
        override fun invoke(p1: HybridAd) {
            // 缓存中已有加载成功的广告时，LoadNeededFilter 会跳过后续的加载事件
            Log.d(CardAdPreloader.getTag(CardAdPreloader), "onNext $p1")
            cache.value = p1
        }

        companion object {
            val instance = OnNextHandler()
        }
    }

    fun getTag(preloader: CardAdPreloader) : String {
        return "CardAdPreloaderTAG"
    }

    class OnErrorHandler : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            Log.d(getTag(CardAdPreloader), "onError $p1")
        }

        companion object {
            val instance = OnErrorHandler()
        }
    }

    /**
     * The cache's new value, e.g. the not-loaded placeholder once the card has taken the loaded ad.
     */
    fun add(ad: HybridAd) {
        cache.value = ad
    }
}
