/*
 * Shows a VIP purchase screen: onCreate fills the header, background and feature rows from intent
 * extras, wires the buttons, then observeVipState refreshes VipApi and collects its store flow off
 * the main thread. Each emitted StoreState cancels and joins the previous UI job, then starts a
 * new main-thread job that switches between the loading, offer list and error panels.
 * refreshOffersFor reuses or inflates offer rows, rebuilds offerItems and picks a default
 * selection, which onPurchaseClicked later reads through selectedIndex. Builder puts extras into
 * an Intent and starts the activity, and vipApi is released in onDestroy.
 */
package fenvaro.iab.lib.vip.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Barrier
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import api.VipApi
import fenvaro.iab.lib.core.R as CoreR
import fenvaro.iab.lib.vip.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import offer.SubscriptionOffer
import store.StoreError
import store.StoreList
import store.StoreLoading
import store.StoreState
import kotlin.coroutines.coroutineContext

/**
 * 开箱 Vip 购买界面
 */
@Keep
@SuppressLint("InflateParams")
open class KuxunVipBillingActivity : AppCompatActivity() {

    /**
     * 是否是Debug模式
     */
    private var debugMode: Boolean = false

    /**
     * Assigned first in onCreate; the state observer, the retry, purchase and restore handlers all
     * go through this one instance.
     */
    private lateinit var vipApi: VipApi
    /**
     * Latest main-thread layout job; each store emission replaces it only after the old one is
     * cancelled and joined, so only one updateLayoutForState touches the views at a time.
     */
    private var session: Job? = null
    private var toast: Toast? = null

    /**
     * Index-aligned with both the offer LinearLayout children and StoreList.offers; rebuilt on
     * every StoreList.
     */
    private var offerItems = emptyList<OfferItemHolder>()
    /**
     * -1 means no selection; getOrNull then yields null, so purchase does nothing.
     */
    private var selectedIndex = -1

