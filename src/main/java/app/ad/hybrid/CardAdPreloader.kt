package app.ad.hybrid

import android.content.Context
import android.util.Log
import app.usage.ui.ValueHolder
import j.b.a.o_2
import m.a.j_2
import m.a.u.d
import m.a.u.e
import java.util.concurrent.TimeUnit

object CardAdPreloader {

    private val loadEvent = m.a.z.b<Int>()

    var loadJob : m.a.s.b? = null
        private set

    /**
     * Starts with an idle placeholder, so the first load event passes LoadNeededFilter.
     */
    val cache = ValueHolder<HybridAd>(HybridAd(null, "", AdType.NATIVE, LoadState.idle))

    fun loadNext() {
        Log.d(getTag(this), "loadNext")
        // The value 1 is never read. LoadSourcesMapper ignores it.
        loadEvent.a(1)
    }
    fun cancelLoad() {
        loadJob?.a()
        loadJob = null
    }

    /**
     * Calling this again replaces loadJob, so only the newest job is held here.
     */
    fun startLoading(context: Context) {
       loadJob?.a()
        loadJob = m.a.s.b()
        val loadSideEffectEvent = loadEvent.b(2L, TimeUnit.SECONDS)
                .a(LoadNeededFilter.instance)
                .a(m.a.y.b.b())
                .a(LoadSourcesMapper(context))

        val disposable = m.a.x.a_2.a(loadSideEffectEvent, OnErrorHandler.instance, null, OnNextHandler.instance, 2)
        o_2.i.a(disposable, loadJob!!)
    }

    class LoadSourcesMapper(val context: Context) : d<Int, j_2<HybridAd>> {
        /**
         * Every event loads the native id list, whatever its value.
         */
        override fun a(t: Int): j_2<HybridAd> {
            return AdLoader.loadAds(context, AdUnitConfig.nativeIds)
        }
    }

    class LoadNeededFilter : e<Int> {
        override fun a(t: Int): Boolean {
            val cachedValue = cache.get()
            // Idle, failed and flow_failed all allow a new load. Only a loaded ad blocks one.
            return cachedValue == null || cachedValue.eventType != LoadState.loaded
        }

        companion object {
            val instance = LoadNeededFilter()
        }
    }

    class OnNextHandler : (HybridAd) -> Unit {
        override fun invoke(p1: HybridAd) {
            // 缓存中已有加载成功的广告时，LoadNeededFilter 会跳过后续的加载事件
            CardAdPreloader.getTag(CardAdPreloader)
            Log.d(CardAdPreloader.getTag(CardAdPreloader), "onNext $p1")
            cache.set(p1)
        }

        companion object {
            val instance = OnNextHandler()
        }
    }

    fun getTag(j: CardAdPreloader) : String {
        return "CardAdPreloaderTAG"
    }

    class OnErrorHandler : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            // Errors are only logged, and cache keeps its previous value.
            Log.d(getTag(CardAdPreloader), "onError $p1")
        }

        companion object {
            val instance = OnErrorHandler()
        }
    }
}
