/*
 * Fills a Google Mobile Ads NativeAdView from a NativeAd using one fixed layout.
 * populateNativeAdView first puts a fresh MediaView into the media container, then registers the
 * headline, body, call-to-action, icon and advertiser views with the NativeAdView. Each of those
 * views is shown or hidden depending on whether the ad supplies that asset. When media content
 * exists, tagView is pinned over the media area with the headline below it; otherwise the media
 * container is hidden and tagView and headline are rechained. setNativeAd runs last, after every
 * asset view is registered and filled.
 */
package ads.nativeview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.promotion.ads.admob.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdTemplate : BaseNativeAdTemplate() {
    override val tag: String = NativeAdTemplate::class.java.simpleName

    override fun getLayoutResId(scaleFactor: Float): Int {
        return R.layout.h
    }

    override fun populateNativeAdView(nativeAd: NativeAd, nativeAdView: NativeAdView) {
        val mediaContainer = nativeAdView.findViewById<FrameLayout>(R.id.g)
        if (mediaContainer != null) {
            // A new MediaView is built on every call, so a reused NativeAdView never keeps the old
            // ad's media.
            val mediaView = MediaView(nativeAdView.context)

            // Clean up previous media view if exists
            mediaContainer.removeAllViews()
            // MATCH_PARENT in both directions makes the media fill the whole container.
            mediaContainer.addView(
                mediaView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // If the container is missing, mediaView is never set here, and the media block below
            // is skipped unless an earlier call already set one.
            nativeAdView.mediaView = mediaView
        }

        val headlineView = nativeAdView.findViewById<TextView>(R.id.f)
        val bodyView = nativeAdView.findViewById<TextView>(R.id.c)
        val callToActionView = nativeAdView.findViewById<View>(R.id.d)
        val advertiserView = nativeAdView.findViewById<TextView>(R.id.a)
        val iconView = nativeAdView.findViewById<ImageView>(R.id.b)
        val tagView = nativeAdView.findViewById<View>(R.id.h) as TextView

        nativeAdView.headlineView = headlineView
        nativeAdView.bodyView = bodyView
        nativeAdView.callToActionView = callToActionView
        nativeAdView.iconView = iconView
        nativeAdView.advertiserView = advertiserView
        // A null headline collapses the view with GONE, so views constrained to it close the gap.
        nativeAdView.headlineView?.let {
            if (nativeAd.headline != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.headline
            } else {
                it.visibility = View.GONE
            }
        }

        // If no MediaView is registered, tagView and headline keep whatever constraints they
        // currently have.
        nativeAdView.mediaView?.let { currentMediaView ->
            if (nativeAd.mediaContent != null) {
                mediaContainer?.visibility = View.VISIBLE
                currentMediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // The non-null assertion relies on the mediaContent check just above.
                currentMediaView.setMediaContent(nativeAd.mediaContent!!)

                // 调整 tag 的布局参数, 约束到 media view
                val layoutParams = tagView.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topToTop = R.id.g
                    layoutParams.startToStart = R.id.g
                    // -1 is ConstraintLayout's UNSET and clears the vertical constraint set in the
                    // other branch, so only the top-to-top link to the media container remains.
                    layoutParams.topToBottom = -1
                    val dp0_5 = tagView.resources.getDimensionPixelOffset(R.dimen.a)
                    layoutParams.setMargins(dp0_5, dp0_5, dp0_5, dp0_5)
                    // Assigning the params back requests a new layout; changing the fields alone
                    // does not apply them.
                    tagView.layoutParams = layoutParams
                }

                // 调整 headline 的布局参数
                val headlineLayoutParams = headlineView?.layoutParams
                if (headlineLayoutParams is ConstraintLayout.LayoutParams) {
                    // The headline is placed below the media container, so the order is media,
                    // then headline, with tagView overlaid on the media.
                    headlineLayoutParams.topToBottom = R.id.g
                    headlineView?.layoutParams = headlineLayoutParams
                }
            } else {
                mediaContainer?.visibility = View.GONE

                // 调整 tag 的布局参数, 约束到 headline view
                val layoutParams = tagView.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.startToStart = R.id.f
                    // With the container GONE, ConstraintLayout shrinks it to a point, so tagView
                    // sits where the media would have started.
                    layoutParams.topToBottom = R.id.g
                    layoutParams.topToTop = -1
                    layoutParams.setMargins(0, 0, 0, 0)
                    tagView.layoutParams = layoutParams
                }

                // 调整 headline 的布局参数
                val headlineLayoutParams = headlineView?.layoutParams
                if (headlineLayoutParams is ConstraintLayout.LayoutParams) {
                    // The headline is chained below tagView, which gives the order tagView, then
                    // headline.
                    headlineLayoutParams.topToBottom = R.id.h
                    headlineView?.layoutParams = headlineLayoutParams
                }
            }
        }

        nativeAdView.bodyView?.let {
            if (nativeAd.body != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.body
            } else {
                it.visibility = View.GONE
            }
        }

        nativeAdView.callToActionView?.let {
            if (nativeAd.callToAction != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.callToAction
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so neighbouring views do
                // not move when the call to action is missing.
                it.visibility = View.INVISIBLE
            }
        }

        nativeAdView.iconView?.let {
            val icon = nativeAd.icon
            var iconDrawable: Drawable? = null
            if (icon != null) {
                iconDrawable = icon.drawable
            }
            // The icon is hidden both when there is no image and when the image has no drawable.
            if (icon == null || iconDrawable == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                (it as ImageView).setImageDrawable(iconDrawable)
            }
        }

        nativeAdView.starRatingView?.let {
            if (nativeAd.starRating != null) {
                it.visibility = View.VISIBLE
                (it as RatingBar).rating = nativeAd.starRating!!.toFloat()
            } else {
                it.visibility = View.GONE
            }
        }

        nativeAdView.advertiserView?.let {
            if (nativeAd.advertiser != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.advertiser
            } else {
                it.visibility = View.INVISIBLE
            }
        }
        // The SDK binds the ad to the views registered above, so this call must come after all of
        // them are set.
        nativeAdView.setNativeAd(nativeAd)
    }
    fun getPreferredHeight(): Int{
        return 300
    }
    /**
     * All three label getters pass defaultResId together with a fixed number to resolveString, and
     * differ only in that number.
     */
    override fun getSponsoredLabel(context: Context, defaultResId: Int): String {
        return resolveString(context, defaultResId, 6319)
    }

    override fun getPriceLabel(context: Context, defaultResId: Int): String {
        return resolveString(context, defaultResId, 6320)
    }

    override fun getStoreLabel(context: Context, defaultResId: Int): String {
        return resolveString(context, defaultResId, 6318)
    }
}
