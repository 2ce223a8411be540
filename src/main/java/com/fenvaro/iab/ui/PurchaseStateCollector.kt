package com.fenvaro.iab.ui

import kotlinx.coroutines.flow.FlowCollector
import state.IabState

/**
 * Stateless object passed to collect in PurchasesActivity.initViewModel.
 */
object PurchaseStateCollector : FlowCollector<IabState> {

    // The collected state is not acted upon yet
    override suspend fun emit(value: IabState) {
        val isPurchased = value is IabState.Purchased
    }

}
