/*
 * Robolectric tests of the ad flow through real activities and the process-wide CardAdPreloader.
 * They check four things. MainActivity's banner is attached and released with the activity. The
 * dashboard's native card fills only after the list scrolls past the header, and it swaps to a
 * newer ad added to the preloader. AdLoader.loadAds tries "source|type|unit" ids in order until
 * one loads, or ends with an Error when all fail. Each ResultChecker rejects only its own state.
 * waitFor drives the main looper until a condition holds.
 */
package app.ad.hybrid

import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.chart.AdViewHolder
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.MainActivity
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The preloader is a process-wide object: start each test from its idle placeholder.
        CardAdPreloader.cache.value = HybridAd(null, "", AdType.NATIVE, LoadState.idle)
    }

    /** The SDKs answer on the main thread; the preloader's work hops through the io scheduler. */
    private fun waitFor(cond: () -> Boolean) {
        // Gives the asynchronous work five seconds of wall time.
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, then sleeps so io-scheduler threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Asserts once more, so a timeout fails the test instead of letting it go on.
        assertTrue(cond())
    }

    @Test
    fun mainActivityShowsTheBannerAndReleasesItOnDestroy() {
        // setup() takes the activity through creation to resumed and visible. The banner is
        // attached asynchronously after that.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        waitFor { activity.adBannerView != null }
        val container = activity.findViewById<LinearLayout>(R.id.adBannerContainer)
        // The first alternative banner id is AdMob's.
        val banner = activity.adBannerView as AdView
        assertSame(container, banner.parent)
        assertEquals(View.VISIBLE, container.visibility)
        // Checks the banner's unit through the text its first child shows.
        assertEquals("Ad ADMOB_ALT_BANNER_UNIT_ID", (banner.getChildAt(0) as TextView).text)

        // After destroy, the banner must be detached and emptied, its container hidden, and the
        // activity's field cleared.
        controller.pause().stop().destroy()
        assertNull(banner.parent)
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, banner.childCount)
        assertNull(activity.adBannerView)
    }

    @Test
    fun scrollingPastTheHeaderPreloadsTheNativeAdIntoTheCard() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // Grants usage access through the app-ops shadow before the activity starts.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.card_recycler_view)
        // Once its data arrives the dashboard holds 11 cards, and the ad card sits at position 5.
        waitFor { list.adapter!!.itemCount == 11 }
        val adPosition = 5
        list.scrollToPosition(adPosition)
        waitFor { list.findViewHolderForAdapterPosition(adPosition) != null }
        val holder = list.findViewHolderForAdapterPosition(adPosition) as AdViewHolder
        // Nothing is loaded before the list is scrolled past the header.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, holder.fbContainer.visibility)

        // Scrolls one pixel beyond activity.gradientHeight, which takes the list past the header.
        list.scrollBy(0, activity.gradientHeight + 1)
        // The native ids start with Audience Network's, which loads.
        waitFor { holder.fbContainer.visibility == View.VISIBLE }
        assertEquals(View.GONE, holder.admobContainer.visibility)
        // boundAd holds the ad the card rendered; here that ad is the Audience Network NativeAd.
        val fbAd = holder.boundAd!!.ad as NativeAd
        val layout = holder.fbContainer.getChildAt(0) as NativeAdLayout
        assertEquals(fbAd.advertiserName, layout.findViewById<TextView>(R.id.native_ad_title)!!.text)
        val fbButton = layout.findViewById<Button>(R.id.native_ad_call_to_action)!!
        // The call-to-action button is registered for clicks while the ad is shown.
        assertTrue(fbButton.hasOnClickListeners())
        // The card took the ad, so the preloader holds a not-loaded placeholder again.
        assertEquals(LoadState.notLoaded, CardAdPreloader.cache.value.eventType)

        // A later AdMob ad replaces it: the Audience Network ad is released and its container hidden.
        val next = AdLoader.loadAds(activity, listOf("admob|native|NEXT_UNIT")).test()
        waitFor { next.valueCount() == 1 }
        // loadAds is awaited on its own. The card sees the new ad only after add puts it into the
        // preloader's cache.
        CardAdPreloader.add(next.values()[0])
        waitFor { holder.admobContainer.visibility == View.VISIBLE }
        // The old button has lost its listener and the old container is emptied.
        assertFalse(fbButton.hasOnClickListeners())
        assertEquals(View.GONE, holder.fbContainer.visibility)
        assertEquals(0, holder.fbContainer.childCount)
        val adView = holder.admobContainer.getChildAt(0) as UnifiedNativeAdView
        assertEquals((next.values()[0].ad as UnifiedNativeAd).headline, (adView.headlineView as TextView).text)
        assertEquals(View.GONE, adView.priceView.visibility)
    }

    @Test
    fun aFailedSourceHandsOverToTheNext() {
        // The first id has an empty unit and fails, so the flow then tries the AdMob id.
        val obs = AdLoader.loadAds(app, listOf("fb|native|", "admob|native|NATIVE_UNIT")).test()
        waitFor { obs.valueCount() == 1 }
        // The first source's failure is not passed downstream as an error.
        obs.assertNoErrors()
        val ad = obs.values()[0]
        // The single emitted ad comes from the second id.
        assertEquals("NATIVE_UNIT", ad.unitId)
        assertEquals(LoadState.loaded, ad.eventType)
        assertTrue(ad.ad is UnifiedNativeAd)
    }

    @Test
    fun everySourceFailingEndsTheFlowWithNoAdAvailable() {
        // Both ids have empty units, so every source fails.
        val obs = AdLoader.loadAds(app, listOf("fb|banner|", "admob|banner|")).test()
        waitFor { obs.errorCount() == 1 }
        obs.assertNoValues()
        // The flow ends with one Error carrying this message and no ad.
        obs.assertError { it is Error && it.message == "no ad availabe" }
    }

    @Test
    fun resultCheckerTypes() {
        // Builds an ad in a given state; its other fields do not matter here.
        fun ad(state: LoadState) = HybridAd(null, "id", AdType.NATIVE, state)
        val failed = AdLoader.ResultChecker.failedChecker
        val flowFailed = AdLoader.ResultChecker.flowFailedChecker
        val loaded = ad(LoadState.loaded)
        // A loaded ad passes both checkers and comes back as the same instance.
        assertSame(loaded, failed.apply(loaded))
        assertSame(loaded, flowFailed.apply(loaded))
        assertEquals("ad load failed", assertThrows(Error::class.java) { failed.apply(ad(LoadState.failed)) }.message)
        // Each type rejects only its own state.
        val end = ad(LoadState.flow_failed)
        // failedChecker lets flow_failed through; only flowFailedChecker rejects it.
        assertSame(end, failed.apply(end))
        assertEquals("no ad availabe", assertThrows(Error::class.java) { flowFailed.apply(end) }.message)
        // A checker built with type 2 throws NullPointerException on apply, even for a loaded ad.
        assertThrows(NullPointerException::class.java) { AdLoader.ResultChecker(2).apply(loaded) }
    }
}