    private val tag: String?
        get() = KuxunVipBillingActivity::class.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before observeVipState and any click handler, because vipApi is lateinit.
        vipApi = VipApi(this)
        // 顶格显示
        enableEdgeToEdge(
            SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        // Runs after enableEdgeToEdge and sets the icon appearance explicitly: false gives light
        // status bar icons, true gives dark navigation bar icons.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = true
        }
        // 设置布局
        setContentView(R.layout.a)
        // 适配系统栏
        findViewById<View>(R.id.j).let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                // 按系统栏区域设置内边距
                val sideInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(sideInsets.left, sideInsets.top, sideInsets.right, sideInsets.bottom)
                // Consuming the insets stops child views from applying the same system bar padding
                // again.
                WindowInsetsCompat.CONSUMED
            }
        }
        // Only the extras-driven parts depend on the intent; the scroll, barrier and button wiring
        // below always runs.
        intent?.let { intent ->
            debugMode = intent.getBooleanExtra("debug", false)
            // 关闭
            findViewById<View>(R.id.d)?.setOnClickListener { onCloseClicked(this) }
            // 标题
            (findViewById<View>(R.id.A) as? TextView)?.let {
                // 未指定标题时在后台读取应用名称
                lifecycleScope.launch {
                    // A "title" extra wins; otherwise the app label is loaded on Default and
                    // assigned after resuming on lifecycleScope's main dispatcher.
                    it.text = intent.getStringExtra("title") ?: withContext(Dispatchers.Default) {
                        applicationInfo.loadLabel(packageManager)
                    }
                }
            } ?: Log.d(tag, "onCreate:默认title方案已被替换")
            // 背景
            (findViewById<View>(R.id.r) as? ImageView)?.let {
                // 0 means the extra is absent, so the layout's own image stays.
                val background = intent.getIntExtra("background", 0)
                if (background != 0) {
                    it.setImageResource(background)
                }
            } ?: Log.d(tag, "onCreate:R.layout._kuxun_iab_vip_background已被替换")
            // 特性列表
            (findViewById<View>(R.id.k) as? ViewGroup)?.let { featureGroup ->
                val features = intent.getIntegerArrayListExtra("features") ?: listOf(
                    R.drawable.d, R.string.e,
                    R.drawable.e, R.string.i
                )
                // 首先追加一个标题
                featureGroup.addView(
                    layoutInflater.inflate(R.layout.c, featureGroup, false)
                )
                (0 until features.size / 2).forEach { index ->
                    // 追加具体内容
                    val featureItem = layoutInflater.inflate(R.layout.b, featureGroup, false)
                    // The features list is flat, alternating drawable and string ids; rows = size
                    // / 2, so 5 entries give 2 rows and the fifth is ignored.
                    featureGroup.addView(featureItem)
                    // 绑定数据
                    val iconView = featureItem.findViewById<ImageView>(R.id.p)
                    val textView = featureItem.findViewById<TextView>(R.id.q)
                    // Row index 1 reads entry 2 as its icon and entry 3 as its text.
                    iconView.setImageResource(features[index * 2])
                    textView.setText(features[index * 2 + 1])
                }
            } ?: Log.d(tag, "onCreate:默认feature方案已被替换")
        }
        // 适配底部位置
        val styleShadowView = findViewById<View>(R.id.c)
        // The shadow view's offset is recomputed both on scroll and when the barrier's layout
        // changes, so it follows either kind of movement.
        val offerBarrier = findViewById<Barrier>(R.id.h)
        val offerScrollView = findViewById<NestedScrollView>(R.id.b).apply {
            setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    updateTranslation(styleShadowView, this, offerBarrier)
                }
            )
        }
        offerBarrier.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateTranslation(styleShadowView, offerScrollView, offerBarrier)
        }
        // 购买
        findViewById<View>(R.id.e).setOnClickListener { onPurchaseClicked(this) }
        // 恢复
        findViewById<TextView>(R.id.f).apply {
            // 设置下划线
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }.setOnClickListener { onRestoreClicked(this) }
        // 帮助
        findViewById<TextView>(R.id.g).apply {
            // 设置下划线
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }.setOnClickListener { onHelpClicked(this) }
        // 观察状态变化
        observeVipState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, by which time lifecycleScope has been cancelled and the
        // collecting coroutine stops.
        vipApi.release()
    }

    /**
     * 展示 Toast
     */
    fun showToast(@StringRes textResId: Int) {
        // Cancelling first makes rapid calls replace the visible toast instead of queueing behind
        // it.
        toast?.cancel()
        toast = Toast.makeText(this, textResId, Toast.LENGTH_LONG).apply {
            show()
        }
    }

    /**
     * An index of -1 or out of range deselects every row and hides the subscription hint.
     */
    private fun selectOffer(index: Int) {
        selectedIndex = index
        offerItems.forEachIndexed { i, offerView ->
            offerView.isSelected = (index == i)
        }
        // 检测是否显示底部提示
        findViewById<View>(R.id.C).visibility =
            if (offerItems.getOrNull(index)?.offer is SubscriptionOffer) View.VISIBLE else View.GONE
    }

    private fun observeVipState() {
        // Refresh and collection run on Dispatchers.Default; lifecycleScope ties them to the
        // activity's lifetime.
        lifecycleScope.launch(Dispatchers.Default) {
            vipApi.refresh()
            vipApi.storeFlow().collect { store ->
                // 取消并等待上一次的界面更新
                session?.cancelAndJoin()
                session = lifecycleScope.launch(Dispatchers.Main) {
                    updateLayoutForState(store)
                }
            }
        }
    }

    /**
     * Every state first resets to the loading-only view; StoreLoading leaves it that way.
     */
    private suspend fun updateLayoutForState(store: StoreState) {
        val offerContainer = findViewById<View>(R.id.l)
        val offerButton = findViewById<View>(R.id.o)
        val loadingView = findViewById<View>(R.id.n)
        val errorView = findViewById<View>(R.id.i)
        offerContainer.visibility = View.GONE
        offerButton.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        when (store) {
            is StoreList -> {
                // 可购买
                refreshOffersFor(store)
                // 确保协程仍在运行
                coroutineContext.ensureActive()
                // Reached only if no newer state cancelled this job during refreshOffersFor;
                // otherwise ensureActive throws and the stale offers are never revealed.
                offerContainer.visibility = View.VISIBLE
                offerButton.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                errorView.visibility = View.GONE
            }

            is StoreError -> {
                // Binding is synchronous, but the ensureActive check still stops a cancelled job
                // from showing the error panel.
                bindErrorState(store)
                // 确保协程仍在运行
                coroutineContext.ensureActive()
                offerContainer.visibility = View.GONE
                offerButton.visibility = View.GONE
                loadingView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
            }

            StoreLoading -> {
                // 无操作
            }
        }
    }

    private suspend fun refreshOffersFor(storeList: StoreList) {
        val offerContainer = findViewById<View>(R.id.l)
        val offerScrollView = findViewById<KuxunVipBillingScrollView>(R.id.a)
        // Row count is matched to offers.size: 5 rows with 3 offers removes rows 3 and 4; 2 rows
        // with 5 offers inflates 3 more.
        val offers = storeList.offers
        // Offer具体列表
        val offersList = offerContainer.findViewById<LinearLayout>(R.id.m)
        // 校正列表项数量
        if (offersList.childCount > offers.size) {
            // 移除多余子项
            offersList.removeViewsInLayout(
                offers.size,
                offersList.childCount - offers.size
            )
        } else if (offersList.childCount < offers.size) {
            // 扩展更多的子项
            withContext(Dispatchers.Default) {
                // 在后台线程构建View
                (0 until offers.size - offersList.childCount).map {
                    // Inflated on Default with no parent, so width MATCH_PARENT and height
                    // offerItemHeight are given explicitly when added on the main thread.
                    layoutInflater.inflate(R.layout.d, null)
                }
            }.forEach {
                offersList.addView(
                    it, LinearLayout.LayoutParams.MATCH_PARENT,
                    offerScrollView.offerItemHeight,
                )
            }
        }
        // Rebuilt every time so each click listener's index and holder match offers[index]; child
        // count equals offers.size here.
        offerItems = offersList.children.mapIndexed { index, view ->
            view.setOnClickListener { onOfferClick(this, index) }
            OfferItemHolder(view, offers[index], debugMode)
        }.toList()
        // Default pick is the first offer with isVip true, else the one with the largest duration;
        // an empty list gives null, indexOf(null) returns -1, and nothing is selected.
        offerScrollView.setOfferItemCount(offers.size)
        // 选择项优先匹配指定项，否则匹配权益最高项
        selectOffer(
            offers.indexOf(
                offers.firstOrNull { offer ->
                    offer.isVip
                } ?: offers.maxByOrNull { offer ->
                    offer.duration
                }
            )
        )
        // 优惠券处理
        val coupon = findViewById<TextView>(R.id.D)
        // A null coupon text hides the coupon and also prevents the countdown from starting.
        val couponText = storeList.coupon(this)
        couponText?.let {
            // 发放成功
            coupon.text = it
            coupon.visibility = View.VISIBLE
        } ?: run {
            // 发放失败
            coupon.visibility = View.GONE
        }
        // 倒计时处理
        val countDownView = findViewById<KuxunVipBillingCountDownView>(R.id.B)
        // countDownEnd is on the System.currentTimeMillis clock; an end 10000 ms after now gives
        // remaining 10000, while null or a past end cancels and hides the countdown.
        val remaining = storeList.countDownEnd?.let {
            it - System.currentTimeMillis()
        }
        // 符合条件开启
        if (couponText != null && remaining != null && remaining > 0L) {
            countDownView.startCountDown(remaining)
            countDownView.visibility = View.VISIBLE
        } else {
            countDownView.cancelCountDown()
            countDownView.visibility = View.GONE
        }
    }

    private fun bindErrorState(storeError: StoreError) {
        val errorContainer = findViewById<View>(R.id.i)
        val tvError = errorContainer.findViewById<TextView>(R.id.E)
        val errorMark = errorContainer.findViewById<View>(R.id.s)
        // Re-bound on every error so the retry click always acts on the latest StoreError.
        tvError.paintFlags = tvError.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvError.setOnClickListener {
            onRetryClick(storeError)
        }
        // 配置显示内容
        when (storeError.cause) {
            // With no cause there is nothing to resolve, so the retry link and mark are hidden.
            null -> {
                tvError.visibility = View.GONE
                errorMark.visibility = View.GONE
            }

            else -> {
                tvError.visibility = View.VISIBLE
                errorMark.visibility = View.VISIBLE
            }
        }
    }

    private fun updateTranslation(view: View, scrollView: NestedScrollView, barrier: Barrier) {
        // Example: scrollView.top 200, barrier.bottom 900, scrollY 300 gives translationY 800;
        // scrolling down by 100 moves the view up by 100.
        view.translationY = (scrollView.top + barrier.bottom - scrollView.scrollY).toFloat()
    }

    private fun onCloseClicked(activity: KuxunVipBillingActivity) {
        activity.finish()
    }

    private fun onRetryClick(storeError: StoreError) {
        // A null cause does nothing, matching the hidden retry link.
        storeError.cause?.let {
            vipApi.resolveError(this, it)
        }
    }

    private fun onOfferClick(activity: KuxunVipBillingActivity, index: Int) {
        activity.selectOffer(index)
    }

    private fun onPurchaseClicked(activity: KuxunVipBillingActivity) {
        lifecycleScope.launch {
            // Runs on the main dispatcher; with no valid selection the coroutine returns without
            // purchasing.
            val offer = activity.offerItems.getOrNull(activity.selectedIndex)?.offer ?: return@launch
            activity.vipApi.purchase(activity, offer)
        }
    }

    private fun onRestoreClicked(activity: KuxunVipBillingActivity) {
        lifecycleScope.launch {
            // The core toast shows immediately; after refresh it is replaced with R.string.j if
            // vipState().isVip, otherwise R.string.f.
            activity.showToast(CoreR.string.f)
            activity.vipApi.refresh()
            if (activity.vipApi.vipState().isVip) {
                activity.showToast(R.string.j)
            } else {
                activity.showToast(R.string.f)
            }
        }
    }

    private fun onHelpClicked(activity: KuxunVipBillingActivity) {
        // No buttons are set, so the dialog is closed by back or an outside touch.
        AlertDialog.Builder(activity)
            .setTitle(R.string.g)
            .setMessage(R.string.h)
            .show()
    }

    /**
     * clazz lets a subclass of this activity be started with the same extras.
     */
    @Keep
    class Builder(
        private val context: Context,
        clazz: Class<*> = KuxunVipBillingActivity::class.java,
    ) {

        /**
         * Built once and changed by each setter, so start launches with every extra set so far.
         */
        private val intent = Intent(context, clazz)

        fun setBackground(@DrawableRes background: Int): Builder {
            intent.putExtra("background", background)
            return this
        }

        fun start() {
            context.startActivity(intent)
        }

        companion object
    }
}
