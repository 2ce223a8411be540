package store

import android.content.Context
import offer.Offer

/**
 * What the VIP store screen shows: still loading, the offers on sale, or an error.
 */
sealed class StoreState

object StoreLoading : StoreState()

/**
 * The offers on sale. A coupon, when one is handed out, runs until countDownEnd (epoch ms).
 */
class StoreList(val offers: List<Offer>, val countDownEnd: Long? = null) : StoreState() {

    /** The store hands out no coupon. */
    fun coupon(context: Context): CharSequence? = null
}

/**
 * Nothing to sell. A cause, when there is one, can be resolved through VipApi.resolveError.
 */
class StoreError(val cause: Throwable?) : StoreState()
