package com.fenvaro.iab.worker;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import billing.BillingManager;

/**
 * Periodic work scheduled by IABInitializer: asks the billing manager to fetch the purchases and the
 * products from Play again.
 */
public class InAppBillingRefreshWorker extends Worker {

    public InAppBillingRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        BillingManager manager = BillingManager.Companion.getInstance((Application) getApplicationContext());
        manager.refreshPurchases();
        manager.refreshProducts();
        return Result.success();
    }
}
