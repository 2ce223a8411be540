/*
 * Coordinates banner, native, interstitial and app open ads for the process. Each kind is loaded
 * by walking the configured source list in order and falling through to the next source on error.
 * Sources, exclusions and display times come from the Application when it implements
 * AdsConfigProvider, and each load first checks consent through canRequestAds and then asks
 * displayRule, keyed by the persisted open count. The instance observes ProcessLifecycleOwner:
 * ON_CREATE restores the open count and each ON_START schedules an app open attempt on the tracked
 * activity. The host calls onAppOpened at each open to bump the count and reset per-open state,
 * and the consent methods run UMP and report through ConsentResultListener.
 */
package ads.appopen

import callback.AdCallback
import callback.AdLoadCallback
import callback.AdOutcomeCallback
import callback.AdRequestCallback
import callback.AdShowCallback
import callback.AdStateCallback
import callback.AdsConfigProvider
import source.AppOpenAdSource
import source.BannerAdSource
import source.InterstitialAdSource
import source.NativeAdSource
import rule.AdsDisplayRule
import rule.DefaultAdsDisplayRule
import util.consentParameters
import util.dpToPx
import util.isLargeDevice
import util.isNotExcludedActivity
import util.isRestrictedRegion
import util.systemBarsHeight
import common.ActivityLifecycleTracker
import common.AdStateHolder
import common.SingletonHolder
import result.AdLoadResult
import entry.AdSourceEntry
import store.StoreRegionProvider
import com.fenvaro.promotion.ads.helper.AppOpenAdsActivity
import com.fenvaro.promotion.ads.helper.R
import com.google.android.ump.UserMessagingPlatform

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 全局广告管理器：按来源顺序加载/展示各类广告，处理用户同意（UMP），
 * 并在应用回到前台时展示开屏广告。
 */
class AppOpenAdManager private constructor(private val application: Application) : LifecycleEventObserver {

    companion object {
        /**
         * Key under which onAppOpened persists adsAppOpenCount and ON_CREATE reads it back;
         * changing it loses the stored count.
         */
        private const val APP_OPEN_TIME_KEY = "app_open_time"

        /** Store region code of the mainland store. */
        private const val REGION_MAINLAND: Int = 1

        /**
         * Instance creation is delegated to SingletonHolder with the private constructor, so
         * callers reach the manager only through getInstance.
         */
        private val instanceHolder = SingletonHolder<AppOpenAdManager, Application>(::AppOpenAdManager)

        @JvmStatic
        fun getInstance(application: Application): AppOpenAdManager = instanceHolder.getInstance(application)
    }

    // === State ===

    private val sharePrefs = application.getSharedPreferences("ads_helper_config", Context.MODE_PRIVATE)

    /**
     * Entries in the order the loading chains walk them. It is filled in init, and one
     * ListIterator over it is shared by a chain across all its recursive retries.
     */
    private val adSources = ArrayList<AdSourceEntry>()

    /**
     * Activity classes on which showAppOpenAdOnStart shows no app open ad. They are matched with
     * isInstance, so subclasses are excluded too. The list stays empty when the Application is not
     * an AdsConfigProvider.
     */
    private val excludeAppOpenAdsActivity = ArrayList<Class<*>>()

    /**
     * UMP consent state for the application, read by canRequestAds and refreshed by the consent
     * request methods.
     */
    private val consentInfo = UserMessagingPlatform.getConsentInformation(application)

    /**
     * Claimed by loadAdsOnce so onConsentComplete fires at most once per open; onAppOpened clears
     * it.
     */
    private val loadInProgress = AtomicBoolean(false)

    /**
     * When false, reloadAppOpenAd and the foreground show both return at once.
     */
    private var appOpenAdEnabled = true

    /**
     * No replay or buffer, so an emit with no collector is dropped. Emits run in GlobalScope so
     * the ad callbacks never suspend: true when an app open ad starts, false when it ends.
     */
    private val appOpenShowingEvents = MutableSharedFlow<Boolean>()
    val appOpenShowingFlow: SharedFlow<Boolean> = appOpenShowingEvents

