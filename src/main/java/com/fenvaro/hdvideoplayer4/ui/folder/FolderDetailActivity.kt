/*
 * Shows the videos of one folder. start() passes the folder path under "folder_arg", and onCreate
 * reads it back, titles the screen with the last segment of the path and hands the same value to a
 * VideoFragment in container R.id.b0. The steps in onCreate keep a fixed order because folderArg
 * and binding are lateinit and must be set before bindFolderName and showFolderFragment read them.
 * A "theme_change" event, observed with this activity as the lifecycle owner, reapplies the
 * navigation bar colour.
 */
package com.fenvaro.hdvideoplayer4.ui.folder

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityFolderDetailBinding
import app.ui.ThemeUtils
import bus.LiveDataBus
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment
import java.io.File
import theme.ColorUtil

class FolderDetailActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, folderArg: String) {
            val intent = Intent(context, FolderDetailActivity::class.java)
            intent.putExtra("folder_arg", folderArg)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityFolderDetailBinding
    private lateinit var folderArg: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        readFolderArg()
        initBinding()
        bindFolderName()
        setupListeners()
        showFolderFragment()
    }

    private fun readFolderArg() {
        // orEmpty turns a missing extra into an empty string rather than null.
        folderArg = intent.getStringExtra("folder_arg").orEmpty()
    }

    private fun initBinding() {
        binding = ActivityFolderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun bindFolderName() {
        binding.folderName.text = getFileName(folderArg)
    }

    private fun setupListeners() {
        binding.backButton.setOnClickListener { onBackClicked(it) }
        LiveDataBus.get().with("theme_change", Int::class.java)
            .observe(this) { onThemeChanged(it) }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Only a non-null event matters here. Its value is ignored, and the colour is read again from
     * ColorUtil.
     */
    private fun onThemeChanged(color: Int?) {
        if (color != null) { window.navigationBarColor = ColorUtil.getColor(this, R.color.k) }
    }

    private fun showFolderFragment() {
        val folderFragment = VideoFragment().apply {
            arguments = Bundle().apply { putString("folder_arg", folderArg) }
        }
        // commitAllowingStateLoss lets the transaction run even after the state was saved, at the
        // cost of it not being restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.b0, folderFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Returns the last path segment, so "/storage/emulated/0/Movies" gives "Movies".
     */
    private fun getFileName(path: String): String = File(path).name

    private fun setupWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ColorUtil.getColor(this, R.color.k)
        updateSystemUi()
    }

    private fun updateSystemUi() {
        if (ThemeUtils.isNightMode(this)) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
