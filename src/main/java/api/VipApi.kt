package api

import android.app.Activity
import billing.BillingConnector
import billing.BillingManager
import com.android.billingclient.api.ProductDetails
import com.fenvaro.iab.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import offer.Offer
import offer.SubscriptionOffer
import store.StoreError
import store.StoreList
import store.StoreState

/**
 * The VIP store over the app's billing manager: the offers come from Play's product details, the VIP
 * state from the verified purchases, and purchases are launched through a BillingConnector.
 */
class VipApi(activity: Activity) {

    private val billingManager = BillingManager.getInstance(activity.application)
    private val connector = BillingConnector(
        activity,
        activity.resources.getStringArray(R.array.iab_non_consumable_ids).toList(),
        activity.resources.getStringArray(R.array.iab_subscription_ids).toList()
    )

    suspend fun refresh() {
        billingManager.refreshPurchases()
        billingManager.refreshProducts()
    }

    fun vipState(): VipState = VipState(billingManager.purchasesFlow.value.isNotEmpty())

    /** With no product details from Play there is nothing to sell. */
    fun storeFlow(): Flow<StoreState> =
        combine(billingManager.productDetailsFlow, billingManager.purchasesFlow) { details, purchases ->
            if (details.isEmpty()) {
                StoreError(null)
            } else {
                val held = purchases.map { it.sku }
                StoreList(details.values.map { offerOf(it, it.productId in held) })
            }
        }

    private fun offerOf(details: ProductDetails, held: Boolean): Offer {
        val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
        return if (phase != null) {
            SubscriptionOffer(details.productId, details.name, phase.formattedPrice, months(phase.billingPeriod), held)
        } else {
            // A one-time purchase never ends, so it is the longest offer.
            val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
            Offer(details.productId, details.name, price, Int.MAX_VALUE, held)
        }
    }

    /** ISO 8601 billing period in months: P1M is 1, P3M 3, P1Y 12; weeks and days count 0. */
    private fun months(period: String): Int {
        val match = Regex("P(\\d+)([YM])").find(period) ?: return 0
        return match.groupValues[1].toInt() * if (match.groupValues[2] == "Y") 12 else 1
    }

    suspend fun purchase(activity: Activity, offer: Offer) = withContext(Dispatchers.Main) {
        if (offer is SubscriptionOffer) connector.subscribe(activity, offer.productId)
        else connector.purchase(activity, offer.productId)
    }

    /** Asks Play for the products again. */
    fun resolveError(activity: Activity, cause: Throwable) {
        billingManager.refreshProducts()
    }

    fun release() {
        connector.release()
    }
}

data class VipState(val isVip: Boolean)
