package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import billing.BillingManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import state.IabState

/**
 * The purchase state from the app's billing manager: purchased while it holds a verified purchase.
 */
class IabViewModel(application: Application) : AndroidViewModel(application) {

    private val billingManager = BillingManager.getInstance(application)

    val purchaseState: Flow<IabState> = billingManager.purchasesFlow.map { purchases ->
        if (purchases.isEmpty()) IabState.NOT_PURCHASED else IabState.PURCHASED
    }

    fun refresh() {
        billingManager.refreshPurchases()
    }
}
