/*
 * Shows the current plan with its feature list, and lets the user see when the plan was bought or
 * open an upgrade screen. The billing connector covers one one-time product and three
 * subscriptions. purchaseCallback handles the one-time product and purchasesListener handles the
 * subscriptions, and both write the shared plan text and purchaseTimeMillis. A tap on the purchase
 * time reads that field, and the change button opens PurchasesActivity with the same features. An
 * OK result that carries data under request code 1365 is passed back to this screen's caller, and
 * the screen then closes.
 */
package com.fenvaro.iab.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.iab.R
import billing.InAppBillingConnector
import billing.PurchaseCallback
import billing.PurchasesListener
import adapter.FeaturesAdapter
import params.IabFeature
import params.IabParams
import util.RomDetector
import util.StatusBarStyler
import model.Purchase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VIPActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var inAppBillingConnector: InAppBillingConnector
    private lateinit var subscriptionPlanTextView: AppCompatTextView
    private lateinit var changeButton: AppCompatButton
    /**
     * Purchase time of the plan shown. 0 means no plan, and then the date dialog is not shown.
     */
    private var purchaseTimeMillis: Long = 0
    /**
     * Kept so the change button can pass the same features on to the upgrade screen.
     */
    private var features: ArrayList<IabFeature> = ArrayList()

    companion object {
        /**
         * Opens this screen for the result of an upgrade made from it, under the purchase screen's
         * request code.
         */
        @JvmStatic
        fun start(activity: Activity, params: IabParams) {
            val intent = Intent(activity, VIPActivity::class.java)
            // Only the features go into the intent, and onCreate reads nothing else from it.
            intent.putExtra("purchases_features", params.features)
            activity.startActivityForResult(intent, 1365)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code, a cancel or a null data intent leaves this screen open. A matching
        // result is handed to this screen's own caller unchanged.
        if (requestCode == 1365 && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        val decorView = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Here the light status bar does not depend on an extra. Xiaomi and Oppo ROMs get the
        // extra StatusBarStyler call, and the standard flag is always added, giving dark icons on
        // the white bar.
        if (RomDetector.isXiaomi()) {
            StatusBarStyler.setLight(window, true)
        } else if (RomDetector.isOppo()) {
            StatusBarStyler.setLight(window, true)
        }
        decorView.systemUiVisibility =
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.argb(33, 0, 0, 0)

        // The sku strings tested in the two callbacks below must equal these ids for a plan to be
        // shown. Any other sku falls to the no-plan text.
        inAppBillingConnector = InAppBillingConnector(
            this,
            inApps = listOf("one_time_purchase"),
            subs = listOf(
                "monthly_purchase",
                "quarterly_purchase",
                "annually_purchase"
            )
        )
        inAppBillingConnector.addPurchasesListener(purchasesListener)
        // Both are registered, and whichever reports last decides the plan shown and the stored
        // time.
        inAppBillingConnector.addPurchaseCallback(purchaseCallback)

        val close = findViewById<AppCompatImageView>(R.id.vip_close_image_view)
        val purchaseTime = findViewById<AppCompatTextView>(R.id.purchase_time_text_view)
        subscriptionPlanTextView = findViewById(R.id.plan_text_view)
        changeButton = findViewById(R.id.purchases_change_button)
        features = intent.getParcelableArrayListExtra("purchases_features") ?: ArrayList()
        val featureRecyclerView = findViewById<RecyclerView>(R.id.vip_features_recycler_view)
        featureRecyclerView.setHasFixedSize(true)
        featureRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        featureRecyclerView.adapter = FeaturesAdapter(features, 1)

        close.setOnClickListener(this)
        purchaseTime.setOnClickListener(this)
        changeButton.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppBillingConnector.disconnect()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.purchase_time_text_view) {
            // A time of 0 means no known purchase, so the tap does nothing. For example, after a
            // sku outside the known ids, the field is reset to 0.
            if (purchaseTimeMillis != 0L) {
                // 将Millis转为yyyy-MM-dd结构
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // SimpleDateFormat uses the device's default time zone, so the day shown follows
                // local time.
                val purchaseDate: String = dateFormat.format(Date(purchaseTimeMillis))
                val alertBuilder = AlertDialog.Builder(this)
                // Inflated with a null parent because the dialog supplies its own container.
                val dateView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_time, null)
                val purchaseDateText: AppCompatTextView = dateView.findViewById(R.id.time_text_view)
                purchaseDateText.text = purchaseDate
                alertBuilder.setView(dateView)
                alertBuilder.setCancelable(true)
                alertBuilder.show()
            }
        } else if (id == R.id.purchases_change_button) {
            // The title is replaced with the upgrade string, and the features are the ones this
            // screen received.
            val purchasesConfig = IabParams.Builder()
                .setFeatures(features)
                .setTitle(getString(R.string.iab_upgrade_subscription))
                .build()
            PurchasesActivity.start(this, purchasesConfig)
        } else if (id == R.id.vip_close_image_view) {
            finish()
        }
    }

    private val purchaseCallback: PurchaseCallback = object : PurchaseCallback {
        // Product details are not used on this screen.
        override fun onProductDetailsLoaded(productDetailsMap: MutableMap<*, *>) {
        }

        override fun onPurchaseChanged(purchase: Purchase) {
            // The one-time product shows its own plan and hides the change button. No code in this
            // screen makes the button visible again.
            if (TextUtils.equals(purchase.sku, "one_time_purchase")) {
                purchaseTimeMillis = purchase.time
                subscriptionPlanTextView.text = getString(R.string.iab_plan_one_time)
                changeButton.visibility = View.GONE
            } else {
                // Any other sku clears the time and shows no plan, and this also overwrites a
                // subscription that purchasesListener showed earlier.
                purchaseTimeMillis = 0
                subscriptionPlanTextView.text = getString(R.string.iab_plan_none)
            }
        }

        // A restored purchase does not update this screen.
        override fun onPurchaseRestored(purchase: Purchase) {
        }
    }

    // Shows the active subscription plan and remembers its purchase time
    private val purchasesListener: PurchasesListener = PurchasesListener { purchase ->
        val sku = purchase.sku
        // Each known subscription sets its own plan label and keeps its purchase time. For
        // example, a quarterly_purchase with time T makes a later tap on the purchase time show
        // T's date. Unlike the one-time branch, this listener never changes the change button.
        when (sku) {
            "monthly_purchase" -> {
                purchaseTimeMillis = purchase.time
                subscriptionPlanTextView.text =
                    getString(R.string.iab_plan_monthly)
            }

            "quarterly_purchase" -> {
                purchaseTimeMillis = purchase.time
                subscriptionPlanTextView.text =
                    getString(R.string.iab_plan_quarterly)
            }

            "annually_purchase" -> {
                purchaseTimeMillis = purchase.time
                subscriptionPlanTextView.text =
                    getString(R.string.iab_plan_annually)
            }

            else -> {
                // An unknown sku clears the time, so the date dialog stays closed, and the label
                // shows no plan.
                purchaseTimeMillis = 0
                subscriptionPlanTextView.text =
                    getString(R.string.iab_plan_none)
            }
        }
    }
}
