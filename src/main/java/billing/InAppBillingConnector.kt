/*
 * Adapts a BillingConnector to two simpler listener types. A subscription report goes to one
 * PurchasesListener success call whether the subscription was found held or just bought. A
 * one-time purchase found held goes to a PurchaseCallback as both restored and changed, while a
 * new purchase result goes only as changed. Prices reach the callback only on the one-time side,
 * because the subscription adapter drops them.
 */
package billing

import android.app.Activity
import model.ProductDetailsItem
import model.Purchase

/**
 * A BillingConnector heard through one listener for the subscriptions and one callback for the one-time
 * products.
 */
class InAppBillingConnector(
    activity: Activity,
    inApps: List<String> = emptyList(),
    subs: List<String> = emptyList()
) : BillingConnector(activity, inApps, subs) {

    fun addPurchasesListener(listener: PurchasesListener) {
        setSubscriptionListener(object : ProductDetailsListener {
            override fun onProductDetailsQueried(productDetailsMap: MutableMap<String, ProductDetailsItem>) {
            }

            override fun onSubscriptionQueried(purchase: Purchase) = listener.onPurchaseSuccess(purchase)

            override fun onSubscriptionResult(purchase: Purchase) = listener.onPurchaseSuccess(purchase)
        })
    }

    fun addPurchaseCallback(callback: PurchaseCallback) {
        setPurchaseListener(object : PurchaseListener {
            override fun onPurchaseQueried(purchase: Purchase) {
                // Restored is called before changed for each held purchase, so a callback sees the
                // restore first.
                callback.onPurchaseRestored(purchase)
                callback.onPurchaseChanged(purchase)
            }

            override fun onProductDetailsQueried(productDetailsMap: MutableMap<String, ProductDetailsItem>) =
                callback.onProductDetailsLoaded(productDetailsMap)

            override fun onPurchaseResult(purchase: Purchase) = callback.onPurchaseChanged(purchase)
        })
    }

    fun launchPurchase(activity: Activity, sku: String) {
        purchase(activity, sku)
    }

    fun disconnect() {
        release()
    }
}
