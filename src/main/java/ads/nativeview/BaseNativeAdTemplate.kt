package ads.nativeview

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * A native ad's layout and how a loaded ad fills it. The labels an ad shows (sponsored, price, store)
 * are the app's strings: no ad network settings give other labels under their keys here.
 */
abstract class BaseNativeAdTemplate {
    abstract val tag: String

    abstract fun getLayoutResId(scaleFactor: Float): Int

    abstract fun populateNativeAdView(nativeAd: NativeAd, nativeAdView: NativeAdView)

    open fun getSponsoredLabel(context: Context, defaultResId: Int): String = context.getString(defaultResId)

    open fun getPriceLabel(context: Context, defaultResId: Int): String = context.getString(defaultResId)

    open fun getStoreLabel(context: Context, defaultResId: Int): String = context.getString(defaultResId)

    /** The label for key: the app's string. */
    protected fun resolveString(context: Context, defaultResId: Int, key: Int): String = context.getString(defaultResId)
}
