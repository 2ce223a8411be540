/*
 * Hosts a RecentDetailFragment under a full-screen layout with a transparent status bar. onCreate
 * sets up the window, then the layout, then the fragment, then the listeners. setupLayout must run
 * before setupFragment and setupListeners, since they use the binding and fragment it creates. The
 * right icon opens a confirmation dialog that ends in the fragment's refreshVideos. Theme change
 * events reapply the navigation bar color.
 */
package com.fenvaro.hdvideoplayer4.ui.recent

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.binding.StatusBarLayoutBinding
import app.ui.ThemeUtils
import recentdetail.RecentDetailFragment
import bus.LiveDataBus
import com.fenvaro.hdvideoplayer4.R
import theme.ColorUtil

class RecentDetailActivity: AppCompatActivity() {

    private lateinit var binding: StatusBarLayoutBinding
    private lateinit var recentDetailFragment: RecentDetailFragment

    /**
     * Launches the activity with a plain intent that carries no extras.
     */
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentDetailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        setupLayout()
        setupFragment()
        setupListeners()
    }

    private fun setupWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.navigationBarColor = ColorUtil.getColor(this, R.color.k)
        applySystemUi()
    }

    private fun setupLayout() {
        binding = StatusBarLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Each onCreate makes a new instance, and the replace in addDetailFragment swaps out any
        // fragment the container already holds.
        recentDetailFragment = RecentDetailFragment()
    }

    private fun setupFragment() {
        addDetailFragment()
    }

    private fun addDetailFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.b0, recentDetailFragment)
            .commit()
    }

    private fun applySystemUi() {
        // In night mode, the light-status-bar flag is added to the fullscreen layout flag. In day
        // mode, only the fullscreen layout flag is set.
        if (ThemeUtils.isNightMode(this)) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    private fun setupListeners() {
        binding.leftIcon.setOnClickListener(::onBackClicked)
        binding.rightIcon.setOnClickListener(::onDeleteClicked)
        LiveDataBus.get().with("theme_change", Int::class.java).observe(this) { onThemeChanged(it) }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onDeleteClicked(view: View) {
        AlertDialog.Builder(this)
            .setMessage(R.string.m0)
            .setPositiveButton(android.R.string.ok, ::onDeleteConfirmed)
            .setNegativeButton(android.R.string.cancel, ::onDeleteCancelled)
            .create().show()
    }

    /**
     * Confirming only calls refreshVideos on the fragment and closes the dialog. This activity
     * removes nothing itself.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        recentDetailFragment.refreshVideos()
        dialog.dismiss()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * The posted value only gates the update. The color is read again from R.color.k rather than
     * taken from the event.
     */
    private fun onThemeChanged(primary: Int?) {
        if (primary != null) {
            window.navigationBarColor = ColorUtil.getColor(this, R.color.k)
        }
    }
}
