/*
 * Builds one stream of ads from an ordered list of "source|type|unitId" strings by trying one unit
 * at a time. Each string becomes an AdDesc and then a cold Observable for that SDK.
 * PendingAdSource hands out the next of these on every subscription. A failed load is turned into
 * an error, and retry resubscribes, which takes the next unit. Once the list runs out, a
 * flow_failed marker becomes the error the caller finally receives.
 */
package app.ad.hybrid

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object AdLoader {

    /**
     * 传入广告配置，返回一个时间序列，按照时间顺序返回的不同类型的广告，最多取参数中配置的广告数目
     */
    @SuppressLint("CheckResult")
    fun loadAds(context: Context, unitIds: List<String>): Observable<HybridAd> {
        // Each entry must split into at least three parts, or splits.get throws
        // IndexOutOfBoundsException; any parts after the third are ignored.
        val adDescs = unitIds.map {
            val splits = it.split("|")
            AdDesc(splits.get(0), splits.get(1), splits.get(2))
        }
        val adLoadObservables = adDescs.map { adDesc ->
            when {
                adDesc.source.equals("admob") and adDesc.type.equals("native") -> {
                    Observable.create(AdMobNativeSource(adDesc.unitId))
                }
                adDesc.source.equals("admob") and adDesc.type.equals("banner") -> {
                    Observable.create(AdMobBannerSource(context, adDesc.unitId)).subscribeOn(AndroidSchedulers.mainThread())
                }
                adDesc.source.equals("fb") and adDesc.type.equals("native") -> {
                    Observable.create(FacebookNativeSource(adDesc.unitId)).subscribeOn(AndroidSchedulers.mainThread())
                }
                adDesc.source.equals("fb") and adDesc.type.equals("banner") -> {
                    Observable.create(FacebookBannerSource(context, adDesc.unitId)).subscribeOn(AndroidSchedulers.mainThread())
                }
                else -> {
                    Observable.create(AdMobNativeSource(adDesc.unitId))
                }
            }
        }.toMutableList()
        // The list must be mutable because PendingAdSource removes one entry per subscription; it
        // is built anew on each call, so separate calls never share progress.
        val consumer = Observable.create(PendingAdSource(adLoadObservables))
        // Example with two units: the first emits failed, failedChecker throws, and retry
        // resubscribes, so the second unit is tried. If that fails too, the third subscription
        // finds the list empty and emits flow_failed. retry(2) allows exactly these three
        // subscriptions. flowFailedChecker comes after retry, so its error reaches the subscriber
        // without another retry.
        val result = consumer.flatMap(IdentityMapper.identity)
                .doOnError(ErrorLogger.instance)
                .map(ResultChecker.failedChecker)
                .retry(unitIds.size.toLong())
                .map(ResultChecker.flowFailedChecker)
        return result
    }

    data class AdDesc(val source: String, val type: String, val unitId: String)


    class IdentityMapper : Function<Observable<HybridAd>, Observable<HybridAd>> {
        override fun apply(t: Observable<HybridAd>): Observable<HybridAd> = t

        companion object {
            val identity = IdentityMapper()
        }
    }

    /**
     * Type 0 rejects failed events and type 1 rejects flow_failed ones. Any other type throws
     * NullPointerException for every item. Items that pass are returned unchanged, so the same
     * HybridAd instance flows on.
     */
    class ResultChecker(val type: Int) : Function<HybridAd, HybridAd> {
        companion object {
            val failedChecker = ResultChecker(0)
            val flowFailedChecker = ResultChecker(1)
        }

        override fun apply(t: HybridAd): HybridAd {
            return when (type) {
                0 -> {
                    if (t.eventType == LoadState.failed) {
                        Log.d("AdLoaderTAG", "failed ${t.unitId}")
                        throw Error("ad load failed")
                    } else {
                        t
                    }
                }
                1 -> {
                    if (t.eventType == LoadState.flow_failed) {
                        Log.d("AdLoaderTAG", "flow failed ${t.unitId}")
                        throw Error("no ad availabe")
                    } else {
                        t
                    }
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }

    }

    /**
     * Runs before retry, so every failed unit is logged, not only the final error.
     */
    class ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Log.d("AdLoaderTAG", "doOnError $t")
            t?.printStackTrace()
        }

        companion object {
            val instance = ErrorLogger()
        }
    }
}
