/*
 * Gives a ConstraintLayout the height of its parent. When there are more than three offer items,
 * it adds extra height. The height of one offer item is measured once, when the view is built. The
 * caller supplies the item count, and onMeasure then forces an exact height from it.
 */
package fenvaro.iab.lib.vip.activity

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import fenvaro.iab.lib.vip.R
import kotlin.math.roundToInt

/**
 * 在最新商品List中，当有三项以上时，增加高度
 */
internal class KuxunVipBillingScrollView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private var offerItemCount = 0
    val offerItemHeight: Int

    init {
        val offerView =
            LayoutInflater.from(context).inflate(R.layout.item_vip_offer, null)
        // Measures a separate copy of the item layout at a fixed 1440 px width, with no limit on
        // height. This gives one item height to use for every row.
        offerView.measure(
            MeasureSpec.makeMeasureSpec(1440, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        offerItemHeight = offerView.measuredHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 5 items of 200 px each and a parent 1000 px tall, the height is 1000 + 200 × 2.5 =
        // 1500. With three items or fewer, it uses just the parent's height.
        val height = if (offerItemCount > 3) {
            MeasureSpec.makeMeasureSpec(
                (parentHeight + (offerItemHeight * (offerItemCount - 2.5f)).roundToInt()),
                MeasureSpec.EXACTLY
            )
        } else {
            MeasureSpec.makeMeasureSpec(
                parentHeight,
                MeasureSpec.EXACTLY
            )
        }
        
        Log.d("KuxunVipBillingScrollView", "onMeasure: height=${MeasureSpec.getSize(height)}")
        super.onMeasure(widthMeasureSpec, height)
    }

    private fun getParentView(): View {
        // The cast throws if the parent is not a View. The height read is whatever the parent last
        // measured.
        return parent as View
    }

    private val parentHeight: Int
        get() = getParentView().measuredHeight

    internal fun setOfferItemCount(offerItemCount: Int) {
        // Setting the count does not request a new layout. The value is used in the next measure
        // pass.
        this.offerItemCount = offerItemCount
    }
}
