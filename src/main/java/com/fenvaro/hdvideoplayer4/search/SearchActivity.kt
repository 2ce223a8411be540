/*
 * Runs a search screen in which a VideoFragment, created with the marker "arg_search", fills
 * container R.id.a1. Every edit, search key press or click sends the current text to the
 * ShareViewModel obtained for this activity, and clearing the field sends an empty query. onCreate
 * first sets window colours, insets, the banner ad and the input style, then registers the
 * listeners, and obtains the view model last. The ad added in onCreate is removed again in
 * onDestroy.
 */
package com.fenvaro.hdvideoplayer4.search

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.binding.SearchBarBinding
import app.ui.AdsHelper
import app.ui.EditTextHelper
import app.ui.InsetsHelper
import app.ui.PrefsStore
import app.ui.ThemeUtils
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment
import com.fenvaro.hdvideoplayer4.ShareViewModel
import theme.ColorUtil
import settings.AppSettings

/**
 * Search screen: hosts a VideoFragment in search mode and pushes every query change into the
 * activity-scoped ShareViewModel.
 */
class SearchActivity : AppCompatActivity(),  View.OnClickListener{
    private lateinit var binding: SearchBarBinding
    private lateinit var shareViewModel: ShareViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWindow()
        // The stored value is cast straight to Boolean, with false passed as the default.
        val isNightMode = PrefsStore.getObject(this, "is_night", false) as Boolean
        // Only the bottom padding takes the system inset, so the search bar stays above the
        // navigation bar while the top edge is left as laid out.
        InsetsHelper.applyInsetsPadding(
            binding.searchContainer,
            false, false, false, false,
            false, false, false, true
        )
        AdsHelper.showBannerAd(this, binding.leadingFrame)
        // Uses the fixed colour R.color.b when no skin name is set (null or empty) or night mode
        // is on, and otherwise reads the colour through ColorUtil.
        val color = if (TextUtils.isEmpty(
                AppSettings.getInstance().skinName
            ) || isNightMode
        ) {
           ContextCompat.getColor(this, R.color.b)
        } else {
            ColorUtil.getColor(this, R.color.e)
        }
        EditTextHelper.styleEditText(binding.searchInput, color, isNightMode)
        EditTextHelper.showKeyboard(this, binding.searchInput)
        binding.searchInput.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            // Each keystroke sends the full text as the query, so results follow the typing. The
            // view toggled here stays hidden while the field is empty and shows once it holds
            // text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                shareViewModel.setQuery(s.toString())
                if (TextUtils.isEmpty(s)) {
                    binding.micIcon.visibility = View.INVISIBLE
                } else {
                    binding.micIcon.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // handleEditorAction returns true for every action, so each IME action is consumed, not
        // only search.
        binding.searchInput.setOnEditorActionListener { v, actionId, event ->
           handleEditorAction(v, actionId, event)
        }
        // The fragment reads "folder_arg". Here that key carries the marker "arg_search" instead
        // of the folder path that FolderDetailActivity passes under the same key.
        val searchFragment = VideoFragment().apply {
            arguments = Bundle().apply { putString("folder_arg", "arg_search") }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.a1, searchFragment, "arg_search")
            .commit()

        binding.searchIcon.setOnClickListener(this)
        binding.clearButton.setOnClickListener(this)
        binding.micIcon.setOnClickListener(this)
        initViewModel()
    }

    /**
     * Clicks are routed by view id: one id goes back, one resends the current text and hides the
     * keyboard, and one clears the field and the query. Any other id does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.w) {
            onBackPressedDispatcher.onBackPressed()
        } else if (v.id == R.id.k3) {
            val query = binding.searchInput.text.toString()
            shareViewModel.setQuery(query)
            EditTextHelper.hideKeyboard(this, binding.searchInput)
        }else if (v.id == R.id.O) {
            // Clearing the text also fires onTextChanged, which already sends an empty query and
            // hides the view, so the next two lines repeat that same state.
            binding.searchInput.setText(null)
            binding.micIcon.visibility = View.INVISIBLE
            shareViewModel.setQuery("")
        }
    }


    private fun handleEditorAction(view: android.widget.TextView?, actionId: Int, event: android.view.KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val query = binding.searchInput.text.toString()
            shareViewModel.setQuery(query)
            EditTextHelper.hideKeyboard(this,binding.searchInput)
        }
        return true
    }

    private fun updateSystemUi() {
        val isNightMode = ThemeUtils.isNightMode(this)
        if (isNightMode) {
            // Assigning systemUiVisibility replaces all earlier flags. LAYOUT_FULLSCREEN lets
            // content draw under the transparent status bar. Dark icons go on the day theme.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
    /**
     * Removes the banner that onCreate added to this same frame.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdsHelper.removeAdView(binding.leadingFrame)
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed so that the window draws the status and
     * navigation bar colours set next.
     */
    private fun setupWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ColorUtil.getColor(this, R.color.k)
        updateSystemUi()
    }

    /**
     * ViewModelProvider(this) scopes the instance to this activity, so the same ShareViewModel is
     * returned across configuration changes.
     */
    private fun initViewModel(){
        shareViewModel = ViewModelProvider(this).get(ShareViewModel::class.java)
    }
}
