/*
 * Wraps one BillingClient for a screen. Construction starts the connection, and a successful setup
 * queries product details and held purchases for both product lists, filling two maps that later
 * calls read. A product must be in productDetails before purchase, subscribe or changeSubscription
 * can start a flow, and heldPurchases supplies the old token for a subscription change.
 * Subscription results go to the ProductDetailsListener and one-time product results to the
 * PurchaseListener. A successful flow also refreshes the app-wide BillingManager, and release ends
 * the connection.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import model.ProductDetailsItem
import model.PurchaseMapper

/**
 * A screen's connection to Play Billing for the given one-time products and subscriptions: it reports the
 * connection, the prices and the purchases held, launches purchase flows and reports their outcome.
 */
open class BillingConnector(
    activity: Activity,
    private val inAppSkus: List<String>,
    private val subscriptionSkus: List<String>
) : PurchasesUpdatedListener, BillingClientStateListener {

    private val application = activity.application
    /**
     * Built on the application context, so the client holds no reference to the activity.
     * enablePendingPurchases is called before build, and setListener routes purchase results to
     * onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()
    private val productDetails = mutableMapOf<String, ProductDetails>()
    /**
     * Keyed by product id. A purchase that covers several products is stored under each of them.
     */
    private val heldPurchases = mutableMapOf<String, Purchase>()

    private var connectionListener: ConnectionListener? = null
    private var subscriptionListener: ProductDetailsListener? = null
    private var purchaseListener: PurchaseListener? = null

    init {
        // Setup results reach only the connection listener that is set by the time
        // onBillingSetupFinished runs.
        client.startConnection(this)
    }

    fun setConnectionListener(listener: ConnectionListener) {
        connectionListener = listener
    }

    fun setSubscriptionListener(listener: ProductDetailsListener) {
        subscriptionListener = listener
    }

    fun setPurchaseListener(listener: PurchaseListener) {
        purchaseListener = listener
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        val isOk = result.responseCode == BillingResponseCode.OK
        connectionListener?.onConnectionChanged(isOk, result.responseCode)
        // On failure only the listener hears of it, and no product or purchase query is made.
        if (isOk) {
            query(ProductType.INAPP, inAppSkus)
            query(ProductType.SUBS, subscriptionSkus)
        }
    }

    override fun onBillingServiceDisconnected() {
        connectionListener?.onConnectionChanged(false, BillingResponseCode.SERVICE_DISCONNECTED)
    }

    private fun query(type: String, skus: List<String>) {
        // An empty list skips both the details query and the purchase query for that type.
        if (skus.isEmpty()) return
        val products = skus.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, list ->
            if (result.responseCode != BillingResponseCode.OK) return@queryProductDetailsAsync
            val items = mutableMapOf<String, ProductDetailsItem>()
            for (details in list) {
                productDetails[details.productId] = details
                items[details.productId] = ProductDetailsItem(priceOf(details))
            }
            if (type == ProductType.SUBS) subscriptionListener?.onProductDetailsQueried(items)
            else purchaseListener?.onProductDetailsQueried(items)
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) return@queryPurchasesAsync
            for (purchase in purchases) {
                purchase.products.forEach { heldPurchases[it] = purchase }
                if (type == ProductType.SUBS) subscriptionListener?.onSubscriptionQueried(PurchaseMapper.map(purchase))
                else purchaseListener?.onPurchaseQueried(PurchaseMapper.map(purchase))
            }
        }
    }

    /** The price of a one-time product, or the recurring price of a subscription's first offer. */
    private fun priceOf(details: ProductDetails): Pair<Double, String>? {
        details.oneTimePurchaseOfferDetails?.let {
            // Micros are converted to units, so 4,990,000 micros is 4.99 in the product's
            // currency.
            return it.priceAmountMicros / 1_000_000.0 to it.priceCurrencyCode
        }
        // The last phase is the recurring price after any intro phases, so a free trial followed
        // by 4.99 a month gives 4.99. A product with neither kind of offer gives null.
        val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
        return phase?.let { it.priceAmountMicros / 1_000_000.0 to it.priceCurrencyCode }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancelled or failed flow returns here, before any listener call or refresh.
        if (result.responseCode != BillingResponseCode.OK || purchases == null) return
        for (purchase in purchases) {
            purchase.products.forEach { heldPurchases[it] = purchase }
            // A purchase that matches both lists counts as a subscription. Products in neither
            // list are still stored in heldPurchases but reach no listener.
            if (purchase.products.any { it in subscriptionSkus }) {
                subscriptionListener?.onSubscriptionResult(PurchaseMapper.map(purchase))
            } else if (purchase.products.any { it in inAppSkus }) {
                purchaseListener?.onPurchaseResult(PurchaseMapper.map(purchase))
            }
        }
        // The app-wide manager verifies and acknowledges the new purchase.
        BillingManager.getInstance(application).refreshPurchases()
    }

    fun purchase(activity: Activity, sku: String) {
        launch(activity, sku, null)
    }

    fun subscribe(activity: Activity, sku: String) {
        // Takes the same path as purchase; launch sets the offer token.
        launch(activity, sku, null)
    }

    fun changeSubscription(activity: Activity, newSku: String, oldSku: String) {
        // If no purchase of oldSku was seen, the token is null and the flow starts as a plain
        // purchase without update params.
        launch(activity, newSku, heldPurchases[oldSku]?.purchaseToken)
    }

    /** Nothing starts while Play has given no details of the product. */
    private fun launch(activity: Activity, sku: String, oldPurchaseToken: String?) {
        val details = productDetails[sku] ?: return
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // One-time products have no subscription offers, so no token is set for them. A
        // subscription uses its first offer's token.
        details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build()))
        if (oldPurchaseToken != null) {
            params.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchaseToken).build()
            )
        }
        client.launchBillingFlow(activity, params.build())
    }

    fun release() {
        client.endConnection()
    }
}
