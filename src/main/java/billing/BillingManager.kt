/*
 * Wraps the Play Billing client in one app-wide instance that connects when it is created. Once
 * setup succeeds, it loads product details and owned purchases and publishes both through two
 * state flows. Purchases from the update listener and from refreshes both go through
 * processPurchases. It keeps only purchased items whose signatures check out, and consumes or
 * acknowledges each one before mapping it into the app's purchase model. Product ids come from
 * three string-array resources and the verification key from manifest meta-data, and refreshes do
 * nothing until the client reports ready.
 */
package billing

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.fenvaro.iab.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.Purchase as PurchaseInfo
import model.PurchaseMapper
import security.Security
import kotlin.coroutines.CoroutineContext

/**
 * The constructor is private, so instances come only from getInstance; the class serves as both
 * the purchase-update listener and the connection-state listener for its own client.
 */
class BillingManager private constructor(application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    private class BillingScope : CoroutineScope {

        /**
         * Each read builds a fresh SupervisorJob paired with the IO dispatcher, so coroutines
         * launched here run on IO unless a launch names another dispatcher.
         */
        override val coroutineContext: CoroutineContext
            get() = SupervisorJob() + Dispatchers.IO

    }

    /**
     * Replaced wholesale by whichever finishes last: refreshPurchases or the coroutine started in
     * onPurchasesUpdated.
     */
    val purchasesFlow = MutableStateFlow<List<PurchaseInfo>>(emptyList())
    /**
     * Set only by refreshProducts and keyed by product id.
     */
    val productDetailsFlow = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())

    private val scope: CoroutineScope = BillingScope()

    private var billingKey: String = ""
    /**
     * Membership in this list alone decides whether processPurchases consumes a purchase or
     * acknowledges it.
     */
    private val consumableIds: List<String>
    private val nonConsumableIds: List<String>
    private val subscriptionIds: List<String>
    private val billingClient: BillingClient

    init {
        val bundle = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        // The key is stored under the package name plus ".BILLING_KEY" in the application's
        // manifest meta-data.
        billingKey = bundle.getString(application.packageName + ".BILLING_KEY", "")

        // The id lists are filled before startConnection because the setup callback triggers
        // refreshProducts, which reads them.
        consumableIds = application.resources.getStringArray(R.array.iab_consumable_ids).toList()
        nonConsumableIds = application.resources.getStringArray(R.array.iab_non_consumable_ids).toList()
        subscriptionIds = application.resources.getStringArray(R.array.iab_subscription_ids).toList()

        billingClient = BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // Connection is asynchronous; onBillingSetupFinished or onBillingServiceDisconnected
        // reports the outcome.
        billingClient.startConnection(this)
    }

    private fun isSignatureValid(purchase: Purchase): Boolean {
        // Checks the purchase's original JSON and signature against billingKey; processPurchases
        // drops any purchase that fails this check.
        return Security.verifyPurchase(billingKey, purchase.originalJson, purchase.signature)
    }

    /**
     * Returns only purchases in the PURCHASED state with a valid signature. Each one is consumed
     * or acknowledged before it is returned, and null or empty input gives an empty list.
     */
    private suspend fun processPurchases(purchases: List<Purchase>?): List<Purchase> {
        if (purchases.isNullOrEmpty()) {
            return emptyList()
        }

        val validPurchases = mutableListOf<Purchase>()
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }

            if (!isSignatureValid(purchase)) {
                Log.w(TAG, "processPurchases: Signature is not valid for: $purchase")
                continue
            }

            // Check if any of the purchased products are consumable
            var isConsumable = false
            // A purchase counts as consumable only if its consumable ids come before any other id.
            // For example, [c1, c2] is consumed, while [c1, n1] hits the non-consumable id after a
            // consumable one, logs an error, resets the flag and is acknowledged instead.
            for (productId in purchase.products) {
                if (productId in consumableIds) {
                    isConsumable = true
                    continue
                }

                // Assert all the purchased items are of same type
                if (isConsumable) {
                    Log.e(TAG, "Purchase cannot contain a mixture of consumable" +
                        "and non-consumable items: ${purchase.products}")
                    isConsumable = false
                    break
                }
            }

            // Consuming lets a consumable product be bought again; the result code is only logged.
            if (isConsumable) {
                val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                val value = billingClient.consumePurchase(params)
                Log.i(TAG, "consumePurchase: purchase = $purchase, code = ${value.billingResult.responseCode}, " +
                        "msg = ${value.billingResult.debugMessage}")
            } else {
                // Non-consumable
                if (!purchase.isAcknowledged) {
                    val acknowledge = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    val billingResult = billingClient.acknowledgePurchase(acknowledge)
                    Log.i(TAG, "acknowledgePurchase: purchase = $purchase, code = ${billingResult.responseCode}, " +
                            "msg = ${billingResult.debugMessage}")
                }
            }

            // The purchase is kept even if consume or acknowledge returned an error code, since
            // those results are only logged.
            validPurchases += purchase
        }
        return validPurchases
    }

    /**
     * Returns an empty map when the client is not ready, the id list is empty, the response is not
     * OK or no detail list came back.
     */
    private suspend fun queryProductDetails(
        productKeys: List<String>,
        productType: @BillingClient.ProductType String
    ): Map<String, ProductDetails> {
        if (!billingClient.isReady) {
            Log.e(TAG, "queryProductDetails: Google billing service is not ready yet.")
            return emptyMap()
        }

        if (productKeys.isEmpty()) {
            Log.e(TAG, "queryProductDetails: Product keys is empty")
            return emptyMap()
        }

        val productList = productKeys.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        val value = billingClient.queryProductDetails(params)
        Log.i(TAG, "queryProductDetails: productType: $productType, " +
                "code = ${value.billingResult.responseCode}, msg = ${value.billingResult.debugMessage}")
        if (value.billingResult.responseCode != BillingResponseCode.OK) {
            return emptyMap()
        }
        val productDetailsList = value.productDetailsList ?: return emptyMap()

        // Only INAPP and SUBS details are kept; a repeated product id keeps the last entry seen.
        return buildMap {
            for (productDetails in productDetailsList) {
                when (productDetails.productType) {
                    BillingClient.ProductType.INAPP,
                    BillingClient.ProductType.SUBS -> {
                        put(productDetails.productId, productDetails)
                    }
                }
            }
        }
    }

    /**
     * Any non-OK response yields an empty list, so one failing product type does not hide the
     * other in refreshPurchases.
     */
    private suspend fun queryPurchases(
        productType: @BillingClient.ProductType String
    ): List<Purchase> {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        val value = billingClient.queryPurchasesAsync(params)
        Log.i(TAG, "queryPurchases: productType = $productType, " +
                "code = ${value.billingResult.responseCode}, msg = ${value.billingResult.debugMessage}")
        if (value.billingResult.responseCode != BillingResponseCode.OK) {
            return emptyList()
        }

        val purchases = value.purchasesList
        return processPurchases(purchases)
    }

    /**
     * Called by the client after a purchase flow or when purchases change outside the app.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Log.i(TAG, "onPurchasesUpdated: code = ${result.responseCode}, msg = ${result.debugMessage}")
        // Codes other than OK, such as a cancelled purchase, are only logged.
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                scope.launch {
                    // The flow is set to the purchases from this callback alone; they are not
                    // merged with those loaded by refreshPurchases.
                    purchasesFlow.value = processPurchases(purchases).map { PurchaseMapper.map(it) }
                }
            }
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        Log.i(TAG, "onBillingSetupFinished: code = ${result.responseCode}, msg = ${result.debugMessage}")
        // Both refreshes depend on isReady, so they are started here once setup reports OK.
        if (result.responseCode == BillingResponseCode.OK) {
            refreshPurchases()
            refreshProducts()
        }
    }

    /**
     * Only logs; while disconnected, both refresh methods return early through their isReady
     * check.
     */
    override fun onBillingServiceDisconnected() {
        Log.e(TAG, "onBillingServiceDisconnected")
    }

    fun refreshProducts() {
        Log.i(TAG, "refreshProducts")
        if (!billingClient.isReady) {
            Log.i(TAG, "refreshProducts: BillingClient is not ready")
            return
        }
        // The three queries run concurrently as children of this coroutine.
        scope.launch(Dispatchers.Main) {
            val consumableProductDetailsDeferred = async {
                queryProductDetails(consumableIds, BillingClient.ProductType.INAPP)
            }
            val nonConsumableProductDetailsDeferred = async {
                queryProductDetails(nonConsumableIds, BillingClient.ProductType.INAPP)
            }
            val subscriptionProductDetailsDeferred = async {
                queryProductDetails(subscriptionIds, BillingClient.ProductType.SUBS)
            }

            // Maps are merged left to right, so if an id appears in more than one list, the later
            // map's entry wins. For example, an id listed as both non-consumable and subscription
            // keeps its subscription details.
            val productDetails =
                consumableProductDetailsDeferred.await() +
                nonConsumableProductDetailsDeferred.await() +
                subscriptionProductDetailsDeferred.await()
            productDetailsFlow.value = productDetails
        }
    }

    fun refreshPurchases() {
        Log.i(TAG, "refreshPurchases")
        if (!billingClient.isReady) {
            Log.i(TAG, "refreshPurchases: BillingClient is not ready")
            return
        }
        scope.launch(Dispatchers.Main) {
            val inappPurchasesDeferred = async {
                queryPurchases(BillingClient.ProductType.INAPP)
            }
            val subscriptionPurchasesDeferred = async {
                queryPurchases(BillingClient.ProductType.SUBS)
            }

            // In-app purchases come first in the list, followed by subscriptions.
            val purchases = inappPurchasesDeferred.await() + subscriptionPurchasesDeferred.await()
            purchasesFlow.value = purchases.map { PurchaseMapper.map(it) }
        }
    }

    companion object {
        private const val TAG = "InAppBilling"

        @Volatile
        private var instance: BillingManager? = null

        fun getInstance(application: Application): BillingManager =
            instance ?: synchronized(this) {
               instance ?: BillingManager(application)
            }.also { instance = it }
    }
}
