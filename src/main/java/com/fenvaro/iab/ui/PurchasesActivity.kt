/*
 * Shows a purchase screen with three subscription plans and an optional one-time purchase,
 * configured from intent extras that start packs. onCreate binds the views and builds a
 * BillingConnector. Its listeners fill in prices, react to an already owned subscription and send
 * purchase results to handlePurchaseResult, which returns the bought sku to the caller and
 * finishes. Both the radio group's checked changes and the owned-plan handling keep subscribeSku
 * in step with the highlighted plan. purchasedSku decides whether the trial button starts a new
 * subscription or switches from the owned one. A view model is refreshed and its purchase state
 * collected for the life of the activity.
 */
package com.fenvaro.iab.ui

import adapter.FeaturesAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingConnector
import billing.ConnectionListener
import billing.ProductDetailsListener
import billing.PurchaseListener
import com.fenvaro.iab.R
import com.fenvaro.iab.ui.view.PurchasesRadioLayout
import com.fenvaro.iab.ui.view.PurchasesRadioLayoutGroup
import kotlinx.coroutines.launch
import model.ProductDetailsItem
import model.Purchase
import params.IabFeature
import params.IabParams
import util.RomDetector
import util.StatusBarStyler
import viewmodel.IabViewModel
import java.util.Locale

/**
 * Serves as the click listener for the back, trial and purchase buttons and as the plan group's
 * checked listener.
 */
