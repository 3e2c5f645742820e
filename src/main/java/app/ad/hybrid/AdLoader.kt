package app.ad.hybrid

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import m.a.j_2
import m.a.r.a.a_2
import m.a.u.c_2
import m.a.u.d

object AdLoader {

    /**
     * 传入广告配置，返回一个时间序列，按照时间顺序返回的不同类型的广告，最多取参数中配置的广告数目
     */
    @SuppressLint("CheckResult")
    fun loadAds(context: Context, unitIds: List<String>): j_2<HybridAd> {
        // Each entry must be "source|type|unitId". Fewer than three parts throws
        // IndexOutOfBoundsException, and extra parts are ignored, so "fb|native|X" gives
        // AdDesc("fb", "native", "X").
        val adDescs = unitIds.map {
            val splits = it.split("|")
            AdDesc(splits.get(0), splits.get(1), splits.get(2))
        }
        val adLoadObservables = adDescs.map { adDesc ->
            when {
                // `and` does not short-circuit, so both comparisons always run.
                adDesc.source.equals("admob") and adDesc.type.equals("native") -> {
                    val obs: j_2<HybridAd> = j_2.a(AdMobNativeSource(adDesc.unitId))
                    obs
                }
                adDesc.source.equals("admob") and adDesc.type.equals("banner") -> {
                    val obs: j_2<HybridAd> = j_2.a(AdMobBannerSource(context, adDesc.unitId)).b(a_2.a())
                    obs
                }
                adDesc.source.equals("fb") and adDesc.type.equals("native") -> {
                    val obs: j_2<HybridAd> = j_2.a(FacebookNativeSource(adDesc.unitId)).b(a_2.a())
                    obs
                }
                adDesc.source.equals("fb") and adDesc.type.equals("banner") -> {
                    val obs: j_2<HybridAd> = j_2.a(FacebookBannerSource(context, adDesc.unitId)).b(a_2.a())
                    obs
                }
                else -> {
                    val obs: j_2<HybridAd> = j_2.a(AdMobNativeSource(adDesc.unitId))
                    obs
                }
            }
        }.toMutableList()
        // PendingAdSource removes entries from this list as it goes, which is why it was made
        // mutable.
        val consumer = j_2.a(PendingAdSource(adLoadObservables))
        val result = consumer.a(IdentityMapper.identity)
                .a(ErrorLogger.instance)
                .b(ResultChecker.failedChecker)
                .a(unitIds.size.toLong())
                .b(ResultChecker.flowFailedChecker)
        return result
    }

    data class AdDesc(val source: String, val type: String, val unitId: String)


    class IdentityMapper : d<j_2<HybridAd>, j_2<HybridAd>> {
        override fun a(t: j_2<HybridAd>): j_2<HybridAd> = t

        companion object {
            val identity = IdentityMapper()
        }
    }

    /**
     * Type 0 rejects failed ads and type 1 rejects flow_failed ads, both by throwing Error. Any
     * other type always throws NullPointerException.
     */
    class ResultChecker(val type: Int) : d<HybridAd, HybridAd> {
        companion object {
            val failedChecker = ResultChecker(0)
            val flowFailedChecker = ResultChecker(1)
        }

        /**
         * An ad in any other state passes through unchanged.
         */
        override fun a(t: HybridAd): HybridAd {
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
     * Only logs. The throwable may be null, in which case nothing is printed beyond the log line.
     */
    class ErrorLogger : c_2<Throwable> {
        override fun a(t: Throwable?) {
            Log.d("AdLoaderTAG", "doOnError $t")
            t?.printStackTrace()
        }

        companion object {
            val instance = ErrorLogger()
        }
    }
}
