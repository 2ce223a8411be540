/*
 * Shows a purchase screen for the monthly and annually subscriptions, with a title and a feature
 * list read from the launching intent. onCreate styles the system bars, creates the billing
 * connector for the two subscription ids, registers purchasesListener and then wires the clicks.
 * onDestroy disconnects the connector. A tap on either plan starts that purchase, and a successful
 * purchase ends the screen with RESULT_OK, the sku and a purchased flag.
 */
package com.fenvaro.iab.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.iab.R
import billing.InAppBillingConnector
import billing.PurchasesListener
import adapter.FeaturesAdapter
import params.IabFeature
import util.RomDetector
import util.StatusBarStyler
import model.Purchase

class SimplePurchasesActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate and disconnected in onDestroy, so it is live for the whole visible life
     * of the screen.
     */
    private lateinit var inAppBillingConnector: InAppBillingConnector

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_purchases)
        val decorView = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Content is laid out behind the status bar, so the layout itself has to leave room for
        // it.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // The light status bar is the default, and only an extra set to false keeps the dark
        // icons. Xiaomi and Meizu ROMs get the StatusBarStyler call as well, and every ROM then
        // gets the standard light-status-bar flag.
        if (intent.getBooleanExtra("purchases_is_light_status_bar", true)) {
            if (RomDetector.isXiaomi()) {
                StatusBarStyler.setLight(window, true)
            } else if (RomDetector.isMeizu()) {
                StatusBarStyler.setLight(window, true)
            }
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.statusBarColor = Color.TRANSPARENT
        // Alpha 33 out of 255 over black gives a faint scrim behind the navigation buttons.
        window.navigationBarColor = Color.argb(33, 0, 0, 0)
        inAppBillingConnector = InAppBillingConnector(
            this, subs = listOf(
                "monthly_purchase",
                "annually_purchase"
            )
        )
        inAppBillingConnector.addPurchasesListener(purchasesListener)

        val close = findViewById<AppCompatImageView>(R.id.back_image_view)
        val monthly = findViewById<RelativeLayout>(R.id.monthly_purchase_layout)
        val annually = findViewById<RelativeLayout>(R.id.annually_purchase_layout)
        val title = findViewById<AppCompatTextView>(R.id.purchases_title_text_view)
        val features = findViewById<RecyclerView>(R.id.purchases_features_recycler_view)
        // A missing title leaves the text view empty, and a missing feature list gives an empty
        // list instead of null.
        val titleText = intent.getStringExtra("purchases_title")
        val featureList: List<IabFeature> =
            intent.getParcelableArrayListExtra("purchases_features") ?: emptyList()
        title.text = titleText
        features.setHasFixedSize(true)
        features.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        features.adapter = FeaturesAdapter(featureList)
        close.setOnClickListener(this)
        monthly.setOnClickListener(this)
        annually.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppBillingConnector.disconnect()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.back_image_view) {
            onBackPressed()
        } else if (id == R.id.monthly_purchase_layout) {
            // The product id passed here matches one of the subs ids given to the connector in
            // onCreate.
            inAppBillingConnector.launchPurchase(this, "monthly_purchase")
        } else if (id == R.id.annually_purchase_layout) {
            inAppBillingConnector.launchPurchase(this, "annually_purchase")
        }
    }

    /**
     * Set when the activity is constructed, so it already exists when onCreate registers it.
     */
    private val purchasesListener: PurchasesListener = object : PurchasesListener {

        override fun onPurchaseSuccess(purchase: Purchase) {
            // Only a purchaseState of 1 closes the screen with a result. Any other state shows a
            // failure toast and leaves the screen open, so the user can try again.
            if (purchase.purchaseState == 1) {
                val intent = Intent()
                // The caller gets the sku and is_purchased set to true under RESULT_OK.
                intent.putExtra("purchase_sku", purchase.sku)
                intent.putExtra("is_purchased", true)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(
                    this@SimplePurchasesActivity,
                    R.string.iab_purchase_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // A cancelled purchase leaves the screen open and shows nothing.
        override fun onPurchaseCancelled(purchase: Purchase) {
        }
    }
}
