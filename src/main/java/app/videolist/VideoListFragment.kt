/*
 * Shows the app's private videos in a RecyclerView that switches between a one-column list and a
 * two-column grid, and lets the user play, sort, inspect, delete or move videos out to public
 * storage. A VideoListViewModel shared across the activity supplies the list and reports delete
 * and move results through LiveData. The fragment turns those results into toasts, a progress
 * dialog and edits to the PlayerManager playlist. Selection runs through an AppCompat ActionMode:
 * isSelecting, the adapter's selection mode and actionMode are set when it starts and isSelecting
 * is reset in onDestroyActionMode. Sort order and view mode are kept in PrefsStore under
 * "video_sort" and "is_list" and announced on LiveDataBus, and a denied move is retried after the
 * user picks a document tree, with pendingVideo carrying the video across that round trip.
 */
package app.videolist

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import animator.OvershootItemAnimator
import app.binding.MainBinding
import app.binding.RadioDialogBinding
import bus.LiveDataBus
import decoration.SpacingItemDecoration
import dialog.CustomDialog
import app.player.PlayerManager
import theme.ColorUtil
import app.ui.DialogHelper
import app.ui.InsetsHelper
import app.ui.PermissionUtils
import app.ui.PrefsStore
import app.videolist3.VideoListViewModel
import entity.VideoEntity
import common.ResultWrapper
import app.videostore.ScanStateHolder
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity
import com.fenvaro.videostorecompat.widget.DeniedByUserException
import kotlinx.coroutines.Job
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import com.fenvaro.stringslibrary.R as StringsR

/**
 * Acts as its own ActionMode.Callback, so both the long-press path and the options item start
 * selection with this fragment as the callback.
 */
class VideoListFragment : Fragment(), ActionMode.Callback {

    /**
     * Set in onCreateView. Every other method reaches views through it, so none of them may run
     * before the view is created.
     */
    private lateinit var binding: MainBinding
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Current sort key plus direction, such as "date_modified desc". It is loaded from PrefsStore
     * in setupViewModel and rewritten by the sort dialog and the sort menu items.
     */
    private lateinit var sortOrder: String

    /**
     * The batch handed to deleteRowsAndPrivateFiles. It is kept until the delete result arrives so
     * removeDeletedVideos can prune the same entries from the player, and it is cleared
     * afterwards.
     */
    private val selectedVideos = mutableListOf<VideoEntity>()
    /**
     * The video whose move to public storage is in progress. It outlives the document-tree picker
     * so onActivityResult can retry the move.
     */
    private var pendingVideo: VideoEntity? = null
    private lateinit var videoStoreViewModel: VideoListViewModel
    /**
     * Job returned by moveVideoToPublic. The reset methods cancel it and drop the reference.
     */
    private var pendingTask: Job? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Mirrors the adapter's selection mode. While it is true, taps toggle items; otherwise they
     * play.
     */
    private var isSelecting = false
    /**
     * Assigned in onCreateActionMode and used to finish the mode from delete results and from the
     * toolbar buttons.
     */
    private var actionMode: ActionMode? = null
    private var isListView = false

