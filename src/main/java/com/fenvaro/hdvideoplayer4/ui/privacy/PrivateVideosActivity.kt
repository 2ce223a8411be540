package com.fenvaro.hdvideoplayer4.ui.privacy

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.ToolbarCoordinatorBinding
import app.ui.DialogHelper
import app.ui.PrefsStore
import app.videolist.VideoListFragment
import app.videolist3.VideoListViewModel
import app.videostore.ScanStateHolder as DeleteProgress
import common.ResultWrapper
import entity.VideoEntity
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.pinview.fragment.PinFragment
import kotlinx.coroutines.Job
import pinlock.PinHelper
import pinlock.PinLockHost
import pinlock.ThemeHelper
import pinlock.ThemeHost

/**
 * Shows the video list behind a pin lock. When opened with a video and no pin is stored, the user
 * first sets a pin, and only then is that video moved into the private folder, with a progress dialog.
 */
class PrivateVideosActivity : AppCompatActivity(), PinLockHost, ThemeHost {

    private lateinit var binding: ToolbarCoordinatorBinding
    private lateinit var viewModel: VideoListViewModel
    private var pendingJob: Job? = null

    private var progressDialog: AlertDialog? = null
    private var selectedVideo: VideoEntity? = null

    /**
     * Set in onCreate from the stored pin. False means no pin existed when the activity started,
     * and that is the only case in which onPinEntered starts a move.
     */
    private var hasPin = true

    override val themeRes: Int
        get() = ThemeHelper.getThemeRes(this)

    override val isEdgeToEdge: Boolean
        get() = true
    override val isImmersiveMode: Boolean
        get() = true

    override fun createContentFragment(): Fragment = VideoListFragment()

    override fun applyTheme() {
        PinHelper.applyTheme(this)
    }

    override fun getPinCode(): String {
        return PrefsStore.getObject(this, "pin_code", "") as String
    }

    override fun isFingerprintEnabled(): Boolean? {
        return PinHelper.isEnabled(this)
    }

    /**
     * Always saves the entered code as the pin. The job is kept so the dialog's cancel callback
     * can cancel the running move.
     */
    override fun onPinEntered(password: String) {
        PrefsStore.putObject(this, "pin_code", password)
        val video = selectedVideo
        if (!hasPin && video != null) {
            pendingJob = viewModel.moveVideoToPrivate(video)
            progressDialog = DialogHelper.createColoredDialog(
                this,
                Color.WHITE,
                ::cancelPendingMove
            )
            progressDialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 104: result of the system delete confirmation
        if (requestCode == 104) {
            val video = selectedVideo
            if (video != null) {
                // Reports whether the user approved the system request started with the same code
                // 104 in handleMoveResult.
                viewModel.moveVideoToPrivate(video, resultCode == Activity.RESULT_OK)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarCoordinatorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = 0xFF1E1F21.toInt()
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.T)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The empty-string default stands for no stored pin.
        hasPin = !TextUtils.isEmpty(PrefsStore.getObject(this, "pin_code", "") as String)
        selectedVideo = intent.getParcelableExtra<VideoEntity>("arg_video")
        // With a video and an existing pin, no pin screen is shown. Without a video, the pin
        // screen is always shown.
        if (selectedVideo != null) {
            if (!hasPin) {
                val pinFragment = PinFragment.newInstance(false)
                pinFragment.setPinListener(this)
                supportFragmentManager.beginTransaction().replace(R.id.Z0, pinFragment, "set_pin").commit()
            }
        } else {
            val pinFragment = PinFragment.newInstance(false)
            pinFragment.setPinListener(this)
            supportFragmentManager.beginTransaction().replace(R.id.Z0, pinFragment, "set_pin").commit()
        }

        setupViewModel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewModel() {
        val factory = VideoListViewModel.Factory(application)
        viewModel = ViewModelProvider(this, factory).get(VideoListViewModel::class.java)
        viewModel.moveToPrivateLiveData.observe(this) { result ->
            handleMoveResult(result)
        }
    }

    private fun deleteVideos(videoList: Collection<VideoEntity>) {

    }

    /**
     * Branch order matters: error first, then a system permission request, then completion, then
     * progress. The last branch is reached only with negative progress and nothing deleted, so its
     * condition always holds there.
     */
    private fun handleMoveResult(result: ResultWrapper<DeleteProgress>) {
        // Results with no value are ignored.
        val state = result.value ?: return
        when {
            state.error != null -> {
                Toast.makeText(this, R.string.l, Toast.LENGTH_SHORT).show()
                selectedVideo = null
                pendingJob = null
                progressDialog?.dismiss()
                progressDialog = null
            }

            // The dialog is closed before the system confirmation opens. The outcome returns
            // through onActivityResult with code 104, which calls moveVideoToPrivate.
            state.pendingIntent != null -> {
                try {
                    progressDialog?.dismiss()
                    progressDialog = null
                    startIntentSenderForResult(
                        state.pendingIntent!!.intentSender,
                        104,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } catch (e: Exception) {
                    // A failed launch is only logged, and the tracked video and job are kept.
                    e.printStackTrace()
                }
            }

            state.deletedCount > 0 -> {
                Toast.makeText(this, R.string.n, Toast.LENGTH_SHORT).show()
                val video = selectedVideo
                if (video != null) {
                    deleteVideos(listOf(video))
                }
                selectedVideo = null
                pendingJob = null
                progressDialog?.dismiss()
                progressDialog = null
            }

            // Shows the progress as a percentage, e.g. 40 becomes "40%".
            state.progress >= 0 -> {
                val textView =
                    progressDialog?.findViewById<AppCompatTextView>(R.id.T1)
                textView?.text = "${state.progress}%"
            }

            state.deletedCount <= 0 -> {
                Toast.makeText(this, R.string.l, Toast.LENGTH_SHORT).show()
                selectedVideo = null
                pendingJob = null
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Called from the progress dialog. Clears the job, video and dialog so later results don't act
     * on the cancelled move.
     */
    private fun cancelPendingMove(result: Any?) {
        pendingJob?.cancel()
        pendingJob = null
        selectedVideo = null
        progressDialog = null
    }

}