    /**
     * Mirrors appOpenShowingFlow for LiveData observers; set with postValue so it can be updated
     * from any thread.
     */
    private val _state: MutableLiveData<Boolean> = AdStateHolder()
    val state: LiveData<Boolean> = _state

    /**
     * Chosen in init and rebuilt in onAppOpened, so any state the rule gathers through markShown
     * lasts only until the next open.
     */
    var displayRule: AdsDisplayRule
        private set

    /**
     * Held weakly so a destroyed activity is not kept alive; updated from onActivityStarted.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /**
     * Holds the view loaded by loadAppOpenAd; replaced on each load and cleared by
     * releaseAppOpenAd.
     */
    var appOpenAdContainer: FrameLayout? = null
        private set
    /**
     * Result of the last successful loadAppOpenAd, released together with its container.
     */
    private var appOpenAd: AdLoadResult? = null
    private var nativeAdContainer: FrameLayout? = null
    private var nativeAd: AdLoadResult? = null

    // === Frequency control ===
    // Persisted in SharedPreferences so the open-count survives process kills.
    private var adsAppOpenCount = 0

    /**
     * Display count handed to DefaultAdsDisplayRule. It comes from
     * AdsConfigProvider.displayTimes() or defaults to 4.
     */
    private var adsDisplayTimes = 0

    /**
     * Lets warmUpWebViewEngine run its body once per open; cleared in onAppOpened.
     */
    private var webViewWarmedUp = false
    /**
     * Stops requestAdsIfNeeded from re-running the UMP update within one open. It is set before
     * the request, so a second call made before the callback returns is skipped as well.
     */
    private var consentFormRequested = false

    /**
     * One-shot: the next foreground app open attempt is skipped and the flag is cleared.
     */
    private var skipNextShow = false
    /**
     * Set once reloadAppOpenAd has run in this open; from then on showAppOpenAdOnStart also
     * reloads on each foregrounding.
     */
    private var appOpenAdAutoLoading = false
    /**
     * Set by preventFullScreenAd. It blocks showFullScreenAd and the foreground app open show
     * until onAppOpened clears it.
     */
    private var appOpenAdPrevented = false

