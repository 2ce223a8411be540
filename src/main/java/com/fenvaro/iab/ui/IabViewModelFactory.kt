/*
 * Supplies PurchasesActivity with an AndroidViewModelFactory that builds an IabViewModel from the
 * activity's application, whatever model class is requested.
 */
package com.fenvaro.iab.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.IabViewModel

class IabViewModelFactory(private val activity: PurchasesActivity, application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        IabViewModel(activity.application) as T

}