    /**
     * Routes adapter events: normal taps play, taps during selection toggle items, long presses
     * start selection, and the item's menu button opens a popup.
     */
    private val itemClickListener = object : VideoAdapter.ItemListener {
        override fun onItemClick(view: View, position: Int) {
            if (isSelecting) {
                videoAdapter.toggleSelection(position)
                actionMode?.let {
                    val selectedCount = videoAdapter.getSelectedItems().size
                    // Title shows the selected count over the total, e.g. 3 of 10 selected gives
                    // "3/10".
                    it.title = "$selectedCount/${videoAdapter.getItemCount()}"
                    val menu = it.menu
                    val selectAllItem = menu.findItem(R.id.j)
                    // When every item is selected, the action item that onActionItemClicked uses
                    // to toggle select-all gets the same title and icon that method sets for the
                    // all-selected state. Its next tap then clears the selection.
                    val isAllSelected = videoAdapter.getSelectedItems().size == videoAdapter.getItemCount()
                    if (isAllSelected) {
                        selectAllItem.setTitle(R.string.b)
                        selectAllItem.setIcon(R.drawable.n)
                    } else {
                        selectAllItem.setTitle(R.string.a)
                        selectAllItem.setIcon(R.drawable.o)
                    }
                }
            } else {
                playVideo(position)
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            // No item at this position, so the long press is not consumed.
            if (videoAdapter.getItem(position) == null) return false
            // The first long press starts the action mode and turns off change animations while
            // items toggle. Later long presses behave like taps.
            if (!isSelecting) {
                (requireActivity() as AppCompatActivity).startSupportActionMode(this@VideoListFragment)
                (binding.recycler.getItemAnimator() as? SimpleItemAnimator)?.supportsChangeAnimations = false
                isSelecting = true
                videoAdapter.setSelectionMode(isSelecting)
                return false
            } else {
                onItemClick(view, position)
                return true
            }
        }

        override fun onItemMenuClick(view: View, position: Int) {
            // Popup anchored to the tapped view and aligned to its end edge. Two entries are
            // hidden and one is retitled before it is shown.
            val popupMenu = PopupMenu(requireActivity(), view, Gravity.END)
            popupMenu.inflate(R.menu.e)
            popupMenu.menu.findItem(R.id.h).isVisible = false
            popupMenu.menu.findItem(R.id.l).isVisible = false
            popupMenu.menu.findItem(R.id.c).setTitle(R.string.f)
            popupMenu.setOnMenuItemClickListener { menuItem ->
                val video = videoAdapter.getItem(position)
                when (menuItem.itemId) {
                    R.id.f -> playVideo(position)
                    R.id.c -> {
                        // Kept so onMoveOutResult can prune the same video from the player and
                        // onActivityResult can retry it after a denied move.
                        pendingVideo = video
                        showMoveOutDialog(video)
                    }

                    // This popup entry sends a single video through the batch path (deleteRowsAndPrivateFiles),
                    // unlike the entry above, which moves the video out of private with a progress
                    // dialog.
                    R.id.b -> {
                        selectedVideos.clear()
                        selectedVideos.addAll(listOf(video))
                        showDeleteSelectedDialog()
                    }
                    R.id.d -> showVideoInfoDialogInternal(video)
                    else -> popupMenu.dismiss()
                }
                false
            }
            popupMenu.show()
        }
    }

    /**
     * Flips the stored view mode by reading "is_list" (default true) and negating it. For example,
     * a stored true yields grid mode with two columns, and the recycler, the bus and the toggle
     * icon are then updated.
     */
    private fun toggleViewMode() {
        isListView = !(PrefsStore.getObject(requireActivity(), "is_list", true) as Boolean)
        applyLayoutMode(isListView)
        // Observers of the bus key "video_view_changed" receive the new mode.
        LiveDataBus.get().with("video_view_changed").value = isListView
        binding.content.thumbnail.setImageDrawable(
            if (isListView) ColorUtil.getDrawable(context, R.drawable.I)
            else ColorUtil.getDrawable(context, R.drawable.J)
        )
    }

    /**
     * Asks for confirmation before deleting selectedVideos, so the caller must fill selectedVideos
     * first. Button colors are set after show() because AlertDialog creates its buttons only when
     * shown.
     */
    private fun showDeleteSelectedDialog() {
        val dialog = AlertDialog.Builder(requireActivity(), R.style.a)
            .setTitle(R.string.k)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ -> onDeleteSelectedConfirmed(dialogInterface, 0) }
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> onDeleteSelectedCancelled(dialogInterface, 0) }
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.h)
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ColorUtil.getColor(dialog.context, R.color.a))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ColorUtil.getColor(dialog.context, R.color.a))
    }

    private fun onDeleteSelectedConfirmed(dialogInterface: DialogInterface?, which: Int) {
        // Only starts the delete. The result arrives later through deleteRowsLiveData in
        // onDeleteSelectedResult, which still reads selectedVideos, so the list is not cleared
        // here.
        videoStoreViewModel.deleteRowsAndPrivateFiles(selectedVideos)
        actionMode?.finish()
        dialogInterface?.dismiss()
    }

    private fun onDeleteSelectedCancelled(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * Plays the item at position after checking that its private file still exists. A missing file
     * only shows a toast.
     */
    private fun playVideo(position: Int) {
        val videoPath = videoAdapter.getItem(position).privatePath
        if (!File(videoPath).exists()) {
            Toast.makeText(requireActivity(), R.string.B0, Toast.LENGTH_SHORT).show()
            return
        }

        // A copy of the adapter's current items, so position indexes the same video in the new
        // playlist.
        val playlist = ArrayList<VideoEntity>(videoAdapter.getItems())
        // With no floating-window or background player, a fresh playlist is handed over and the play screen is
        // started. Otherwise the running player is reused in place.
        if (!PlayerManager.getInstance().isInFloatingWindow() && !PlayerManager.getInstance().isBackgroundPlayback()) {
            PlayerManager.getInstance().setPlaylist(playlist)
            PlayerManager.getInstance().setNetworkStream(false)
            PlayerManager.getInstance().setIndex(position)
            startActivity(Intent(requireActivity(), VideoPlayActivity::class.java))
        } else {
            // Before the playlist is replaced, the current item's playback state is saved, unless
            // its path contains "http".
            val currentPlaylist = PlayerManager.getInstance().getPlaylist()
            if (currentPlaylist != null && currentPlaylist.isNotEmpty()) {
                val currentPath = currentPlaylist.get(PlayerManager.getInstance().getIndex()).path
                if (!currentPath.contains("http")) {
                    PlayerManager.getInstance().saveLastPlay(requireContext().applicationContext, false)
                }
            }
            PlayerManager.getInstance().setPlaylist(playlist)
            PlayerManager.getInstance().setNetworkStream(false)
            // The running player switches to the new index in place instead of opening the play
            // screen.
            PlayerManager.getInstance().playIndex(position)
            if (PlayerManager.getInstance().isBackgroundPlayback()) {
                // A background player is told to refresh. The broadcast is limited to this app's
                // package.
                requireActivity().sendBroadcast(Intent("power.hd.videoplayer.update_play").setPackage(requireContext().packageName))
            }
        }
    }

    /**
     * Cancels the running move job and drops the pending video and dialog references. The
     * argument is not read.
     */
    private fun resetPendingMoveTask(type: Any?) {
        pendingTask?.cancel()
        pendingTask = null
        pendingVideo = null
        progressDialog = null
    }

    /**
     * Same reset as resetPendingMoveTask. It is handed to the progress dialog created for a
     * retried move in onActivityResult.
     */
    private fun resetPendingTask(value: Any?) {
        pendingTask?.cancel()
        pendingTask = null
        pendingVideo = null
        progressDialog = null
    }

    /**
     * Keeps an active background or floating-window playlist in step with removed videos. Each
     * matching entry is dropped from both the playlist and the player's source list, and the
     * current index is shifted so it still points at the same item or at the one that took its
     * place.
     */
    private fun removeDeletedVideos(deletedVideoEntities: List<VideoEntity>) {
        // Nothing to prune when neither a background nor a floating-window player holds a playlist.
        if (!PlayerManager.getInstance().isBackgroundPlayback() && !PlayerManager.getInstance().isInFloatingWindow()) {
            return
        }
        // Once set, the reload flag stays on; the current item is reloaded once, after the loop
        var shouldReload = false
        for (deletedVideo in deletedVideoEntities) {
            // Matching relies on VideoEntity equality through contains.
            if (PlayerManager.getInstance().getPlaylist().contains(deletedVideo)) {
                // A one-entry playlist is not shrunk to empty. The background or floating player is
                // told to close instead.
                if (PlayerManager.getInstance().getPlaylist().size == 1) {
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        requireActivity().sendBroadcast(Intent("power.hd.videoplayer.exit").setPackage(requireContext().packageName))
                        // This branch also clears any reload requested by an earlier entry in the
                        // loop.
                        shouldReload = false
                    } else if (PlayerManager.getInstance().isInFloatingWindow()) {
                        requireActivity().sendBroadcast(Intent("power.hd.videoplayer.FLOATING_WINDOW_CLOSE").setPackage(requireContext().packageName))
                        shouldReload = false
                    }
                } else {
                    // The index is found before removal, and both lists are cut at that index so
                    // they stay aligned.
                    val index = PlayerManager.getInstance().getPlaylist().indexOf(deletedVideo)
                    var currentIndex = PlayerManager.getInstance().getIndex()
                    PlayerManager.getInstance().getPlaylist().removeAt(index)
                    PlayerManager.getInstance().getSources().removeAt(index)
                    // Example: a playlist of 3 with current index 2. Deleting index 2 leaves 2
                    // sources, so currentIndex equals the size and drops to 1, the new last item,
                    // and a reload is requested. Deleting index 1 while current is 1 keeps index
                    // 1, which is now the following video.
                    if (index == currentIndex) {
                        shouldReload = true
                        if (currentIndex == PlayerManager.getInstance().getSources().size) {
                            currentIndex--
                        }
                        PlayerManager.getInstance().setIndex(currentIndex)
                    } else if (index < currentIndex) {
                        currentIndex--
                        PlayerManager.getInstance().setIndex(currentIndex)
                    }
                }
            }
        }
        // The reload runs once, after all removals, so several deletions cause a single reload.
        if (shouldReload) {
            PlayerManager.getInstance().reloadCurrent()
            if (PlayerManager.getInstance().isBackgroundPlayback()) {
                requireActivity().sendBroadcast(Intent("power.hd.videoplayer.update_play").setPackage(requireContext().packageName))
            }
        }
    }

    /**
     * Confirms moving one video out. The message text is set to black after show(), once the
     * message view exists.
     */
    private fun showMoveOutDialog(video: VideoEntity) {
        val dialog = AlertDialog.Builder(requireActivity(), R.style.a)
            .setTitle(R.string.j)
            .setMessage(R.string.h)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ -> onMoveOutConfirmed(video, dialogInterface, 0) }
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> onMoveOutCancelled(dialogInterface, 0) }
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.h)
        dialog.show()
        (dialog.findViewById<TextView>(android.R.id.message))?.setTextColor(Color.BLACK)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ColorUtil.getColor(dialog.context, R.color.a))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ColorUtil.getColor(dialog.context, R.color.a))
    }

    private fun onMoveOutConfirmed(video: VideoEntity, dialogInterface: DialogInterface?, which: Int) {
        // Starts the move and shows a progress dialog. onMoveOutResult updates its percentage
        // label and dismisses it, and the lambda given to the dialog cancels the job and clears
        // the pending state.
        pendingTask = videoStoreViewModel.moveVideoToPublic(video)
        progressDialog = DialogHelper.createColoredDialog(requireContext(), Color.BLACK) { resetPendingMoveTask(it) }
        progressDialog?.show()
    }

    private fun onMoveOutCancelled(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * Fills the info layout from the entity and shows it in a dialog with one button.
     */
    private fun showVideoInfoDialogInternal(video: VideoEntity) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val layout = LayoutInflater.from(requireActivity()).inflate(R.layout.P, null, false)
        val titleValue = layout.findViewById<TextView>(R.id.H3)
        val typeValue = layout.findViewById<TextView>(R.id.G3)
        val sizeValue = layout.findViewById<TextView>(R.id.J3)
        val extensionValue = layout.findViewById<TextView>(R.id.F3)
        val durationValue = layout.findViewById<TextView>(R.id.E3)
        val resolutionValue = layout.findViewById<TextView>(R.id.I3)
        val dateValue = layout.findViewById<TextView>(R.id.D3)

        titleValue.text = video.title
        typeValue.text = getString(R.string.p)
        // Converts bytes to megabytes with float division, e.g. 1,572,864 bytes gives "1.5 MB".
        sizeValue.text = String.format(java.util.Locale.getDefault(), "%.1f MB", video.size / 1024f / 1024f)
        // Takes the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
        // path is shown.
        extensionValue.text = video.path.substring(video.path.lastIndexOf(".") + 1)
        // Duration is in milliseconds, formatted in UTC so no zone offset is added. From one hour
        // (3,600,000 ms) on the hours field is included.
        durationValue.text = SimpleDateFormat(if (video.duration >= 3600000) "HH:mm:ss" else "mm:ss", java.util.Locale.getDefault()).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(video.duration))
        resolutionValue.text = "${video.width}×${video.height}"
        // dateModified is in seconds and is multiplied into milliseconds, e.g. 1000 becomes
        // 1,000,000 ms.
        dateValue.text = dateFormat.format(Date(video.dateModified * 1000))

        val dialog = AlertDialog.Builder(requireActivity(), R.style.a)
            .setTitle(R.string.c0)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ -> onVideoInfoDismissed(dialogInterface, 0) }
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.h)
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ColorUtil.getColor(dialog.context, R.color.a))
    }

    private fun onVideoInfoDismissed(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * Shows the sort dialog through CustomDialog. The radio groups start from the stored order,
     * and local variables track the user's picks until OK applies them.
     */
    private fun showSortDialog() {
        CustomDialog.newInstance(
            object : CustomDialog.DialogCreator {
                override fun createDialog(context: Context): Dialog {
                    val dialogBinding = RadioDialogBinding.inflate(LayoutInflater.from(context), null, false)
                    // Every button in both groups gets the same end-side drawable.
                    for (index in 0 until dialogBinding.sortFieldGroup.childCount) {
                        val radioButton = dialogBinding.sortFieldGroup.getChildAt(index) as RadioButton
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ColorUtil.getDrawable(context, R.drawable.A0),
                            null
                        )
                    }
                    for (index in 0 until dialogBinding.orderGroup.childCount) {
                        val radioButton = dialogBinding.orderGroup.getChildAt(index) as RadioButton
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ColorUtil.getDrawable(context, R.drawable.A0),
                            null
                        )
                    }
                    // Splits the stored value into a field and a direction. An unmatched value
                    // leaves the field empty and the direction descending.
                    val currentSort = PrefsStore.getObject(requireActivity(), "video_sort", "date_modified desc")
                    var selectedSortValue = ""
                    var isAscending = false
                    if (currentSort == "video_title asc") {
                        selectedSortValue = "video_title"
                        isAscending = true
                    } else if (currentSort == "video_title desc") {
                        selectedSortValue = "video_title"
                        isAscending = false
                    } else if (currentSort == "video_size asc") {
                        selectedSortValue = "video_size"
                        isAscending = true
                    } else if (currentSort == "video_size desc") {
                        selectedSortValue = "video_size"
                        isAscending = false
                    } else if (currentSort == "video_duration asc") {
                        selectedSortValue = "video_duration"
                        isAscending = true
                    } else if (currentSort == "video_duration desc") {
                        selectedSortValue = "video_duration"
                        isAscending = false
                    } else if (currentSort == "date_modified asc") {
                        selectedSortValue = "date_modified"
                        isAscending = true
                    } else if (currentSort == "date_modified desc") {
                        selectedSortValue = "date_modified"
                        isAscending = false
                    }

                    if (TextUtils.equals(selectedSortValue, "video_title")) {
                        dialogBinding.sortFieldGroup.check(R.id.b2)
                    } else if (TextUtils.equals(selectedSortValue, "video_size")) {
                        dialogBinding.sortFieldGroup.check(R.id.r2)
                    } else if (TextUtils.equals(selectedSortValue, "video_duration")) {
                        dialogBinding.sortFieldGroup.check(R.id.a2)
                    } else {
                        dialogBinding.sortFieldGroup.check(R.id.Y1)
                    }
                    dialogBinding.orderGroup.check(if (isAscending) R.id.X1 else R.id.Z1)

                    // Listeners are attached after the initial check() calls, so those calls do
                    // not overwrite the parsed values.
                    dialogBinding.sortFieldGroup.setOnCheckedChangeListener { _, checkedId ->
                        when (checkedId) {
                            R.id.b2 -> selectedSortValue = "video_title"
                            R.id.Y1 -> selectedSortValue = "date_modified"
                            R.id.r2 -> selectedSortValue = "video_size"
                            R.id.a2 -> selectedSortValue = "video_duration"
                        }
                    }
                    dialogBinding.orderGroup.setOnCheckedChangeListener { _, checkedId ->
                        when (checkedId) {
                            R.id.X1 -> isAscending = true
                            R.id.Z1 -> isAscending = false
                        }
                    }

                    val dialog = AlertDialog.Builder(context, R.style.g)
                        .setView(dialogBinding.root)
                        .setCancelable(true)
                        .create()
                    dialogBinding.cancelText.setOnClickListener { dialog.dismiss() }
                    // Only OK applies the choice. The cancel text and the back key discard it.
                    dialogBinding.okText.setOnClickListener {
                        applySortOrderChange(selectedSortValue, isAscending)
                        dialog.dismiss()
                    }
                    return dialog
                }
            },
            cancelable = true,
            sizeProvider = object : CustomDialog.SizeProvider {
                override fun getWidth(context: Context): Int {
                    // Width is the screen width minus 200 px, e.g. 1080 gives 880.
                    return context.resources.getDisplayMetrics().widthPixels - 200
                }

                override fun getHeight(context: Context): Int {
                    // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
                    // content.
                    return -2
                }
            }
        ).show(activity?.supportFragmentManager!!, "SORT")
    }

    /**
     * Builds "<field> asc" or "<field> desc" from the dialog's choice, then pushes it to the
     * ViewModel, the bus and PrefsStore. Without storage permission nothing happens. An unknown
     * field keeps the old sortOrder, which is still sent on.
     */
    private fun applySortOrderChange(sortType: String, isAscending: Boolean) {
        val context = requireContext()
        if (!PermissionUtils.hasStoragePermissions(context)) {
            return
        }
        when (sortType) {
            "video_size" -> {
                sortOrder = if (isAscending) "video_size asc" else "video_size desc"
            }

            "date_modified" -> {
                sortOrder = if (isAscending) "date_modified asc" else "date_modified desc"
            }

            "video_duration" -> {
                sortOrder = if (isAscending) "video_duration asc" else "video_duration desc"
            }

            "video_title" -> {
                sortOrder = if (isAscending) "video_title asc" else "video_title desc"
            }
        }
        videoStoreViewModel.setPrivateSortOrder(sortOrder)
        LiveDataBus.get().with("video_sort_changed", String::class.java).value = sortOrder
        PrefsStore.putObject(requireActivity(), "video_sort", sortOrder)
    }

    /**
     * Same propagation as applySortOrderChange, but with no permission check. It also calls
     * invalidateOptionsMenu so onPrepareOptionsMenu retitles the sort items.
     */
    private fun commitSortOrder() {
        videoStoreViewModel.setPrivateSortOrder(sortOrder)
        LiveDataBus.get().with("video_sort_changed", String::class.java).value = sortOrder
        PrefsStore.putObject(requireActivity(), "video_sort", sortOrder)
        requireActivity().invalidateOptionsMenu()
    }

    private fun setupViewModel() {
        // -1 is the int value of opaque white. It is applied to the header texts and icon tints.
        binding.content.subtitle.setTextColor(-1)
        binding.content.title.setTextColor(-1)
        binding.content.thumbnail.imageTintList = ColorStateList.valueOf(-1)
        binding.content.icon.imageTintList = ColorStateList.valueOf(-1)
        // Defaults to "date_modified desc" when nothing is stored.
        sortOrder = PrefsStore.getObject(requireActivity(), "video_sort", "date_modified desc") as String
        // Scoped to the activity, so fragments of the same activity share one VideoListViewModel
        // instance.
        videoStoreViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModel.Factory(requireActivity().application)
        )[VideoListViewModel::class.java]
        videoStoreViewModel.setPrivateSortOrder(sortOrder)
        // Observers are bound to the view lifecycle and stop delivering once the view is
        // destroyed.
        videoStoreViewModel.privateVideosLiveData.observe(viewLifecycleOwner) { videoList -> onVideosChanged(videoList) }
        videoStoreViewModel.deleteRowsLiveData.observe(viewLifecycleOwner) { wrapper -> onDeleteSelectedResult(wrapper) }
        videoStoreViewModel.moveToPublicLiveData.observe(viewLifecycleOwner) { wrapper -> onMoveOutResult(wrapper) }
    }

    /**
     * Shows the empty header when the list is empty, hands the list to the adapter, and writes the
     * total size and a plural count.
     */
    private fun onVideosChanged(videoList: List<VideoEntity>) {
        binding.header.container.visibility = if (videoList.isEmpty()) View.VISIBLE else View.GONE
        videoAdapter.setItems(videoList)
        var totalSize = 0L
        for (video in videoList) {
            totalSize += video.size
        }
        // totalSize / 1024 is integer division before the float step. For example, 5,000,000 bytes
        // gives 4882, then 4.77, shown as "4.8 MB".
        binding.content.subtitle.text = String.format(Locale.US, "%.1f MB", totalSize / 1024 / 1024f)
        // The count both selects the plural form and fills the format argument.
        binding.content.title.text = resources.getQuantityString(R.plurals.c, videoList.size, videoList.size)
    }

    /**
     * Handles the delete result. An error or a zero deletedCount shows one toast, and a positive
     * count shows another and prunes the player. Every non-null result ends the action mode and
     * clears selectedVideos.
     */
    private fun onDeleteSelectedResult(wrapper: ResultWrapper<*>) {
        val status = wrapper.value as ScanStateHolder?
        if (status != null) {
            if (status.error != null) {
                Toast.makeText(requireContext(), StringsR.string.c, Toast.LENGTH_SHORT).show()
                actionMode?.finish()
                selectedVideos.clear()
            } else {
                actionMode?.finish()
                if (status.deletedCount > 0) {
                    Toast.makeText(requireContext(), StringsR.string.d, Toast.LENGTH_SHORT).show()
                    // Runs before selectedVideos is cleared below, because it reads that list.
                    removeDeletedVideos(selectedVideos)
                } else {
                    Toast.makeText(requireContext(), StringsR.string.c, Toast.LENGTH_SHORT).show()
                }
                selectedVideos.clear()
            }
        }
    }

    /**
     * Checks move updates in this order: error, success (positive deletedCount), progress
     * (non-negative progress updates the label), and otherwise failure.
     */
    private fun onMoveOutResult(wrapper: ResultWrapper<*>) {
        val status = wrapper.value as ScanStateHolder?
        if (status != null) {
            if (status.error != null) {
                // On API 30+ without legacy storage, a user-denied move opens the document-tree
                // picker at the URI carried by the exception. pendingVideo is kept so
                // onActivityResult can retry it with request code 105.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy() && status.error is DeniedByUserException) {
                    val deniedException = status.error as DeniedByUserException
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(deniedException.uriPrefix))
                    startActivityForResult(intent, 105)
                } else {
                    // Any other error ends the move with a toast and drops pendingVideo.
                    Toast.makeText(requireActivity(), R.string.g, Toast.LENGTH_SHORT).show()
                    pendingVideo = null
                }
                pendingTask = null
                progressDialog?.dismiss()
                progressDialog = null
            } else if (status.deletedCount > 0) {
                Toast.makeText(requireActivity(), R.string.i, Toast.LENGTH_SHORT).show()
                // A successful move prunes the moved video from an active background or floating
                // playlist.
                pendingVideo?.let { listOf(it) }?.let { removeDeletedVideos(it) }
                pendingVideo = null
                pendingTask = null
                progressDialog?.dismiss()
                progressDialog = null
            } else if (status.progress >= 0) {
                // For example, progress 42 shows "42%" in the dialog's label. The pending state is
                // kept so later updates reach the same dialog.
                progressDialog?.findViewById<AppCompatTextView?>(R.id.T1)?.text = status.progress.toString() + "%"
            } else if (status.deletedCount <= 0) {
                // Reached only when progress is negative and deletedCount is not positive.
                Toast.makeText(requireActivity(), R.string.g, Toast.LENGTH_SHORT).show()
                pendingVideo = null
                pendingTask = null
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Uses 1 span for list mode and 2 for grid mode. If the layout manager is not a
     * GridLayoutManager, nothing changes, including the stored preference.
     */
    private fun applyLayoutMode(isListModeEnabled: Boolean) {
        val layoutManager = binding.recycler.getLayoutManager() as? GridLayoutManager
        if (layoutManager != null) {
            layoutManager.spanCount = if (isListModeEnabled) 1 else 2
            videoAdapter.setListView(isListModeEnabled)
            requireActivity().invalidateOptionsMenu()
            PrefsStore.putObject(requireActivity(), "is_list", isListModeEnabled)
        }
    }

    /**
     * Restores the window style changed in onPrepareActionMode: layout behind the status bar, with
     * a black status bar at alpha 33 of 255. Change animations are turned back on. The window step
     * is skipped if the fragment no longer has an activity.
     */
    private fun restoreWindowAfterActionMode() {
        activity?.let { currentActivity ->
            currentActivity.window?.let { window ->
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.argb(33, 0, 0, 0)
            }
        }
        (binding.recycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = true
    }

    /**
     * Any active selection is ended before the sort dialog opens.
     */
    private fun onSortButtonClick(view: View) {
        actionMode?.finish()
        showSortDialog()
    }

    /**
     * Any active selection is ended before the view mode flips.
     */
    private fun onViewModeButtonClick(view: View) {
        actionMode?.finish()
        toggleViewMode()
    }

    /**
     * Resets the selection state when the mode is destroyed. The window is restored 400 ms later
     * on the main thread.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        isSelecting = false
        videoAdapter.setSelectionMode(isSelecting)
        Handler(Looper.getMainLooper()).postDelayed({ restoreWindowAfterActionMode() }, 400)
    }

    /**
     * Stores the mode so other methods can finish it. The title starts at "0/N", where N is the
     * item count.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.b, menu)
        actionMode = mode
        mode.title = "0/${videoAdapter.getItemCount()}"
        return true
    }

    /**
     * Inflates the options menu and hides four of its items.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.d, menu)
        menu.findItem(R.id.r1).isVisible = false
        menu.findItem(R.id.o1).isVisible = false
        menu.findItem(R.id.i1).isVisible = false
        menu.findItem(R.id.i).isVisible = false
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The action-mode bar lookup can fail, for example on a null view. The exception is
        // printed and the window styling below still runs.
        try {
            val decorView = requireActivity().window.decorView
            val actionModeBar = decorView.findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_mode_bar)
            actionModeBar.setBackgroundColor(ColorUtil.getColor(requireContext(), R.color.p))
            InsetsHelper.styleActionModeCloseView(actionModeBar)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        val window = requireActivity().window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.e)
        return true
    }

    /**
     * Handles the action-mode items. Every path returns false.
     */
    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.j -> {
                // With no items there is nothing to select, so the tap is ignored.
                if (videoAdapter.getItemCount() == 0) {
                    return false
                }
                // If fewer than all items are selected, all are selected. If all are selected, the
                // selection is cleared. The item's title and icon are swapped to match.
                if (videoAdapter.getSelectedItems().size != videoAdapter.getItemCount()) {
                    videoAdapter.setAllSelected(true)
                    menuItem.setTitle(R.string.b)
                    menuItem.setIcon(R.drawable.n)
                } else {
                    videoAdapter.setAllSelected(false)
                    menuItem.setTitle(R.string.a)
                    menuItem.setIcon(R.drawable.o)
                }
                mode.title = "${videoAdapter.getSelectedItems().size}/${videoAdapter.getItemCount()}"
            }

            R.id.b -> {
                // An empty selection only shows a toast. Otherwise the selection is copied into
                // selectedVideos for the confirmation dialog.
                val selectedItems = videoAdapter.getSelectedItems()
                if (selectedItems.isEmpty()) {
                    Toast.makeText(requireActivity(), R.string.Y, Toast.LENGTH_SHORT).show()
                } else {
                    selectedVideos.clear()
                    selectedVideos.addAll(selectedItems)
                    showDeleteSelectedDialog()
                }
            }
        }
        return false
    }

    /**
     * Only handles the tree picked after a denied move (request 105). A cancelled pick carries
     * no data and does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 105 && data != null) {
            val documentUri = data.data ?: return
            // Persisting the grant keeps read and write access to the picked tree across restarts.
            requireContext().contentResolver.takePersistableUriPermission(
                documentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // Retries the single pending move, now passing the granted tree URI.
            pendingVideo?.let {
                pendingTask = videoStoreViewModel.moveVideoToPublic(it, documentUri.toString())
                progressDialog = DialogHelper.createColoredDialog(requireContext(), Color.BLACK) { resetPendingTask(it) }
                progressDialog?.show()
            }
            // The granted URI is added to the "dir_uris" set. The set returned by getStringSet
            // must not be modified, so a copy is edited and written back; LinkedHashSet keeps
            // insertion order and ignores a repeated URI.
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val existingUris = preferences.getStringSet("dir_uris", LinkedHashSet()) ?: LinkedHashSet()
            val updatedUris = LinkedHashSet(existingUris)
            updatedUris.add(documentUri.toString())
            preferences.edit().putStringSet("dir_uris", updatedUris).apply()
        }
    }

    /**
     * Only inflates the layout. Views are configured in onViewCreated.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val mainBinding = MainBinding.inflate(layoutInflater, viewGroup, false)
        binding = mainBinding
        return mainBinding.root
    }

    /**
     * Handles options items. Every branch reaches super, except the early returns taken when the
     * requested view mode is already active.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.j1 -> {
                // Starts selection from the menu. Does nothing if selection is already on.
                if (!isSelecting) {
                    isSelecting = true
                    (binding.recycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                    videoAdapter.setSelectionMode(isSelecting)
                    (requireActivity() as AppCompatActivity).startSupportActionMode(this)
                }
            }

            R.id.q1 -> {
                // Already in list mode, so the click is consumed without changes.
                isListView = PrefsStore.getObject(requireActivity(), "is_list", true) as Boolean
                if (isListView) {
                    return true
                }
                applyLayoutMode(isListModeEnabled = true)
                LiveDataBus.get().with("video_view_changed").value = true
            }

            R.id.p1 -> {
                isListView = PrefsStore.getObject(requireActivity(), "is_list", true) as Boolean
                // Already in grid mode, so the click is consumed without changes.
                if (!isListView) {
                    return true
                }
                applyLayoutMode(isListModeEnabled = false)
                LiveDataBus.get().with("video_view_changed").value = false
            }

            R.id.m1 -> {
                // The current title shows the state: it equals the title onPrepareOptionsMenu sets
                // for "video_title asc", so a tap then switches to descending. Any other title,
                // including when another field is active, sorts ascending.
                sortOrder = if (menuItem.title.toString() == getString(R.string.M)) "video_title desc" else "video_title asc"
                commitSortOrder()
            }

            R.id.n1 -> {
                // Same toggle for size. The title set for "video_size asc" leads to descending;
                // otherwise the order becomes ascending.
                sortOrder = if (menuItem.title.toString() == getString(R.string.J)) "video_size desc" else "video_size asc"
                commitSortOrder()
            }

            R.id.l1 -> {
                // Same toggle for duration. The title set for "video_duration asc" leads to
                // descending; otherwise the order becomes ascending.
                sortOrder = if (menuItem.title.toString() == getString(R.string.G)) "video_duration desc" else "video_duration asc"
                commitSortOrder()
            }

            R.id.k1 -> {
                // The date item goes ascending only when its title is the one set for
                // "date_modified desc". Otherwise, including when another field is active, the
                // order becomes "date_modified desc".
                sortOrder = if (menuItem.title.toString() == getString(R.string.C)) "date_modified asc" else "date_modified desc"
                commitSortOrder()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Retitles the four sort items from sortOrder. The active field gets a title for its current
     * direction and the others get a fixed title, and onOptionsItemSelected compares these titles
     * to pick the next order.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // An unmatched sortOrder leaves the titles as inflated.
        when (sortOrder) {
            "date_modified asc", "date_modified desc" -> {
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.k1).setTitle(getString(R.string.D))
                } else {
                    menu.findItem(R.id.k1).setTitle(getString(R.string.C))
                }
                menu.findItem(R.id.m1).setTitle(getString(R.string.K))
                menu.findItem(R.id.n1).setTitle(getString(R.string.H))
                menu.findItem(R.id.l1).setTitle(getString(R.string.E))
            }

            "video_title asc", "video_title desc" -> {
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.m1).setTitle(getString(R.string.M))
                } else {
                    menu.findItem(R.id.m1).setTitle(getString(R.string.L))
                }
                menu.findItem(R.id.n1).setTitle(getString(R.string.H))
                menu.findItem(R.id.l1).setTitle(getString(R.string.E))
                menu.findItem(R.id.k1).setTitle(getString(R.string.B))
            }

            "video_duration desc", "video_duration asc" -> {
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.l1).setTitle(getString(R.string.G))
                } else {
                    menu.findItem(R.id.l1).setTitle(getString(R.string.F))
                }
                menu.findItem(R.id.m1).setTitle(getString(R.string.K))
                menu.findItem(R.id.n1).setTitle(getString(R.string.H))
                menu.findItem(R.id.k1).setTitle(getString(R.string.B))
            }

            "video_size desc", "video_size asc" -> {
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.n1).setTitle(getString(R.string.J))
                } else {
                    menu.findItem(R.id.n1).setTitle(getString(R.string.I))
                }
                menu.findItem(R.id.m1).setTitle(getString(R.string.K))
                menu.findItem(R.id.l1).setTitle(getString(R.string.E))
                menu.findItem(R.id.k1).setTitle(getString(R.string.B))
            }
        }
    }

    /**
     * Sets up the recycler with the stored view mode, then the adapter and click handlers.
     * setupViewModel runs last because its observers write to videoAdapter.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setHasOptionsMenu(true)
        // Defaults to true, so list mode is used when nothing is stored.
        isListView = PrefsStore.getObject(requireActivity(), "is_list", true) as Boolean
        binding.content.thumbnail.setImageDrawable(
            if (isListView) ResourcesCompat.getDrawable(requireActivity().resources, R.drawable.I, null)
            else ResourcesCompat.getDrawable(requireActivity().resources, R.drawable.J, null)
        )
        binding.container.setBackgroundColor(Color.parseColor("#1E1F21"))
        binding.recycler.setHasFixedSize(true)
        binding.recycler.setItemAnimator(OvershootItemAnimator(OvershootInterpolator(1f)))
        // Item spacing comes from a dimension resource, in pixels.
        binding.recycler.addItemDecoration(SpacingItemDecoration(binding.recycler.resources.getDimensionPixelSize(R.dimen.d)))
        binding.recycler.setLayoutManager(
            if (isListView) GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false)
            else GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        )
        // Created before setupViewModel, whose observers use it.
        videoAdapter = VideoAdapter(requireActivity())
        binding.recycler.setAdapter(videoAdapter)
        videoAdapter.setItemClickListener(itemClickListener)
        binding.content.icon.setOnClickListener { onSortButtonClick(it) }
        binding.content.thumbnail.setOnClickListener { onViewModeButtonClick(it) }
        setupViewModel()
    }
}
