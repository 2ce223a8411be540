/*
 * Runs through AndroidX App Startup and schedules InAppBillingRefreshWorker every 30 minutes, only
 * while a network is connected, as unique work named after the worker's simple class name.
 */
package com.fenvaro.iab

import android.content.Context
import androidx.startup.Initializer
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.fenvaro.iab.worker.InAppBillingRefreshWorker
import java.util.concurrent.TimeUnit

class IABInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = PeriodicWorkRequest.Builder(
            InAppBillingRefreshWorker::class.java,
            30,
            TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .build()
        val workManager = WorkManager.getInstance(context)
        // With KEEP, a request already queued under this name stays untouched, so running create
        // again on a later process start does not restart the 30-minute period.
        workManager.enqueueUniquePeriodicWork(
            InAppBillingRefreshWorker::class.java.simpleName,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // App Startup runs WorkManagerInitializer first, so WorkManager.getInstance in create
        // finds it ready.
        return listOf(WorkManagerInitializer::class.java)
    }
}