class PurchasesActivity : AppCompatActivity(), View.OnClickListener,
    PurchasesRadioLayoutGroup.OnCheckedChangeListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity, params: IabParams) {
            val intent = createIntent(activity, params)
            // The caller's onActivityResult gets request code 1365, and on success RESULT_OK with
            // purchase_sku and is_purchased set by handlePurchaseResult.
            activity.startActivityForResult(intent, 1365)
        }

        private fun createIntent(
            context: Context,
            params: IabParams
        ): Intent {
            // These extra keys must match the ones read back in onCreate and setupWindow; the plan
            // extra picks the plan highlighted at start.
            val intent = Intent(context, PurchasesActivity::class.java)
            intent.putExtra("purchases_title", params.title)
            intent.putExtra("purchases_plan", params.plan)
            intent.putExtra("purchases_features_title", params.featuresTitle)
            intent.putExtra("purchases_is_bg_visible", params.isBgVisible)
            intent.putExtra("purchases_is_only_subscribe", params.isOnlySubscribe)
            intent.putExtra("purchases_is_light_status_bar", params.isLightStatusBar)
            intent.putExtra("purchases_features", params.features)
            return intent
        }
    }

    private lateinit var back: AppCompatImageView

    private lateinit var trialButton: AppCompatButton
    private lateinit var purchaseButton: AppCompatButton
    /**
     * Radio group holding the three plan layouts; its checked changes arrive in onCheckedChanged.
     */
    private lateinit var subscribes: PurchasesRadioLayoutGroup

    private lateinit var monthlyLayout: PurchasesRadioLayout
    private lateinit var quarterlyLayout: PurchasesRadioLayout
    private lateinit var annuallyLayout: PurchasesRadioLayout

    private lateinit var titleTextView: AppCompatTextView
    private lateinit var monthlyPlan: AppCompatTextView
    private lateinit var monthlyPrice: AppCompatTextView
    private lateinit var monthlySelected: AppCompatImageView

    private lateinit var quarterlyPlan: AppCompatTextView
    private lateinit var quarterlyPrice: AppCompatTextView
    /**
     * The quarterly and annual totals are filled from the next shorter plan's price and drawn
     * struck through.
     */
    private lateinit var quarterlyTotalPrice: AppCompatTextView
    private lateinit var quarterlySelected: AppCompatImageView
    private lateinit var annuallyPlan: AppCompatTextView
    private lateinit var annuallyPrice: AppCompatTextView
    private lateinit var annuallyTotalPrice: AppCompatTextView
    private lateinit var annuallySelected: AppCompatImageView

    private lateinit var subscribeTitle: AppCompatTextView
    private lateinit var recyclerView: RecyclerView


    /**
     * The subscription the trial button acts on. It starts from the purchases_plan extra, is empty
     * when that is absent, and is rewritten by onCheckedChanged and onSubscriptionQueried.
     */
    private lateinit var subscribeSku: String
    /**
     * Stays empty until onSubscriptionQueried reports an owned subscription; once it is non-empty,
     * the trial button calls changeSubscription.
     */
    private var purchasedSku: String = ""

    private val connectionListener = object : ConnectionListener {
        // Both billing buttons are usable only while the connection reports success; a later false
        // disables them again.
        override fun onConnectionChanged(isOk: Boolean, code: Int) {
            trialButton.isEnabled = isOk
            purchaseButton.isEnabled = isOk
        }
    }

    private val productDetailsListener = object : ProductDetailsListener {
        override fun onProductDetailsQueried(productDetailsMap: MutableMap<String, ProductDetailsItem>) {

            // priceAndCurrency.first is the numeric price and second is the currency text placed
            // before it; a sku missing from the map leaves that row's texts unchanged.
            productDetailsMap["monthly_purchase"]?.priceAndCurrency?.let { priceAndCurrency ->
                monthlyPrice.text = "${priceAndCurrency.second} ${
                    String.format(
                        getString(R.string.iab_monthly_price),
                        priceAndCurrency.first
                    )
                }"
                // The quarterly total is the monthly price times three, formatted with Locale.US
                // so the decimal separator is a dot: first = 4.99 and second = "USD" give "USD
                // 14.97".
                quarterlyTotalPrice.text = String.format(
                    Locale.US,
                    "${priceAndCurrency.second} %.2f",
                    (priceAndCurrency.first * 3)
                )
            }

            productDetailsMap["quarterly_purchase"]?.priceAndCurrency?.let { priceAndCurrency ->
                quarterlyPrice.text = "${priceAndCurrency.second} ${
                    String.format(
                        getString(R.string.iab_quarterly_price),
                        priceAndCurrency.first
                    )
                }"
                // The annual total is the quarterly price times four: a quarterly price of 12.5
                // gives "<currency> 50.00".
                annuallyTotalPrice.text = String.format(
                    Locale.US,
                    "${priceAndCurrency.second} %.2f",
                    (priceAndCurrency.first * 4)
                )
            }

            productDetailsMap["annually_purchase"]?.priceAndCurrency?.let { priceAndCurrency ->
                annuallyPrice.text = "${priceAndCurrency.second} ${
                    String.format(
                        getString(R.string.iab_annually_price),
                        priceAndCurrency.first
                    )
                }"
            }
        }

        override fun onSubscriptionQueried(purchase: Purchase) {
            // State 1 means the subscription is purchased
            if (purchase.state == 1) {
                // Once a subscription is owned, the one-time purchase button is hidden and the
                // trial button shows the purchased label.
                purchaseButton.visibility = View.GONE
                trialButton.setText(R.string.iab_purchased)
                titleTextView.setText(R.string.iab_purchased)

                // Storing the owned sku makes the next trial tap call changeSubscription instead
                // of subscribe.
                purchasedSku = purchase.sku
                // The owned plan is disabled and labelled as subscribed, and the selection moves
                // to another plan. Owning quarterly or annually selects monthly, while any other
                // sku, monthly included, selects quarterly. subscribeSku is set directly here, so
                // it does not rely on the group firing onCheckedChanged.
                when (purchase.sku) {
                    "quarterly_purchase" -> {
                        quarterlyLayout.isEnabled = false
                        quarterlyPlan.isSelected = false
                        quarterlyPrice.isSelected = false
                        quarterlyPrice.setText(R.string.iab_subscribed)
                        quarterlySelected.visibility = View.GONE
                        monthlyLayout.isChecked = true
                        monthlySelected.visibility = View.VISIBLE
                        subscribeSku = "monthly_purchase"
                    }
                    "annually_purchase" -> {
                        annuallyLayout.isEnabled = false
                        annuallyPlan.isSelected = false
                        annuallyPrice.isSelected = false
                        annuallyPrice.setText(R.string.iab_subscribed)
                        annuallySelected.visibility = View.GONE
                        monthlyLayout.isChecked = true
                        monthlySelected.visibility = View.VISIBLE
                        subscribeSku = "monthly_purchase"
                    }
                    else -> {
                        monthlyLayout.isEnabled = false
                        monthlyPlan.isSelected = false
                        monthlyPrice.isSelected = false
                        monthlyPrice.setText(R.string.iab_subscribed)
                        monthlySelected.visibility = View.GONE
                        quarterlyLayout.isChecked = true
                        quarterlySelected.visibility = View.VISIBLE
                        subscribeSku = "quarterly_purchase"
                    }
                }
            }
        }

        override fun onSubscriptionResult(purchase: Purchase) {
            // Subscription results and one-time purchase results (onPurchaseResult) share the same
            // handling.
            handlePurchaseResult(purchase)
        }
    }

    private val purchaseListener = object : PurchaseListener {
        override fun onPurchaseQueried(purchase: Purchase) {
        }

        override fun onProductDetailsQueried(productDetailsMap: MutableMap<String, ProductDetailsItem>) {
            // Puts the one-time price on the purchase button; without this sku the button keeps
            // its layout text.
            productDetailsMap["one_time_purchase"]?.priceAndCurrency?.let { priceAndCurrency ->
                purchaseButton.text = "${priceAndCurrency.second} ${
                    String.format(
                        getString(R.string.iab_full_price),
                        priceAndCurrency.first
                    )
                }"
            }
        }

        override fun onPurchaseResult(purchase: Purchase) {
            handlePurchaseResult(purchase)
        }
    }

    private lateinit var billingConnector: BillingConnector

    private fun handlePurchaseResult(purchase: Purchase) {
        // Only state 1 counts as success; any other state shows a short toast and leaves the
        // screen open for another try.
        if (purchase.state == 1) {
            val intent = Intent()
            intent.putExtra("purchase_sku", purchase.sku)
            intent.putExtra("is_purchased", true)
            // The result and its extras are set before finish so that the caller receives them.
            setResult(RESULT_OK, intent)
            finish()
        } else {
            Toast.makeText(this, R.string.iab_purchase_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initViewModel() {
        // The factory always constructs IabViewModel from the activity's application, so this
        // lookup must ask for IabViewModel.
        viewModel = ViewModelProvider(
            this,
            IabViewModelFactory(this, application)
        )[IabViewModel::class.java]

        viewModel.refresh()

        // Collection runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.purchaseState.collect(PurchaseStateCollector)
        }
    }

    private lateinit var viewModel: IabViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchases)
        setupWindow()

        // One in-app sku and three subscription skus are registered, and the listeners look up
        // exactly these keys. The listeners write to lateinit views that are assigned below, so
        // they depend on callbacks arriving after onCreate has bound them.
        billingConnector = BillingConnector(
            this,
            listOf("one_time_purchase"),
            subscriptionSkus = listOf("monthly_purchase", "quarterly_purchase", "annually_purchase")
        ).apply {
            setConnectionListener(connectionListener)
            setSubscriptionListener(productDetailsListener)
            setPurchaseListener(purchaseListener)
        }

        // Each findViewById must run after setContentView, since it searches the inflated
        // activity_purchases layout.
        val background: AppCompatImageView = findViewById(R.id.bg_image_view)
        back = findViewById(R.id.back_image_view)
        back.setOnClickListener(this)

        trialButton = findViewById(R.id.trial_button)
        trialButton.setOnClickListener(this)

        purchaseButton = findViewById(R.id.purchase_button)
        purchaseButton.setOnClickListener(this)

        subscribes = findViewById(R.id.plan_radio_group)

        monthlyLayout = findViewById(R.id.monthly_plain_radio_layout)
        quarterlyLayout = findViewById(R.id.quarterly_plan_radio_layout)
        annuallyLayout = findViewById(R.id.annually_plan_radio_layout)

        titleTextView = findViewById(R.id.title_text_view)
        monthlyPlan = findViewById(R.id.monthly_plan_text_view)
        monthlyPrice = findViewById(R.id.monthly_price_text_view)
        monthlySelected = findViewById(R.id.monthly_selected_image_view)

        quarterlyPlan = findViewById(R.id.quarterly_plan_text_view)
        quarterlyPrice = findViewById(R.id.quarterly_price_text_view)
        quarterlySelected = findViewById(R.id.quarterly_selected_image_view)

        annuallyPlan = findViewById(R.id.annually_plan_text_view)
        annuallyPrice = findViewById(R.id.annually_price_text_view)
        annuallySelected = findViewById(R.id.annually_selected_image_view)

        quarterlyTotalPrice = findViewById(R.id.quarterly_total_text_view)
        annuallyTotalPrice = findViewById(R.id.annually_total_text_view)

        subscribeTitle = findViewById(R.id.features_title_text_view)
        recyclerView = findViewById(R.id.features_recycler_view)

        val title = intent.getStringExtra("purchases_title")
        // An absent plan becomes an empty string, which the when below treats as monthly.
        subscribeSku = intent.getStringExtra("purchases_plan") ?: ""
        val featuresTitle = intent.getStringExtra("purchases_features_title")
        // Without the extra the adapter gets an empty list rather than null.
        val features = intent.getParcelableArrayListExtra<IabFeature>("purchases_features") ?: emptyList()
        val isOnlySubscribe = intent.getBooleanExtra("purchases_is_only_subscribe", false)
        // When these extras are missing, the background stays visible and the purchase button is
        // shown.
        val isBgVisible = intent.getBooleanExtra("purchases_is_bg_visible", true)

        background.visibility = if (isBgVisible) View.VISIBLE else View.GONE
        titleTextView.text = title
        purchaseButton.visibility = if (isOnlySubscribe) View.GONE else View.VISIBLE
        // OR-ing keeps the view's existing paint flags while adding strike-through and
        // anti-aliasing, so the computed totals appear crossed out.
        quarterlyTotalPrice.paint.flags =
            quarterlyTotalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        annuallyTotalPrice.paint.flags =
            annuallyTotalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        subscribeTitle.text = featuresTitle

        // Highlights the starting plan; any value other than quarterly or annually, including the
        // empty default, selects monthly.
        when (subscribeSku) {
            "quarterly_purchase" -> {
                quarterlySelected.visibility = View.VISIBLE
                quarterlyLayout.isChecked = true
                quarterlyPlan.isSelected = true
                quarterlyPrice.isSelected = true
            }
            "annually_purchase" -> {
                annuallySelected.visibility = View.VISIBLE
                annuallyLayout.isChecked = true
                annuallyPlan.isSelected = true
                annuallyPrice.isSelected = true
            }
            else -> {
                monthlySelected.visibility = View.VISIBLE
                monthlyLayout.isChecked = true
                monthlyPlan.isSelected = true
                monthlyPrice.isSelected = true
            }
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = FeaturesAdapter(features)

        // The listener is attached only after the initial selection above, so those isChecked
        // calls cannot reach onCheckedChanged.
        subscribes.setOnCheckedChangeListener(this)

        initViewModel()
    }

    /**
     * Keeps exactly one plan's texts selected and its check image visible, and sets subscribeSku
     * to match; an id outside the three layouts changes nothing.
     */
    override fun onCheckedChanged(group: PurchasesRadioLayoutGroup, checkedId: Int) {
        if (checkedId == R.id.monthly_plain_radio_layout) {
            monthlyPlan.isSelected = true
            monthlyPrice.isSelected = true
            monthlySelected.visibility = View.VISIBLE

            quarterlyPlan.isSelected = false
            quarterlyPrice.isSelected = false
            quarterlySelected.visibility = View.GONE

            annuallyPlan.isSelected = false
            annuallyPrice.isSelected = false
            annuallySelected.visibility = View.GONE

            subscribeSku = "monthly_purchase"
        } else if (checkedId == R.id.quarterly_plan_radio_layout) {
            monthlyPlan.isSelected = false
            monthlyPrice.isSelected = false
            monthlySelected.visibility = View.GONE

            quarterlyPlan.isSelected = true
            quarterlyPrice.isSelected = true
            quarterlySelected.visibility = View.VISIBLE

            annuallyPlan.isSelected = false
            annuallyPrice.isSelected = false
            annuallySelected.visibility = View.GONE

            subscribeSku = "quarterly_purchase"
        } else if (checkedId == R.id.annually_plan_radio_layout) {
            monthlyPlan.isSelected = false
            monthlyPrice.isSelected = false
            monthlySelected.visibility = View.GONE

            quarterlyPlan.isSelected = false
            quarterlyPrice.isSelected = false
            quarterlySelected.visibility = View.GONE

            annuallyPlan.isSelected = true
            annuallyPrice.isSelected = true
            annuallySelected.visibility = View.VISIBLE

            subscribeSku = "annually_purchase"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_image_view -> onBackPressed()
            // The one-time purchase always uses the one_time_purchase sku, whichever plan is
            // selected.
            R.id.purchase_button -> billingConnector.purchase(this, "one_time_purchase")
            R.id.trial_button -> {
                // With no owned plan the trial button subscribes to subscribeSku; otherwise it
                // asks to change from purchasedSku to subscribeSku.
                if (TextUtils.isEmpty(purchasedSku)) {
                    billingConnector.subscribe(this, subscribeSku)
                } else {
                    billingConnector.changeSubscription(
                        this,
                        subscribeSku,
                        purchasedSku
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection when the activity is destroyed.
        billingConnector.release()
    }

    private fun setupWindow() {
        val decorView = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colors set below to take effect.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // Defaults to a light status bar with dark icons when the extra is absent.
        val isLightStatusBar = intent.getBooleanExtra("purchases_is_light_status_bar", true)
        if (isLightStatusBar) {
            // On ROMs that RomDetector recognizes, StatusBarStyler is applied as well; the
            // platform light-status-bar flag below is added on every device.
            if (RomDetector.isXiaomi()) {
                StatusBarStyler.setLight(window, true)
            } else if (RomDetector.isMeizu()) {
                StatusBarStyler.setLight(window, true)
            }
            // OR-ed into the current flags so the layout flags set above are kept.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        window.statusBarColor = Color.TRANSPARENT
        // With alpha 33 of 255 the navigation bar gets a faint translucent black, while the status
        // bar stays fully transparent over the content.
        window.navigationBarColor = Color.argb(33, 0, 0, 0)
    }
}
