/*
 * Builds the settings screen: onCreateView inflates the binding, shows the app version and wires
 * each row to a handler, most of which start another activity. Two rows open dialogs instead. The
 * network-stream dialog trims and pattern-checks a typed URL, then loads a one-item playlist into
 * PlayerManager before starting the player. The video-size dialog saves the chosen value to
 * default shared preferences and asks MainActivity to reload videos. Once the view exists, the
 * fragment enables its options menu so that it can hide the menu_view item.
 */
package app.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.binding.SettingsScrollBinding
import theme.ColorUtil
import settings.AppSettings
import unnamed.AppUtils
import entity.VideoEntity
import app.player.PlayerManager
import app.ui.EditTextHelper
import app.ui.PrefsStore
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity
import com.fenvaro.hdvideoplayer4.ui.privacy.PrivateVideosActivity
import com.fenvaro.hdvideoplayer4.ui.theme.ThemeActivity
import com.google.android.material.textfield.TextInputLayout
import fenvaro.iab.lib.vip.activity.KuxunVipBillingActivity
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.GiftActivity
import java.util.regex.Pattern

class SettingsFragment : Fragment() {
    /**
     * Assigned in onCreateView; showAppVersion and bindClickListeners read it, so they must run
     * after that assignment.
     */
    private lateinit var binding: SettingsScrollBinding

    private fun openGiftActivity() {
        activity?.let { activity ->
            startActivity(Intent(activity, GiftActivity::class.java))
        }
    }