    /**
     * Configuration is read once here. Later, sources and exclusions are only reset in
     * onAppOpened, never rebuilt.
     */
    init {
        if (application is AdsConfigProvider) {
            adSources.clear()
            adsDisplayTimes = application.displayTimes()
            val largeDevice = isLargeDevice()
            val sources = application.adsSources()
            excludeAppOpenAdsActivity.clear()
            excludeAppOpenAdsActivity.add(AppOpenAdsActivity::class.java)
            // Example: sources [A, 4629, B] on a large device become [4629, A, B]; on other
            // devices the order is kept.
            for (entry in sources) {
                // Source 4629 goes first on a large device.
                if (entry.sourceId() == 4629 && largeDevice) adSources.add(0, entry)
                else adSources.add(entry)
                // Each entry's own activities are excluded from app open shows.
                excludeAppOpenAdsActivity.addAll(entry.activityClasses())
            }
            excludeAppOpenAdsActivity.addAll(application.excludeAppOpenAdsActivities())
        } else {
            adsDisplayTimes = 4
        }
        // An Application implementing IAdsHelperConfig supplies its own rule; otherwise the
        // default rule is built from adsDisplayTimes.
        displayRule = if (application is IAdsHelperConfig) application.adsDisplayRule() else DefaultAdsDisplayRule(adsDisplayTimes)
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleTracker() {
            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                // While an app open ad is loading, the tracked activity is kept, so an activity
                // started meanwhile does not become the target of the foreground show.
                if (!isAppOpenLoading()) {
                    currentActivity?.clear()
                    currentActivity = WeakReference(activity)
                }
            }
        }) // Track current Activity
        // From here on, onStateChanged gets ON_CREATE once for the process and ON_START each time
        // the app comes to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this) // Observe the process lifecycle.
    }

    // === Banner ===

    fun loadBannerAdDefault(context: Context, viewGroup: ViewGroup) {
        // Uses all defaults: layout 200, empty scenario, adScenario -1 and no callback.
        loadBannerAd(context, viewGroup)
    }

    fun loadBannerAd(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String = "",
        adScenario: Int = -1,
        callback: AdShowCallback? = null
    ) {
        // With no sources the call ends silently, and no callback is invoked.
        if (adSources.isEmpty()) {
            return
        }
        // A fresh iterator starts the chain at the first source. The type 200 matches the one
        // bindBannerAd passes to showBannerView.
        showFromSource(context, adSources.listIterator(), viewGroup, 200, scenario, adScenario, callback = callback)
    }

    fun loadBannerAdScenario(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String = "",
        adScenario: Int = -1,
        callback: AdShowCallback? = null
    ) {
        if (adSources.isEmpty()) {
            return
        }
        // Type 205 pairs with bindBannerAdScenario.
        showFromSource(context, adSources.listIterator(), viewGroup, 205, scenario, adScenario, callback = callback)
    }

    fun bindBannerAd(viewGroup: ViewGroup) {
        // Forwards the view to every banner source, not only the one that loaded.
        showBannerView(200, viewGroup)
    }

    fun bindBannerAdScenario(viewGroup: ViewGroup) {
        showBannerView(205, viewGroup)
    }

    /**
     * Loads an ad from the banner sources into [appOpenAdContainer].
     * The cover layout (203) is used when the screen space left is smaller than the ad height.
     */
    fun loadAppOpenAd(context: Context, scenario: String = "", adScenario: Int = -1, show: AdShowCallback? = null) {
        if (adSources.isEmpty()) {
            return
        }

        // Drops any previous app open view first, so only one container is held at a time.
        releaseAppOpenAd()
        appOpenAdContainer = FrameLayout(context)

        val resources = context.resources
        val adHeight = adsAppOpenSize(context)
        val displayHeight = resources.displayMetrics.heightPixels
        val barsHeight = context.systemBarsHeight()
        val adMaskViewHeight = resources.getDimensionPixelSize(R.dimen.ad_mask_view_height)
        // Example: a 2000 px display, 150 px of system bars and a 400 px mask leave 1450 px. A 250
        // dp ad at density 3 is 750 px, so 204 is chosen; with only 700 px left, 203 would be.
        val heightLeft = displayHeight - barsHeight - adMaskViewHeight
        val nativeScenario = if (heightLeft < adHeight) 203 else 204
        showFromSource(
            context, adSources.listIterator(), appOpenAdContainer!!,
            nativeScenario, scenario, adScenario,
            callback = object : AdShowCallback {
                // Keeps the result so releaseAppOpenAd can release it later.
                override fun onSuccess(ad: AdLoadResult) {
                    appOpenAd = ad
                    show?.onSuccess(ad)
                }

                override fun onError(errorMsg: String) {
                    show?.onError(errorMsg)
                }
            },
        )
    }

    fun loadAppOpenAdNow(context: Context, scenario: String, adScenario: Int) {
        // No callback is passed, so the loaded ad is reachable only through appOpenAd.
        loadAppOpenAd(context, scenario, adScenario)
    }

    // === Native ===

    fun loadNativeAdScenario(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String,
        adScenario: Int,
        withStyle: Boolean,
        show: AdCallback?
    ) {
        if (adSources.isEmpty()) {
            return
        }
        // A value of 0 passes no background drawable to the native source.
        val adStyle = if (withStyle) R.drawable.native_ad_style else 0
        showNativeFromSource(context, adSources.listIterator(), viewGroup, 302, scenario, adScenario, adStyle, show)
    }

    // === Interstitial ===

    fun loadFullScreenAdNow(context: Context) {
        loadInterstitialAd(context)
    }

    fun loadInterstitialAd(context: Context, show: AdLoadCallback<Unit>? = null) {
        if (adSources.isEmpty()) {
            return
        }
        // Type 100 is also the one isInterstitialReady and showFullScreenAdWith use.
        loadInterstitialFromSource(context, adSources.listIterator(), 100, show)
    }

    fun showFullScreenAdNow(activity: Activity): Boolean = showFullScreenAd(activity)

    /**
     * Shows an interstitial when the display rule prefers it, otherwise falls back
     * to the ad shown by the application config.
     */
    fun showFullScreenAd(
        activity: Activity,
        scenario: String = "",
        reloadAfterShow: Boolean = true,
        show: AdStateCallback? = null
    ): Boolean {
        // Returns false without consulting the rule while preventFullScreenAd(true) is in effect.
        if (appOpenAdPrevented) {
            return false
        }
        val interstitialReady = isInterstitialReady()
        // The fallback is off unless the Application implements IAdsHelperConfig and enables it.
        val fallbackEnabled = (application as? IAdsHelperConfig)?.isFallbackEnabled() ?: false
        var shown = false
        // The rule decides from readiness. If it declines, it may still allow the config ad, based
        // on the open count.
        if (displayRule.preferInterstitial(interstitialReady)) {
            shown = showFullScreenAdWith(activity, scenario, reloadAfterShow, show)
        } else if (displayRule.allowsFallback(adsAppOpenCount, fallbackEnabled)) {
            // Without IAdsHelperConfig there is no config ad, so shown stays false.
            if (application is IAdsHelperConfig) {
                shown = application.showConfigAd(activity, object : AdStateCallback {
                    override fun onShowStarted() {
                        show?.onShowStarted()
                    }

                    override fun onShowEnded() {
                        show?.onShowEnded()
                    }
                })
            }
        }
        return shown
    }

    fun showFullScreenAdWith(
        activity: Activity,
        scenario: String,
        reloadAfterShow: Boolean,
        show: AdStateCallback?
    ): Boolean {
        // Checked before the callback is wrapped, so an unready state returns false and fires no
        // callbacks.
        if (!isInterstitialReady()) {
            return false
        }
        val showCallback = object : AdStateCallback {
            override fun onShowStarted() {
                show?.onShowStarted()
            }

            override fun onShowEnded() {
                show?.onShowEnded()
                if (reloadAfterShow) {
                    // The reload is posted on the main thread one second after the ad closes, with
                    // the activity as its context.
                    Handler(Looper.getMainLooper()).postDelayed({
                        loadInterstitialAd(activity)
                    }, 1_000L)
                }
            }
        }
        // The first interstitial source whose show returns true wins, and later sources are not
        // tried.
        for (entry in adSources) {
            val result = entry.sourceAt(1)
            if (result is InterstitialAdSource && result.show(activity, 100, scenario, showCallback)) {
                return true
            }
        }
        return false
    }

    // === App open ===

    fun showAppOpenAdWithoutDelay(activity: Activity) {
        loadAppOpenAdTryWith(activity)
    }

    /**
     * Shows a ready app open ad, either inside a container or through [AppOpenAdsActivity].
     */
    fun loadAppOpenAdTryWith(activity: Activity, result: AdOutcomeCallback? = null) {
        // Without consent, nothing is shown and result gets no callback.
        if (!canRequestAds()) {
            return
        }
        // Only the first source that reports ready is used; the break ends the scan whichever
        // branch ran.
        for (entry in adSources) {
            val source = entry.sourceAt(4) as? AppOpenAdSource
            if (source != null && source.isReady(activity, 500)) {
                // A cached ad is shown into a new, unattached FrameLayout; otherwise
                // AppOpenAdsActivity is started to show it.
                if (source.hasCachedAd(500)) {
                    showAppOpenAdInView(activity, FrameLayout(activity), result)
                } else {
                    AppOpenAdsActivity.start(activity)
                }
                break
            }
        }
    }

    fun showAppOpenAdInView(activity: Activity, viewGroup: ViewGroup?, callback: AdOutcomeCallback?) {
        // Unlike loadAppOpenAdTryWith, every app open source is asked to show, in list order,
        // until the exclusive source has been handled.
        for (entry in adSources) {
            val source = entry.sourceAt(4)
            if (source is AppOpenAdSource) {
                source.show(activity, 500, viewGroup, object : AdOutcomeCallback {
                    override fun onShowFailed(errorMsg: String) {
                        // A failed show triggers a reload so a fresh ad is ready for the next
                        // attempt.
                        super.onShowFailed(errorMsg)
                        reloadAppOpenAd()
                        callback?.onShowFailed(errorMsg)
                    }

                    override fun onShowStarted() {
                        // State and flow turn true before the caller hears onShowStarted, and
                        // markShown then records the show on the current rule.
                        _state.postValue(true)
                        GlobalScope.launch { appOpenShowingEvents.emit(true) }
                        callback?.onShowStarted()
                        displayRule.markShown()
                    }

                    override fun onShowEnded() {
                        // Reloads after close, so the next foreground show has an ad.
                        _state.postValue(false)
                        GlobalScope.launch { appOpenShowingEvents.emit(false) }
                        reloadAppOpenAd()
                        callback?.onShowEnded()
                    }
                })
            }
            if (isExclusiveSource(entry)) {
                break
            }
        }
    }

    fun triggerReloadAppOpenAd() {
        reloadAppOpenAd()
    }

    /**
     * Loads through the application context rather than an activity. Nothing happens without
     * consent or while app open ads are disabled.
     */
    fun reloadAppOpenAd(callback: AdRequestCallback? = null) {
        if (!canRequestAds()) {
            return
        }
        if (!appOpenAdEnabled) {
            return
        }
        // Marks that app open ads were requested this open, which makes each later ON_START reload
        // too.
        appOpenAdAutoLoading = true
        loadAppOpenFromSource(application, adSources.listIterator(), 500, callback)
    }

    fun skipNextShow() {
        skipNextShow = true
    }

    fun preventFullScreenAd(value: Boolean) {
        appOpenAdPrevented = value
    }

    // === Consent ===

    fun requestAdsIfNeeded(activity: Activity, listener: ConsentResultListener) {
        // The region is read once per call. Mainland and restricted regions skip the form, and
        // canRequestAds below then returns true for them anyway.
        var isMainlandStore = false
        if (application is StoreRegionProvider) {
            isMainlandStore = application.region() == REGION_MAINLAND
        }
        // The UMP update runs once per open; later calls only reach the check at the end.
        if (!consentFormRequested) {
            consentFormRequested = true
            consentInfo.requestConsentInfoUpdate(activity, application.consentParameters(),
                {
                    if (!isMainlandStore && !application.isRestrictedRegion()) {
                        // The form appears only when UMP requires it. On a normal dismissal the
                        // callback gets a null error.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                            if (error != null) {
                                Log.e("UMP", "onConsentFormDismissed: ${error.message}")
                            }
                            if (consentInfo.canRequestAds()) {
                                // This path and the check below can both fire in one open;
                                // loadAdsOnce lets only the first through.
                                loadAdsOnce(listener)
                            } else {
                                listener.onConsentError(error?.message)
                            }
                        }
                    }
                },
                { error ->
                    listener.onConsentError(error.message)
                })
        }
        // Runs immediately on the consent already stored, so a returning user with consent is
        // served before the update finishes.
        if (canRequestAds()) {
            loadAdsOnce(listener)
        }
    }

    /**
     * Unlike requestAdsIfNeeded, it always issues the UMP update and ignores loadInProgress, so
     * onConsentComplete can fire on every call.
     */
    fun requestAdsIfNeededForce(activity: Activity, listener: ConsentResultListener) {
        var isMainlandStore = false
        if (application is StoreRegionProvider) {
            isMainlandStore = application.region() == REGION_MAINLAND
        }
        consentInfo.requestConsentInfoUpdate(
            activity,
            application.consentParameters(),
            {
                // Set only after a successful update, so a failed update leaves requestAdsIfNeeded
                // free to try again.
                consentFormRequested = true
                if (!isMainlandStore && !application.isRestrictedRegion()) {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                        if (error != null) {
                            Log.e("UMP", "onConsentFormDismissed: ${error.message}")
                        }
                        if (consentInfo.canRequestAds()) {
                            warmUpWebViewEngine()
                            listener.onConsentComplete()
                        } else {
                            listener.onConsentError(error?.message)
                        }
                    }
                } else {
                    // Mainland and restricted regions complete without a form.
                    warmUpWebViewEngine()
                    listener.onConsentComplete()
                }
            },
            { error ->
                listener.onConsentError(error.message)
            })
    }

    fun requestConsentAndCheck(activity: Activity): Boolean {
        // The update is asynchronous and its callbacks are empty, so the returned value reflects
        // consent as stored at call time.
        consentInfo.requestConsentInfoUpdate(activity, application.consentParameters(), {}, {})
        return canRequestAds()
    }

    /**
     * Called when the app is opened.
     * Increments the open count that drives [displayRule] decisions and resets per-open state.
     */
    fun onAppOpened() {
        // Counts opens across processes. ON_CREATE loads the stored value and this adds one, so a
        // stored 3 becomes 4 and is written back below.
        adsAppOpenCount++
        appOpenAdAutoLoading = false
        appOpenAdPrevented = false
        sharePrefs.edit().putInt(APP_OPEN_TIME_KEY, adsAppOpenCount).apply()
        // Builds a fresh rule for each open, using the same choice as init.
        displayRule = if (application is IAdsHelperConfig) application.adsDisplayRule() else DefaultAdsDisplayRule(adsDisplayTimes)
        loadInProgress.set(false)
        webViewWarmedUp = false
        consentFormRequested = false
        releaseAppOpenAd()
        releaseNativeAd()
        // Each source drops its per-open state, while order and exclusions stay as built in init.
        adSources.forEach { it.reset() }
    }

    // === Ad view management ===

    fun releaseAppOpenAd() {
        // Releases the ad before emptying its container and dropping both references.
        appOpenAd?.release()
        appOpenAd = null
        appOpenAdContainer?.removeAllViews()
        appOpenAdContainer = null
    }

    fun releaseNativeAd() {
        // Before the native ad is released, the container goes through releaseView to every native
        // source.
        nativeAdContainer?.let { releaseView(it) }
        nativeAd?.release()
        nativeAd = null
        nativeAdContainer?.removeAllViews()
        nativeAdContainer = null
    }

    /**
     * Hands the view to every native source with type 308.
     */
    fun releaseView(adView: ViewGroup) = showNativeView(308, adView)

    /**
     * Every entry is visited; entries whose slot 0 is not a BannerAdSource are skipped.
     */
    private fun showBannerView(adScenario: Int, view: ViewGroup) = adSources.forEach {
        val result = it.sourceAt(0)
        if (result is BannerAdSource) result.show(adScenario, view)
    }

    private fun showNativeView(adScenario: Int, view: ViewGroup) = adSources.forEach {
        val result = it.sourceAt(2)
        if (result is NativeAdSource) result.show(adScenario, view)
    }

    /**
     * 250 dp in pixels; loadAppOpenAd compares it with the free screen height.
     */
    fun adsAppOpenSize(context: Context): Int = context.dpToPx(250)

    fun warmUpWebViewEngine() {
        // The flag is set only after the WebView and every preload succeed. If either throws, it
        // stays clear and the next call tries again.
        if (webViewWarmedUp) return
        try {
            // Creating a WebView initializes the WebView engine up front.
            WebView(application)
            adSources.forEach {
                it.preload(application)
            }
            webViewWarmedUp = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // === Ad state utilities ===

    fun isAppOpenReady(context: Context): Boolean {
        // True if any app open source is ready for type 500; any stops at the first match.
        return adSources.any {
            val result = it.sourceAt(4)
            result is AppOpenAdSource && result.isReady(context, 500)
        }
    }

    fun isAppOpenLoaded(): Boolean {
        return adSources.any {
            val result = it.sourceAt(4)
            result is AppOpenAdSource && result.isLoaded(500)
        }
    }

    /**
     * Also read by the activity tracker in init to keep the current activity unchanged while
     * loading.
     */
    fun isAppOpenLoading(): Boolean {
        return adSources.any {
            val result = it.sourceAt(4)
            result is AppOpenAdSource && result.isLoading(500)
        }
    }

    /**
     * Both checks use type 100, the same one loadInterstitialAd requests.
     */
    fun isInterstitialReady(): Boolean = isNextAdReady(100)

    fun hasFullScreenLoadingAd(): Boolean = isNextAdLoading(100)

    private fun isNextAdReady(adScenario: Int): Boolean {
        return adSources.any {
            val result = it.sourceAt(1)
            result is InterstitialAdSource && result.isReady(adScenario)
        }
    }

    private fun isNextAdLoading(adScenario: Int): Boolean {
        return adSources.any {
            val result = it.sourceAt(1)
            result is InterstitialAdSource && result.isLoading(adScenario)
        }
    }

    /** Showing the app open ad stops after this source. */
    private fun isExclusiveSource(entry: AdSourceEntry): Boolean = entry.sourceId() == 4631

    // === Internal: loading chains ===
    // Each chain tries the sources in order; on error the next source is tried until the last one fails.

    private fun showFromSource(
        context: Context,
        sources: ListIterator<AdSourceEntry>,
        viewGroup: ViewGroup,
        adType: Int,
        scenario: String,
        adScenario: Int,
        adWidth: Int = 0,
        adHeight: Int = 0,
        callback: AdShowCallback?
    ) {
        // Consent is checked at every step, so a chain that started with consent stops if consent
        // is lost part way.
        if (!canRequestAds()) {
            return
        }
        // Checked before each source. A refusal reports "Rule interception" and ends the chain.
        if (!displayRule.allowsBanner(adsAppOpenCount)) {
            callback?.onError("Rule interception")
            return
        }
        if (!sources.hasNext()) return
        // The index is taken before next(), so the error handler knows whether this was the last
        // entry.
        val index = sources.nextIndex()
        val entry = sources.next()
        val result = entry.sourceAt(0) as? BannerAdSource
        result?.load(context, adType, entry.sourceId(), viewGroup, scenario, adScenario, adWidth, adHeight,
            object : AdShowCallback {
                override fun onDismissed() {
                    callback?.onDismissed()
                }

                // Dismissal is allowed when the caller gave no callback.
                override fun canDismiss(): Boolean = callback?.canDismiss() ?: true

                override fun onSuccess(ad: AdLoadResult) {
                    callback?.onSuccess(ad)
                }

                override fun onError(errorMsg: String) {
                    // Example: with 3 sources, an error at index 0 or 1 recurses on the same
                    // iterator to the next entry, and an error at index 2 reports to the caller.
                    if (index >= adSources.size - 1) callback?.onError(errorMsg)
                    else showFromSource(context, sources, viewGroup, adType, scenario, adScenario, adWidth, adHeight, callback)
                }
            })
    }

    /**
     * Same fall-through chain as showFromSource, but it uses slot 2 and allowsNative and also
     * forwards clicks.
     */
    private fun showNativeFromSource(
        context: Context,
        sources: ListIterator<AdSourceEntry>,
        viewGroup: ViewGroup,
        adType: Int,
        scenario: String,
        adScenario: Int,
        adStyle: Int,
        callback: AdCallback?
    ) {
        if (!canRequestAds()) {
            return
        }
        if (!displayRule.allowsNative(adsAppOpenCount)) {
            callback?.onError("Rule interception")
            return
        }
        if (!sources.hasNext()) return
        val index = sources.nextIndex()
        val entry = sources.next()
        val result = entry.sourceAt(2) as? NativeAdSource
        result?.load(context, adType, entry.sourceId(), viewGroup, scenario, adScenario, adStyle,
            object : AdCallback {
                override fun onDismissed() {
                    callback?.onDismissed()
                }

                override fun canDismiss(): Boolean = callback?.canDismiss() ?: true

                override fun onClicked() {
                    callback?.onClicked()
                }

                override fun onSuccess(ad: AdLoadResult) {
                    callback?.onSuccess(ad)
                }

                override fun onError(errorMsg: String) {
                    if (index >= adSources.size - 1) callback?.onError(errorMsg)
                    else showNativeFromSource(context, sources, viewGroup, adType, scenario, adScenario, adStyle, callback)
                }
            })
    }

    /**
     * Same chain for interstitials, using slot 1 and allowsInterstitial; success carries no ad
     * object.
     */
    private fun loadInterstitialFromSource(
        context: Context,
        sources: ListIterator<AdSourceEntry>,
        adType: Int,
        callback: AdLoadCallback<Unit>?
    ) {
        if (!canRequestAds()) {
            return
        }
        if (!displayRule.allowsInterstitial(adsAppOpenCount)) {
            callback?.onError("Rule interception")
            return
        }
        if (!sources.hasNext()) return
        val index = sources.nextIndex()
        val entry = sources.next()
        val result = entry.sourceAt(1) as? InterstitialAdSource
        result?.load(context, adType, entry.sourceId(),
            object : AdLoadCallback<Unit> {
                override fun onSuccess(ad: Unit) {
                    callback?.onSuccess(ad)
                }

                override fun onError(errorMsg: String) {
                    if (index >= adSources.size - 1) callback?.onError(errorMsg)
                    else loadInterstitialFromSource(context, sources, adType, callback)
                }
            })
    }

    /**
     * Chain for app open ads in slot 4. Unlike the other chains it does not check consent, relying
     * on reloadAppOpenAd having done so.
     */
    private fun loadAppOpenFromSource(
        context: Context,
        sources: ListIterator<AdSourceEntry>,
        adType: Int,
        callback: AdRequestCallback?
    ) {
        if (!displayRule.allowsAppOpen(adsAppOpenCount)) {
            callback?.onError("Rule interception")
            return
        }
        if (!sources.hasNext()) return
        val index = sources.nextIndex()
        val entry = sources.next()
        val result = entry.sourceAt(4) as? AppOpenAdSource
        result?.load(context, adType, entry.sourceId(),
            object : AdRequestCallback {
                override fun onSuccess(ad: Unit) {
                    callback?.onSuccess(ad)
                }

                override fun onError(errorMsg: String) {
                    if (index >= adSources.size - 1) callback?.onError(errorMsg)
                    else loadAppOpenFromSource(context, sources, adType, callback)
                }
            })
    }

    // === Internal: consent state ===

    /** Mainland stores and restricted regions do not wait for consent. */
    private fun canRequestAds(): Boolean {
        // Example: a StoreRegionProvider reporting region 1 returns true at once, while a region
        // outside the restricted set defers to UMP.
        return if ((application !is StoreRegionProvider || application.region() != REGION_MAINLAND) &&
            !application.isRestrictedRegion()
        ) {
            consentInfo.canRequestAds()
        } else {
            true
        }
    }

    private fun loadAdsOnce(listener: ConsentResultListener) {
        // getAndSet checks and claims the flag in one atomic step, so two callers cannot both
        // pass.
        if (loadInProgress.getAndSet(true)) return
        warmUpWebViewEngine()
        listener.onConsentComplete()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Restores the count once per process, since the process owner reports ON_CREATE
                // only once.
                adsAppOpenCount = sharePrefs.getInt(APP_OPEN_TIME_KEY, 0)
            }

            Lifecycle.Event.ON_START -> {
                // Delay slightly to ensure lifecycle is settled
                Handler(Looper.getMainLooper()).postDelayed({
                    showAppOpenAdOnStart()
                }, 100L)
            }

            else -> {
            }
        }
    }

    /**
     * Reloads the app open ad if one was requested before and shows it on the current
     * activity unless that activity is excluded.
     */
    private fun showAppOpenAdOnStart() {
        // Order matters: the reload runs before skipNextShow is consumed, so a skipped
        // foregrounding still refreshes the ad.
        if (!canRequestAds()) {
            return
        }
        if (!appOpenAdEnabled) {
            return
        }
        if (appOpenAdAutoLoading) {
            reloadAppOpenAd()
        }
        if (skipNextShow) {
            skipNextShow = false
            return
        }
        if (appOpenAdPrevented) {
            return
        }
        // The target is the last activity started, held weakly; if it has been collected, nothing
        // is shown.
        currentActivity?.get()?.let { activity ->
            if (excludeAppOpenAdsActivity.none { it.isInstance(activity) }) {
                // A second exclusion check goes through the activity helper, and then the rule
                // must allow a show on resume.
                if (activity.isNotExcludedActivity(activity.javaClass) && displayRule.allowsAppOpenOnResume()) {
                    loadAppOpenAdTryWith(activity)
                }
            }
        }
    }

}