    private fun showAddUrlDialog() {
        // Does nothing if the fragment is not attached to a context.
        context?.let { context ->
            val isNightMode = PrefsStore.getObject(context, "is_night", false) as Boolean
            // The plain accent colour is used when no theme name is set or night mode is on;
            // otherwise the colour comes from the current theme.
            val colorPrimary = if (TextUtils.isEmpty(AppSettings.getInstance().getThemeName()) || isNightMode) {
                ContextCompat.getColor(context, R.color.accent)
            } else {
                ColorUtil.getColor(context, R.color.theme_accent)
            }
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_network_stream, null, false)
            val textInputLayout = view.findViewById<TextInputLayout>(R.id.url_input_layout)
            val editText = view.findViewById<AppCompatEditText>(R.id.url_edit_text)
            // Pre-fills the scheme so that the user only has to type the rest of the address.
            editText.setText("https://")
            editText.getText()?.let { text ->
                editText.setSelection(text.toString().length)
            }
            EditTextHelper.styleEditText(editText, colorPrimary, isNightMode)
            if (isNightMode) {
                textInputLayout.setHintTextAppearance(R.style.NightHintTextAppearance)
            }
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // Clears a shown invalid-URL error as soon as the text changes.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    textInputLayout.isErrorEnabled = false
                }
            })
            // The positive button gets no listener here; its real handler is attached after show
            // so that it can keep the dialog open when the URL is rejected.
            val dialog = AlertDialog.Builder(context, R.style.AppDialogTheme)
                .setCancelable(true)
                .setTitle(R.string.network_stream)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    EditTextHelper.hideKeyboard(context, editText)
                    dialog.dismiss()
                }
                .create()
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
            dialog.show()
            editText.requestFocus()
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            // The keyboard is requested 200 ms later, after the dialog window has been shown and
            // the field has taken focus.
            editText.postDelayed({
                EditTextHelper.showKeyboard(context, editText)
            }, 200L)
            // getButton only returns the button once the dialog is shown. A listener set this way
            // replaces the default one, which would dismiss the dialog on every press.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val input = editText.getText().toString()
                val length = input.length
                // Strip leading and trailing characters up to and including the space
                var start = 0
                var end = length - 1
                var lastCharBlank = 0
                while (start <= end) {
                    val ch = input[if (lastCharBlank == 0) start else end]
                    if (lastCharBlank == 0) {
                        if (ch.code <= 32) {
                            start++
                        } else {
                            lastCharBlank = 1
                        }
                    } else {
                        if (ch.code <= 32) {
                            end--
                        } else {
                            break
                        }
                    }
                }
                val trimmedInput = input.subSequence(start, end + 1).toString()
                if (Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[fF][tT][pP]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~/])+$").matcher(trimmedInput).matches()) {
                    val entity = VideoEntity()
                    entity.setPath(trimmedInput)
                    entity.setVideoUri(trimmedInput)
                    entity.setDisplayName(trimmedInput.substring(trimmedInput.lastIndexOf("/") + 1))
                    entity.setTitle(entity.getDisplayName())
                    // The one-item playlist, index 0 and network-stream flag are set before the
                    // activity starts, so the player state is ready when it opens.
                    PlayerManager.getInstance().setTitle("network_stream")
                    PlayerManager.getInstance().setPlaylist(arrayListOf(entity))
                    PlayerManager.getInstance().setIndex(0)
                    PlayerManager.getInstance().setNetworkStream(true)
                    startActivity(Intent(context, VideoPlayActivity::class.java))
                    // The keyboard is hidden and the dialog dismissed only after the player
                    // activity has been started.
                    EditTextHelper.hideKeyboard(context, editText)
                    dialog.dismiss()
                } else {
                    // The error stays visible until the text changes, because the TextWatcher
                    // above clears it.
                    textInputLayout.isErrorEnabled = true
                    textInputLayout.setError(getString(R.string.invalid_url))
                }
            }
        }
    }

    private fun openPrivateVideos() {
        startActivity(Intent(context, PrivateVideosActivity::class.java))
    }

    private fun showAppVersion() {
        context?.let { context ->
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            // A versionName of 1.2 is shown as "v1.2".
            binding.versionNameText.setText("v${packageInfo.versionName}")
        }
    }

    private fun bindClickListeners() {
        binding.networkStreamRow.setOnClickListener { showAddUrlDialog() }
        binding.privateVideosRow.setOnClickListener { openPrivateVideos() }
        binding.themeRow.setOnClickListener { openThemeSettings() }
        binding.giftRow.setOnClickListener { openGiftActivity() }
        binding.rateRow.setOnClickListener { AppUtils.rate(requireActivity()) }
        binding.feedbackRow.setOnClickListener { FeedbackActivity.start(requireActivity(), 1) }
        // The privacy policy URL is passed to PrivacyActivity in the "url" extra.
        binding.privacyPolicyRow.setOnClickListener { startActivity(Intent(activity, PrivacyActivity::class.java).putExtra("url", PrivacyActivity.PRIVACY_POLICY_URL)) }
        binding.shareRow.setOnClickListener { AppUtils.share(requireActivity()) }
        binding.videoSizeRow.setOnClickListener { showVideoSizeDialog() }
        binding.vipRow.setOnClickListener {
            val context = requireContext()
            KuxunVipBillingActivity.Builder(context)
                .setBackground(R.drawable.vip_banner)
                .start()
        }
    }

    private fun openThemeSettings() {
        context?.let { context ->
            context.startActivity(Intent(context, ThemeActivity::class.java))
        }
    }

    private fun showVideoSizeDialog() {
        val sizeOptions = resources.getStringArray(R.array.video_size_entries)
        // A missing or null preference falls back to "0", which selects the first option.
        var selectedSize = (PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("list_preference_video_size", "0") ?: "0").toLong()
        // Map the stored size value to its position in the option list
        var selectedIndex = when (selectedSize) {
            // A stored "10" selects index 2. Any value other than 0, 5, 10 or 20 selects the last
            // option, index 4.
            0L -> 0
            5L -> 1
            10L -> 2
            20L -> 3
            else -> 4
        }
        AlertDialog.Builder(getContext()).apply {
            setTitle(getString(R.string.video_size))
            // Only records the tapped index; nothing is saved unless OK is pressed.
            setSingleChoiceItems(sizeOptions, selectedIndex) { dialog, which ->
                selectedIndex = which
            }
            // Saving requires the host activity to be a MainActivity, because the handler casts to
            // it to call reloadVideos.
            setPositiveButton(android.R.string.ok) { dialog, which ->
                val sizeValues = resources.getStringArray(R.array.video_size_values)
                val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                // The value is taken at the same index in video_size_values, so that array must
                // line up with video_size_entries and with the mapping above.
                editor.putString("list_preference_video_size", sizeValues[selectedIndex])
                editor.apply()
                (activity as MainActivity).reloadVideos()
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }.create().show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsScrollBinding.inflate(inflater, container, false)
        showAppVersion()
        bindClickListeners()
        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.menu_view).setVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onPrepareOptionsMenu is not called and menu_view is not hidden while
        // this fragment is shown.
        setHasOptionsMenu(true)
    }
}
