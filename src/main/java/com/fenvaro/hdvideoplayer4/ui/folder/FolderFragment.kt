/*
 * Shows the device's video folders in a RecyclerView that switches between a one-column list and a
 * three-column grid. Folders can be sorted, played, inspected and deleted, and a contextual action
 * mode handles multi-selection. Data comes from the activity-scoped VideoListViewModel through
 * three LiveData streams into FolderListController: folder rows arrive via onFoldersLoaded, one
 * folder's videos via onFolderVideosLoaded for playback, and delete outcomes via onDeleteResult.
 * Sort orders and the list/grid choice are kept in PrefsStore and mirrored in fields, and
 * list/grid changes travel over LiveDataBus so that observers, this fragment included, apply them.
 * Deletion is staged in _selectedFolders, which must stay filled until onDeleteResult or
 * onActivityResult has used it, and both playback and deletion also adjust the shared
 * PlayerManager playlist.
 */
package com.fenvaro.hdvideoplayer4.ui.folder

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity
import com.fenvaro.hdvideoplayer4.ui.widget.FixedGridLayoutManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import animator.OvershootItemAnimator
import bus.LiveDataBus
import app.binding.RadioDialogBinding
import app.binding.RecyclerListBinding
import decoration.SpacingItemDecoration
import app.videostore.ScanStateHolder as DeleteResult
import dialog.CustomDialog
import common.ResultWrapper
import listitem.PermissionItem
import entity.VideoEntity
import navigation.FolderFragmentDirections
import app.player.PlayerManager
import com.fenvaro.hdvideoplayer4.ShareViewModel
import theme.ColorUtil
import app.ui.PermissionUtils
import app.ui.PrefsStore
import app.videolist3.VideoListViewModel

/**
 * Acts as its own ActionMode.Callback: startSupportActionMode(this) from the select menu item or
 * from a long press hands the multi-select bar to the four callbacks below, and any finish() on
 * the mode ends in onDestroyActionMode, which leaves edit mode.
 */
class FolderFragment : Fragment(), ActionMode.Callback {
    /**
     * Set in onCreateView; the other methods reach the RecyclerView and the empty-state views
     * through it.
     */
    private lateinit var binding: RecyclerListBinding
    private lateinit var videoStoreViewModel: VideoListViewModel
    private lateinit var shareViewModel: ShareViewModel
    /**
     * Holds the rows, the edit-mode flag and the current selection; its countFolders and
     * getSelectedFolders feed the action mode title, such as "2/7".
     */
    private lateinit var folderMultiAdapter: FolderListController
    /**
     * Both orders hold a column name and a direction joined by a space, such as "date_modified
     * desc"; folderSortOrder must be one of the six values onPrepareOptionsMenu matches for the
     * menu titles to follow it.
     */
    private lateinit var videoSortOrder: String
    private lateinit var folderSortOrder: String
    /**
     * True from entering the contextual mode until onDestroyActionMode; while true, taps toggle
     * selection instead of opening a folder, and the extra item click is ignored.
     */
    private var isSelectionMode = false
    /**
     * Menu item id waiting for the folder's videos to arrive, or -1 when nothing waits; set by the
     * popup and reset by onFolderVideosLoaded.
     */
    private var pendingActionId = -1
    /**
     * Mirror of the stored "is_list" flag; true means one column, false means three.
     */
    private var isListView = false
    /**
     * Folders chosen for deletion. They are copied out of the adapter's selection, or set to the
     * single popup folder, so finishing the action mode does not lose them; the list is emptied
     * again after a delete result is handled.
     */
    private val _selectedFolders: MutableList<VideoEntity> = ArrayList()
    /**
     * Set in onCreateActionMode; the finish() calls throughout the fragment go through it.
     */
    private var actionMode: ActionMode? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets this fragment take part in the activity's options menu, which onPrepareOptionsMenu
        // and onOptionsItemSelected rely on.
        setHasOptionsMenu(true)
        // On first run the stored list/grid choice defaults to list (TRUE); it decides the initial
        // span count below.
        isListView = PrefsStore.getObject(
            requireContext(), "is_list",
            java.lang.Boolean.TRUE
        ) as Boolean
        videoSortOrder = PrefsStore.getObject(
            requireActivity(), "video_sort",
            "date_modified desc"
        ) as String
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.c)
            )
        )
        // Span count 1 gives the list layout and 3 the grid; setListView later changes the span on
        // this same manager rather than replacing it.
        binding.recyclerView
            .setLayoutManager(
                FixedGridLayoutManager(
                    requireContext(),
                    if (isListView) 1 else 3, RecyclerView.VERTICAL,
                    false
                )
            )
        // Item changes animate with an overshoot; change animations are turned off while selecting
        // and turned back on in restoreSystemUi.
        binding.recyclerView
            .setItemAnimator(OvershootItemAnimator(OvershootInterpolator(1f)))
        folderMultiAdapter = FolderListController(requireContext())
        binding.recyclerView.setAdapter(folderMultiAdapter)
        // Routes row taps, long presses, the more button and the extra item to folderItemListener.
        folderMultiAdapter.setItemListener(folderItemListener)
        // Must follow the adapter setup: the observers registered there write into
        // folderMultiAdapter, and LiveData can deliver a held value as soon as the view lifecycle
        // starts.
        initViewModels()
        // Both empty-state buttons close a running action mode after acting, so a selection does
        // not carry across the layout or sort change they start.
        binding.emptyState.thumbnail.setOnClickListener { v -> onViewToggleClick(v) }
        binding.emptyState.icon.setOnClickListener { v -> onSortButtonClick(v) }
    }

    private fun onViewToggleClick(v: View) {
        toggleListView()
        // finish() leads to onDestroyActionMode, which turns off the adapter's edit mode and
        // restores the system UI.
        if (actionMode != null) actionMode!!.finish()
    }

    private fun onSortButtonClick(v: View) {
        // Only opens the dialog; the new order is applied later, when its OK button calls
        // applySortOrder.
        showSortDialog()
        if (actionMode != null) actionMode!!.finish()
    }

    private fun initViewModels() {
        // folderSortOrder gets its first value here; onPrepareOptionsMenu, the sort handlers and
        // applySortOrder all read it afterwards.
        videoSortOrder = PrefsStore.getObject(
            requireContext(), "video_sort",
            "date_modified desc"
        ) as String
        folderSortOrder = PrefsStore.getObject(
            requireContext(), "folder_sort",
            "date_modified desc"
        ) as String
        // Both view models are scoped to the activity, so fragments of the same activity share
        // them, and the factory is used only when no instance exists yet.
        videoStoreViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModel.Factory(requireActivity().application)
        )[VideoListViewModel::class.java]
        shareViewModel = ViewModelProvider(requireActivity())[ShareViewModel::class.java]
        shareViewModel.setActive(true)
        // Folder rows for the list; each emission replaces the adapter content in onFoldersLoaded.
        videoStoreViewModel.folderVideosLiveData.observe(
            viewLifecycleOwner
        ) { videoEntities -> onFoldersLoaded(videoEntities) }
        // Videos of one folder, requested by setFolderPathSortOrder from the popup; this fragment
        // uses them only to start playback.
        videoStoreViewModel.folderPathLiveData.observe(
            viewLifecycleOwner
        ) { videoEntities -> onFolderVideosLoaded(videoEntities) }
        // Delete outcomes, which are either finished or need the user's consent through a
        // PendingIntent.
        videoStoreViewModel.deleteFoldersLiveData.observe(viewLifecycleOwner) { result ->
            onDeleteResult(
                result
            )
        }
        // Hands both orders to the view model; the same call is repeated whenever the folder order
        // changes.
        videoStoreViewModel.setFolderVideoSortOrders(folderSortOrder, videoSortOrder)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects refresh events only while the view is at least STARTED. The collector is
            // cancelled on stop and started again on each start, and each event rebinds every row
            // with notifyDataSetChanged instead of a diff.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    shareViewModel.getRefreshEvent().collect {
                        folderMultiAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // observe view mode changes
        LiveDataBus.get()
            .with("video_view_changed", Boolean::class.java)
            .observe(viewLifecycleOwner) { value -> onViewModeChanged(value) }

        // close the action mode on request
        LiveDataBus.get()
            .with("bus_close_action_mode", Int::class.java)
            .observe(viewLifecycleOwner) { value -> closeActionModeOnBus(value) }
    }

    /**
     * Runs on every emission of folderPathLiveData but acts only when a popup action is pending
     * and the list has videos; an empty list leaves the pending id in place for the next emission.
     */
    private fun onFolderVideosLoaded(videoEntities: List<VideoEntity>?) {
        if (!videoEntities!!.isEmpty() && pendingActionId != -1) {
            // Only the R.id.g popup item sets a pending id, so this starts playback at the first
            // video, with that video's folder path as the player title.
            if (pendingActionId == R.id.g) {
                val folderPath = videoEntities[0].folderPath
                playFolderVideos(videoEntities, folderPath, 0)
            }
            // Reset after use, so a later emission of the same stream does not start playback
            // again.
            pendingActionId = -1
        }
    }

    private fun onDeleteResult(result: ResultWrapper<*>) {
        // A null content is skipped, so only a delivered DeleteResult reaches one of the three
        // branches below.
        val deleteResult = result.getContentIfNotHandled() as DeleteResult?
        if (deleteResult != null) {
            // Error branch: a failure toast is shown, the action mode closes and the staged
            // folders are dropped.
            if (deleteResult.error != null) {
                Toast.makeText(
                    requireContext(),
                    com.fenvaro.stringslibrary.R.string.c,
                    Toast.LENGTH_SHORT
                ).show()
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                _selectedFolders.clear()
            } else if (deleteResult.pendingIntent != null) {
                // The system needs the user's consent. The request is sent with code 103, and
                // _selectedFolders is kept because onActivityResult finishes the deletion from it
                // when that code comes back with RESULT_OK.
                try {
                    val pendingIntent = deleteResult.pendingIntent
                    this.startIntentSenderForResult(
                        pendingIntent!!.intentSender,
                        103,
                        null, 0, 0, 0, null
                    )
                } catch (e: java.lang.Exception) {
                    // startIntentSenderForResult throws if the sender was cancelled; the error is
                    // only printed and the staged folders stay as they are.
                    e.printStackTrace()
                }
            } else {
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                // A count of 0 means nothing went away and gets the same failure toast as the
                // error branch; with, say, 2 deleted, the player playlist is pruned first.
                if (deleteResult.deletedCount > 0) {
                    Toast.makeText(
                        requireContext(),
                        com.fenvaro.stringslibrary.R.string.d,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // Must run before the clear below, because it matches playlist videos against
                    // the folder paths in this list.
                    removeDeletedFromPlayer(_selectedFolders)
                } else {
                    Toast.makeText(
                        requireContext(),
                        com.fenvaro.stringslibrary.R.string.c,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                _selectedFolders.clear()
            }
        }
    }

    private fun onViewModeChanged(isListView: Boolean) {
        // setListView stores the choice and changes the span; the empty-state toggle icon is
        // switched to match, R.drawable.I for list and J for grid.
        setListView(isListView)
        binding.emptyState.thumbnail
            .setImageResource(if (isListView) R.drawable.I else R.drawable.J)
    }

    private fun closeActionModeOnBus(integer: Int?) {
        // The bus value is not read; any message closes a running action mode.
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    private fun onFoldersLoaded(videoEntities: List<VideoEntity>?) {
        // Built fresh on each emission, so the permission row, when present, comes first.
        val data: MutableList<VideoEntity> = ArrayList()
        // On API 34 and above, a row asking for READ_MEDIA_VIDEO is added while that permission is
        // not granted. The shared model then gets tip string h when the system would show a
        // rationale, and string b otherwise. Once the permission is granted it gets string b with
        // false. Below API 34 no row is added and the tip is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!PermissionUtils.hasPermissions(
                    requireContext(),
                    arrayOf("android.permission.READ_MEDIA_VIDEO")
                )
            ) {
                data.add(PermissionItem())
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(), "android.permission.READ_MEDIA_VIDEO"
                    )
                ) {
                    shareViewModel.setPermissionTip(
                        getString(com.fenvaro.stringslibrary.R.string.b),
                        true
                    )
                } else {
                    shareViewModel.setPermissionTip(
                        getString(com.fenvaro.stringslibrary.R.string.h),
                        true
                    )
                }
            } else {
                shareViewModel.setPermissionTip(
                    getString(com.fenvaro.stringslibrary.R.string.b),
                    false
                )
            }
        }
        data.addAll(videoEntities!!)
        folderMultiAdapter.setDiffNewData(data)
        // The count is of the folders alone, without the PermissionItem row.
        updateFolderCount(videoEntities)
    }

    private fun setListView(isListView: Boolean) {
        // Works only when the manager is a GridLayoutManager; otherwise neither the span, the
        // adapter mode, the menu nor the stored "is_list" value changes.
        val layoutManager = binding.recyclerView.getLayoutManager()
        val gridLayoutManager =
            if (layoutManager is GridLayoutManager) layoutManager else null
        if (gridLayoutManager != null) {
            val spanCount = if (isListView) 1 else 3
            // 1 column for the list and 3 for the grid, the same values onViewCreated starts with.
            gridLayoutManager.spanCount = spanCount
            folderMultiAdapter.setListMode(isListView)
            // Asks the activity to prepare the options menu again after the mode change.
            requireActivity().invalidateOptionsMenu()
            PrefsStore.putObject(
                requireActivity(), "is_list",
                isListView
            )
        }
    }

    private fun toggleListView() {
        // Reads the stored flag rather than the field, so it flips whatever is saved.
        val value = PrefsStore.getObject(
            requireActivity(), "is_list",
            java.lang.Boolean.TRUE
        ) as Boolean
        isListView = !value
        // Only posts to the bus; the fragment's own observer, onViewModeChanged, then applies and
        // saves the value. For example, a stored true (list) posts false, which gives three
        // columns and icon J.
        LiveDataBus.get()
            .with("video_view_changed").value = isListView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 103 is the one onDeleteResult uses for the consent PendingIntent; any other
        // code, or a result other than RESULT_OK, leaves everything as it is.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // On API 30 (R) and above the deletion is completed here with the staged folders;
            // below that, nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A copy is passed because _selectedFolders is cleared a few lines later.
                videoStoreViewModel.deleteVideos(ArrayList(_selectedFolders), true)
                Toast.makeText(
                    requireContext(),
                    com.fenvaro.stringslibrary.R.string.d,
                    Toast.LENGTH_SHORT
                )
                    .show()
                removeDeletedFromPlayer(_selectedFolders)
                _selectedFolders.clear()
                if (actionMode != null) {
                    actionMode!!.finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // q1 forces the list layout and p1 the grid, and each does nothing when the stored flag
        // already matches. Otherwise it applies the layout directly and also posts it on the bus,
        // where onViewModeChanged applies it a second time and updates the toggle icon.
        if (item.itemId == R.id.q1) {
            isListView = PrefsStore.getObject(
                requireActivity(), "is_list",
                java.lang.Boolean.TRUE
            ) as Boolean
            if (isListView) {
                return true
            }
            setListView(true)
            LiveDataBus.get()
                .with("video_view_changed").value = true
        } else if (item.itemId == R.id.p1) {
            isListView = PrefsStore.getObject(
                requireActivity(), "is_list",
                java.lang.Boolean.TRUE
            ) as Boolean
            if (!isListView) {
                return true
            }
            setListView(false)
            LiveDataBus.get().with("video_view_changed").value =
                false
        } else if (item.itemId == R.id.menu_view) {
            // The home screen's list/grid item flips the stored mode, as the video list does.
            toggleListView()
        } else if (item.itemId == R.id.menu_select) {
            // Enters selection the same way a long press does, but from the menu, so no row is
            // toggled yet.
            if (!isSelectionMode) {
                isSelectionMode = true
                val itemAnimator = binding.recyclerView.getItemAnimator()
                if (itemAnimator is SimpleItemAnimator) {
                    itemAnimator.supportsChangeAnimations = false
                }
                folderMultiAdapter.setEditMode(isSelectionMode)
                (requireActivity() as AppCompatActivity)
                    .startSupportActionMode(this)
            }
        } else if (item.itemId == R.id.menu_file) {
            // Switching to the video view happens only while "is_folder_view" is stored as true,
            // and that flag is then set to false.
            val isFolderView = PrefsStore.getObject(
                requireContext(),
                "is_folder_view", false
            ) as Boolean
            if (isFolderView) {
                NavHostFragment.findNavController(this)
                    .navigate(FolderFragmentDirections.actionSwitchToVideo())
                PrefsStore.putObject(
                    requireActivity(),
                    "is_folder_view", false
                )
            }
        } else if (item.itemId == R.id.menu_sort_name) {
            // Tapping the name item flips the direction by its current title. A title equal to
            // R.string.M, which onPrepareOptionsMenu sets for "folder_name desc", gives
            // "folder_name asc". Any other title gives "folder_name desc": R.string.L for asc, or
            // R.string.K when another field sorts.
            folderSortOrder =
                if (item.title.toString() == getString(R.string.M)) "folder_name asc" else "folder_name desc"
            // Each sort branch repeats the same three steps: pass both orders to the view model,
            // store the folder order, and prepare the menu again so the titles follow.
            videoStoreViewModel.setFolderVideoSortOrders(folderSortOrder, videoSortOrder)
            PrefsStore.putObject(
                requireActivity(), "folder_sort",
                folderSortOrder
            )
            requireActivity().invalidateOptionsMenu()
        } else if (item.itemId == R.id.menu_sort_video_num) {
            // Same title test for the count item: R.string.P, shown for "video_count desc", gives
            // asc, while O (asc) or N (another field) give desc.
            folderSortOrder =
                if (item.title.toString() == getString(R.string.P)) "video_count asc" else "video_count desc"
            videoStoreViewModel.setFolderVideoSortOrders(folderSortOrder, videoSortOrder)
            PrefsStore.putObject(
                requireActivity(), "folder_sort",
                folderSortOrder
            )
            requireActivity().invalidateOptionsMenu()
        } else if (item.itemId == R.id.menu_sort_date) {
            // The date item inverts the test: R.string.C, shown for "date_modified asc", gives
            // desc, while D (desc) or B (another field) give asc. So switching to date from
            // another field starts ascending, unlike the other two fields.
            folderSortOrder =
                if (item.title.toString() == getString(R.string.C)) "date_modified desc" else "date_modified asc"
            videoStoreViewModel.setFolderVideoSortOrders(folderSortOrder, videoSortOrder)
            PrefsStore.putObject(
                requireActivity(), "folder_sort",
                folderSortOrder
            )
            requireActivity().invalidateOptionsMenu()
        }
        // Every branch except the two early returns ends in the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The folder list shows the count sort and hides the duration and size sorts.
        val countItem = menu.findItem(R.id.menu_sort_video_num)
        countItem.isVisible = true
        menu.findItem(R.id.menu_sort_duration).isVisible = false
        menu.findItem(R.id.menu_sort_size).isVisible = false
        // The home screen switches to the file view from this menu item (it has no tab bar).
        menu.findItem(R.id.menu_file).isVisible = true
        // Marks the active sort item with a colored title: asc and desc of a field get different
        // strings, and the other two items get their neutral titles. A folderSortOrder outside
        // these six values changes no title.
        when (folderSortOrder) {
            "folder_name desc", "folder_name asc" -> {
                // For name, asc shows L and desc shows M; onOptionsItemSelected compares against M
                // to pick the next direction.
                val title = if (folderSortOrder
                        .contains(
                            "asc"
                        )
                ) getString(R.string.L) else getString(R.string.M)
                // The span colors the whole title with R.color.c; item.title.toString() in
                // onOptionsItemSelected still yields the plain text for comparison.
                val spannableTitle = SpannableString(title)
                spannableTitle.setSpan(
                    ForegroundColorSpan(
                        ColorUtil.getColor(requireContext(), R.color.c)
                    ),
                    0,
                    spannableTitle.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                menu.findItem(R.id.menu_sort_name).title = spannableTitle
                menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.N))
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.B))
            }

            "video_count asc", "video_count desc" -> {
                // For count, asc shows O and desc shows P.
                val title = if (folderSortOrder
                        .contains(
                            "asc"
                        )
                ) getString(R.string.O) else getString(R.string.P)
                val spannableTitle = SpannableString(title)
                spannableTitle.setSpan(
                    ForegroundColorSpan(
                        ColorUtil.getColor(requireContext(), R.color.c)
                    ),
                    0,
                    spannableTitle.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                menu.findItem(R.id.menu_sort_video_num).title = spannableTitle
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.K))
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.B))
            }

            "date_modified asc", "date_modified desc" -> {
                // For date, asc shows C and desc shows D.
                val title = if (folderSortOrder
                        .contains(
                            "asc"
                        )
                ) getString(R.string.C) else getString(R.string.D)
                val spannableTitle = SpannableString(title)
                spannableTitle.setSpan(
                    ForegroundColorSpan(
                        ColorUtil.getColor(requireContext(), R.color.c)
                    ),
                    0,
                    spannableTitle.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                menu.findItem(R.id.menu_sort_date).title = spannableTitle
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.K))
                menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.N))
            }
        }
    }

    // -------------------------------------------------------------------------
    // Item click listener
    // -------------------------------------------------------------------------
    private val folderItemListener: FolderListController.FolderClickListener =
        object : FolderListController.FolderClickListener {
            override fun onMoreClick(view: View, videoEntity: VideoEntity, position: Int) {
                // Opens a popup of R.menu.a anchored at the row's more button and aligned to its
                // end.
                val popup = PopupMenu(requireActivity(), view, Gravity.END)
                popup.inflate(R.menu.a)
                // The position is checked against the current item count before acting, so a
                // position no longer in range does nothing; the listener returns false in every
                // case.
                popup.setOnMenuItemClickListener { menuItem ->
                    if (position >= 0 && position < folderMultiAdapter.itemCount) {
                        val itemId = menuItem.itemId

                        // Loading is only requested here. onFolderVideosLoaded plays the videos
                        // when getFolderPathLiveData emits.
                        if (itemId == R.id.g) {
                            // Stores which action waits, then asks for this folder's videos sorted
                            // by videoSortOrder.
                            pendingActionId = itemId
                            val playPath = videoEntity.folderPath
                            videoStoreViewModel.setFolderPathSortOrder(playPath, videoSortOrder)
                        } else if (itemId == R.id.b) {
                            // Stages just this folder for deletion, replacing any earlier staging,
                            // before the confirm dialog reads _selectedFolders.
                            _selectedFolders.clear()
                            _selectedFolders.addAll(listOf(videoEntity))
                            showDeleteDialog()
                        } else if (itemId == R.id.d) {
                            showFolderInfoDialog(videoEntity)
                        }
                    }
                    false
                }
                popup.show()
            }

            override fun onExtraItemClick(position: Int) {
                // Ignored while selecting. On API 34 and above it asks, through the shared model,
                // for READ_MEDIA_VIDEO and READ_MEDIA_VISUAL_USER_SELECTED; READ_MEDIA_VIDEO is
                // the permission onFoldersLoaded checks for its extra row.
                if (isSelectionMode) return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    shareViewModel.requestPermissions(
                        arrayOf(
                            "android.permission.READ_MEDIA_VIDEO",
                            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                        )
                    )
                }
            }

            override fun onItemLongClick(view: View, videoEntity: VideoEntity, position: Int): Boolean {
                // Outside selection, a long press starts the action mode without selecting the
                // pressed row and returns false. Inside selection it acts as a tap, toggling the
                // row, and returns true.
                if (!isSelectionMode) {
                    (requireActivity() as AppCompatActivity)
                        .startSupportActionMode(this@FolderFragment)
                    val itemAnimator = binding.recyclerView.getItemAnimator()
                    if (itemAnimator is SimpleItemAnimator) {
                        itemAnimator.supportsChangeAnimations = false
                    }
                    isSelectionMode = true
                    folderMultiAdapter.setEditMode(isSelectionMode)
                    return false
                } else {
                    onFolderClick(view, videoEntity, position)
                }
                return true
            }

            override fun onFolderClick(view: View, videoEntity: VideoEntity, position: Int) {
                // While selecting, a tap toggles the row and refreshes the "selected/total" title,
                // such as "3/10". The R.id.j item shows R.string.b with drawable n when every
                // folder is selected and R.string.a with drawable o otherwise, the same states
                // onActionItemClicked sets.
                if (isSelectionMode) {
                    folderMultiAdapter.toggleItem(position)
                    actionMode?.let { mode ->
                        mode.setTitle(
                            (folderMultiAdapter.getSelectedFolders().size.toString()
                                    + "/" + folderMultiAdapter.countFolders())
                        )
                        val itemSize = folderMultiAdapter.getSelectedFolders().size
                        // update select action
                        if (itemSize == folderMultiAdapter.countFolders()) {
                            mode.menu.findItem(R.id.j)
                                .setTitle(R.string.b)
                            mode.menu.findItem(R.id.j).setIcon(R.drawable.n)
                        } else {
                            mode.menu.findItem(R.id.j)
                                .setTitle(R.string.a)
                            mode.menu.findItem(R.id.j).setIcon(R.drawable.o)
                        }
                    }
                } else {
                    // Outside selection the folder opens in FolderDetailActivity; without a
                    // context the tap does nothing.
                    context?.let { ctx -> FolderDetailActivity.start(ctx, videoEntity.folderPath) }
                }
            }
        }


    // -------------------------------------------------------------------------
    // Dialogs
    // -------------------------------------------------------------------------
    private fun showDeleteDialog() {
        // Confirming passes _selectedFolders to deleteFolders. The outcome returns through
        // getDeleteFoldersLiveData to onDeleteResult.
        val alertDialog = AlertDialog.Builder(
            requireActivity(),
            R.style.a
        )
            .setTitle(R.string.k)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int ->
                videoStoreViewModel.deleteFolders(_selectedFolders)
                // Finishing the mode here does not touch _selectedFolders, which stays staged for
                // onDeleteResult or onActivityResult.
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                dialog!!.dismiss()
            }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog: DialogInterface?, which: Int -> dialog!!.dismiss() }
            .create()
        // The background is set before show, while the button colors below can only be set after
        // show, because AlertDialog creates its buttons then.
        alertDialog.window
            ?.setBackgroundDrawableResource(R.drawable.h)
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(
                ColorUtil.getColor(
                    alertDialog.context,
                    R.color.a
                )
            )
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(
                ColorUtil.getColor(
                    alertDialog.context,
                    R.color.a
                )
            )
    }

    private fun showFolderInfoDialog(videoEntity: VideoEntity) {
        // Locale.US fixes the date digits and pattern regardless of the device language; the size
        // line uses the default locale for its decimal separator.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.N, null, false)
        val folderNameTV = view.findViewById<TextView>(R.id.H3)
        val pathTV = view.findViewById<TextView>(R.id.G3)
        val sizeTV = view.findViewById<TextView>(R.id.J3)
        val videoCountTV = view.findViewById<TextView>(R.id.m4)
        val dateTV = view.findViewById<TextView>(R.id.D3)
        folderNameTV.setText((videoEntity.folderName))
        // The path row shows the parent of the folder path, so "/a/b/Movies" gives "/a/b".
        val file = File(videoEntity.folderPath)
        pathTV.setText((file.getParent()))
        // size is taken as bytes: 5,242,880 gives "5.0 MB".
        sizeTV.setText(
            String.format(
                Locale.getDefault(), "%.1f MB",
                videoEntity.size / 1024f / 1024f
            )
        )
        // The count is both the plural quantity and the format argument, so 1 and 3 can pick
        // different forms.
        videoCountTV.setText(
            requireContext().resources.getQuantityString(
                R.plurals.b,
                videoEntity.videoCount,
                videoEntity.videoCount
            )
        )
        // dateModified is taken as seconds and multiplied by 1000, because Date expects
        // milliseconds.
        dateTV.setText(
            format.format(
                Date(videoEntity.dateModified * 1000)
            )
        )
        val alertDialog: AlertDialog = AlertDialog.Builder(
            requireActivity(),
            R.style.a
        )
            .setTitle(R.string.c0)
            .setView(view)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int -> dialog!!.dismiss() }
            .create()
        alertDialog.window
            ?.setBackgroundDrawableResource(R.drawable.h)
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(
                ColorUtil.getColor(
                    alertDialog.context,
                    R.color.a
                )
            )
    }

    private fun showSortDialog() {
        val sortDialog =
            CustomDialog
                .newInstance(
                    object : CustomDialog.DialogCreator {
                        override fun createDialog(context: Context): Dialog {
                            // sort and isAsc hold the dialog's current choice: they start from the
                            // stored order, are changed by the radio listener and are read by the
                            // OK button.
                            var sort = ""
                            var isAsc = false
                            val bind =
                                RadioDialogBinding.inflate(LayoutInflater.from(context), null, false)
                            // Each field button gets the same end drawable; the count field c2 is
                            // shown while r2 and a2 are hidden.
                            for (i in 0..<bind.sortFieldGroup.childCount) {
                                val button = bind.sortFieldGroup.getChildAt(i) as RadioButton
                                button.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ColorUtil.getDrawable(
                                        context,
                                        R.drawable.A0
                                    ),
                                    null
                                )

                                if (button.id == R.id.c2) {
                                    button.visibility = View.VISIBLE
                                } else if (button.id == R.id.r2) {
                                    button.visibility = View.GONE
                                } else if (button.id == R.id.a2) {
                                    button.visibility = View.GONE
                                }
                            }
                            for (i in 0..<bind.orderGroup.childCount) {
                                val button = bind.orderGroup.getChildAt(i) as RadioButton
                                button.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ColorUtil.getDrawable(
                                        context,
                                        R.drawable.A0
                                    ),
                                    null
                                )
                            }

                            // The fallback is the list's own, "date_modified desc".
                            val sortOrder = PrefsStore.getObject(
                                requireActivity(), "folder_sort",
                                "date_modified desc"
                            )

                            // Splits the stored order into field and direction; a value outside
                            // the six leaves sort empty and isAsc false.
                            if (sortOrder == "folder_name asc") {
                                sort = "folder_name"
                                isAsc = true
                            } else if (sortOrder == "folder_name desc") {
                                sort = "folder_name"
                                isAsc = false
                            } else if (sortOrder == "date_modified asc") {
                                sort = "date_modified"
                                isAsc = true
                            } else if (sortOrder == "date_modified desc") {
                                sort = "date_modified"
                                isAsc = false
                            } else if (sortOrder == "video_count asc") {
                                sort = "video_count"
                                isAsc = true
                            } else if (sortOrder == "video_count desc") {
                                sort = "video_count"
                                isAsc = false
                            }

                            // An empty or unknown field checks Y1, the same button as
                            // date_modified.
                            if (TextUtils.equals(sort, "folder_name")) {
                                bind.sortFieldGroup.check(R.id.b2)
                            } else if (TextUtils.equals(sort, "video_count")) {
                                bind.sortFieldGroup.check(R.id.c2)
                            } else if (TextUtils.equals(sort, "date_modified")) {
                                bind.sortFieldGroup.check(R.id.Y1)
                            } else {
                                bind.sortFieldGroup.check(R.id.Y1)
                            }

                            // X1 stands for ascending and Z1 for descending, matching the listener
                            // below.
                            bind.orderGroup.check(if (isAsc) R.id.X1 else R.id.Z1)

                            // The listener is attached after the initial check calls, so those
                            // calls do not run it; one listener serves both groups and tells
                            // fields from directions by the checked id.
                            val change: RadioGroup.OnCheckedChangeListener =
                                RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
                                    if (checkedId == R.id.b2) {
                                        sort = "folder_name"
                                    } else if (checkedId == R.id.Y1) {
                                        sort = "date_modified"
                                    } else if (checkedId == R.id.c2) {
                                        sort = "video_count"
                                    } else if (checkedId == R.id.X1) {
                                        isAsc = true
                                    } else if (checkedId == R.id.Z1) {
                                        isAsc = false
                                    }
                                }

                            bind.sortFieldGroup.setOnCheckedChangeListener(change)
                            bind.orderGroup.setOnCheckedChangeListener(change)

                            val alertDialog: AlertDialog =
                                AlertDialog.Builder(
                                    context,
                                    R.style.g
                                )
                                    .setView(bind.root)
                                    .setCancelable(true)
                                    .create()

                            // cancelText closes without applying. okText applies the current field
                            // and direction.
                            bind.cancelText.setOnClickListener(View.OnClickListener { view: View? ->
                                alertDialog.dismiss()
                            })
                            // OK applies the choice held in sort and isAsc; for example, b2 with
                            // X1 gives "folder_name asc".
                            bind.okText.setOnClickListener(View.OnClickListener { view: View? ->
                                applySortOrder(
                                    sort,
                                    isAsc
                                )
                                alertDialog.dismiss()
                            })
                            return alertDialog
                        }
                    }, cancelable = true, sizeProvider = DialogSizer()
                )

        // The dialog is shown through the activity's fragment manager under the tag "SORT".
        val fragmentManager = activity?.supportFragmentManager!!
        sortDialog.show(fragmentManager, "SORT")
    }

    private fun applySortOrder(sort: String, isAsc: Boolean) {
        // Without storage permission the choice is dropped and nothing is stored.
        if (!PermissionUtils.hasStoragePermissions(requireContext())) return
        // An unrecognized sort value leaves folderSortOrder unchanged, yet it is still passed on
        // and stored below.
        when (sort) {
            "folder_name" -> folderSortOrder =
                if (isAsc) "folder_name asc" else "folder_name desc"

            "date_modified" -> folderSortOrder =
                if (isAsc) "date_modified asc" else "date_modified desc"

            "video_count" -> folderSortOrder =
                if (isAsc) "video_count asc" else "video_count desc"
        }

        videoStoreViewModel.setFolderVideoSortOrders(folderSortOrder, videoSortOrder)
        PrefsStore.putObject(
            requireActivity(), "folder_sort",
            folderSortOrder
        )
        requireActivity().invalidateOptionsMenu()
    }

    // -------------------------------------------------------------------------
    // ActionBar contextual mode and helpers
    // -------------------------------------------------------------------------
    override fun onDestroyActionMode(mode: ActionMode) {
        // Reverses what entering selection set up: the flag, the shared model's action-mode state
        // and the adapter's edit mode. The system UI and change animations are restored 400 ms
        // later.
        isSelectionMode = false
        shareViewModel.setActionModeActive(isSelectionMode)
        folderMultiAdapter.setEditMode(isSelectionMode)
        Handler(Looper.getMainLooper()).postDelayed({ restoreSystemUi() }, 400)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Stores the mode for later finish() calls and starts the title at "0/total", since
        // neither entry path selects a row.
        mode.menuInflater.inflate(R.menu.b, menu)
        actionMode = mode
        mode.setTitle("0/" + folderMultiAdapter.countFolders())
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Called again whenever the mode is invalidated, so the styling below can be applied more
        // than once.
        shareViewModel.setActionModeActive(true)
        try {
            // The contextual bar is looked up by AppCompat's action_mode_bar id; any failure here
            // is printed and the rest of the preparation still runs.
            val decorView = requireActivity().window.decorView
            val actionBarContextView =
                decorView.findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_mode_bar)
            actionBarContextView.setBackgroundColor(
                ColorUtil.getColor(
                    requireContext(),
                    R.color.p
                )
            )
            // Tinting is posted to the view's message queue, so the bar's child views are searched
            // after this call returns.
            actionBarContextView.post {
                tintActionBarViews(actionBarContextView)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // While the mode is open the status bar draws R.color.e; restoreSystemUi later sets it
        // back to a translucent black.
        val window = requireActivity().window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ColorUtil.getColor(requireActivity(), R.color.e)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val id = item.itemId
        // The select-all item switches between all and none. With 3 of 5 selected it selects all
        // and the title reads "5/5"; with 5 of 5 it clears them and reads "0/5".
        if (id == R.id.j) {
            var itemSize = folderMultiAdapter.getSelectedFolders().size
            if (itemSize != folderMultiAdapter.countFolders()) {
                folderMultiAdapter.selectAll(true)
                item.setTitle(R.string.b)
                item.setIcon(R.drawable.n)
            } else {
                folderMultiAdapter.selectAll(false)
                item.setTitle(R.string.a)
                item.setIcon(R.drawable.o)
            }
            itemSize = folderMultiAdapter.getSelectedFolders().size
            mode.setTitle(itemSize.toString() + "/" + folderMultiAdapter.countFolders())
        }
        if (id == R.id.b) {
            // Delete needs at least one selection, or R.string.Y is shown. The selection is copied
            // into _selectedFolders so it survives the mode finishing in the dialog.
            val selectionItemList = folderMultiAdapter.getSelectedFolders()
            if (selectionItemList.isEmpty()) {
                Toast.makeText(
                    requireActivity(), R.string.Y,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                _selectedFolders.clear()
                _selectedFolders.addAll(selectionItemList)
                showDeleteDialog()
            }
        }
        // Returns false for every item, including the two handled above.
        return false
    }

    private fun playFolderVideos(videos: List<VideoEntity>, folderArg: String, position: Int) {
        // The folder path is used as the player title.
        val playerManager = PlayerManager.getInstance()
        playerManager.setTitle(folderArg)
        // A player that is neither floating nor in the background gets the new playlist and is opened in
        // VideoPlayActivity. Otherwise the running player switches to the new playlist in place.
        if (!playerManager.isInFloatingWindow() && !playerManager.isBackgroundPlayback()
        ) {
            playerManager.setPlaylist(videos)
            playerManager.setNetworkStream(false)
            playerManager.setIndex(position)
            startActivity(
                Intent(
                    requireActivity(),
                    VideoPlayActivity::class.java
                )
            )
        } else {
            val currentList = playerManager.getPlaylist()
            // With a non-empty playlist, saveLastPlay is called first, but only when the current
            // entry's path does not contain "http".
            if (!currentList.isNullOrEmpty()) {
                val currentVideo = currentList[playerManager.getIndex()]

                if (!currentVideo.path.contains("http")) {
                    playerManager.saveLastPlay(
                        requireContext().applicationContext, false
                    )
                }
            }
            playerManager.setPlaylist(videos)
            playerManager.setNetworkStream(false)
            // The running player is moved with playIndex instead of opening VideoPlayActivity.
            playerManager.playIndex(position)

            // Only a background player is told to refresh. setPackage limits delivery of the
            // broadcast to this app.
            if (playerManager.isBackgroundPlayback()) {
                requireActivity().sendBroadcast(
                    Intent(
                        "power.hd.videoplayer.update_play"
                    ).setPackage(
                        requireContext().packageName
                    )
                )
            }
        }
    }

    private fun removeDeletedFromPlayer(deletedVideoEntities: MutableList<VideoEntity>) {
        // There is nothing to adjust unless the player is in the background or floating.
        if (!PlayerManager.getInstance().isBackgroundPlayback() && !PlayerManager.getInstance().isInFloatingWindow()) {
            return
        }
        var needUpdateCurrentUI = false
        // The deleted entries are folders: the playlist's videos in those folders are taken out.
        val deletedVideos = PlayerManager.getInstance().getPlaylist()
            .filter { video -> deletedVideoEntities.any { it.folderPath == video.folderPath } }
        // filter builds a new list, so removing entries from the playlist inside the loop does not
        // disturb the iteration. For example, deleting folder /a from the playlist [/a/1, /b/2,
        // /a/3] visits /a/1 and /a/3.
        for (toRemove in deletedVideos) {
            if (PlayerManager.getInstance().getPlaylist().contains(toRemove)) {
                // When only one item is left, nothing is removed. A background player is told to
                // exit, and a player that is only ready is told to close its floating window.
                if (PlayerManager.getInstance().getPlaylist().size == 1) {
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        requireActivity().sendBroadcast(
                            Intent(
                                "power.hd.videoplayer.exit"
                            ).setPackage(
                                requireContext().packageName
                            )
                        )
                        needUpdateCurrentUI = false
                    } else if (PlayerManager.getInstance().isInFloatingWindow()) {
                        requireActivity().sendBroadcast(
                            Intent(
                                "power.hd.videoplayer.FLOATING_WINDOW_CLOSE"
                            ).setPackage(
                                requireContext().packageName
                            )
                        )
                        needUpdateCurrentUI = false
                    }
                } else {
                    // Playlist and sources are removed at the same index, so the two lists stay
                    // aligned. Example with [a,b,c]: removing b while index 1 plays keeps index 1,
                    // now c, and flags a reload. Removing c while it plays at 2 steps back to 1.
                    // Removing a while 2 plays moves the index to 1 with no reload.
                    val removeIndex = PlayerManager.getInstance().getPlaylist().indexOf(toRemove)
                    var currentIndex = PlayerManager.getInstance().getIndex()
                    PlayerManager.getInstance().getPlaylist().removeAt(removeIndex)
                    PlayerManager.getInstance().getSources().removeAt(removeIndex)
                    if (removeIndex == currentIndex) {
                        if (currentIndex == PlayerManager.getInstance().getSources().size) currentIndex--
                        PlayerManager.getInstance().setIndex(currentIndex)
                        needUpdateCurrentUI = true
                    } else if (removeIndex < currentIndex) {
                        PlayerManager.getInstance().setIndex(--currentIndex)
                    }
                }
            }
            // The flag is checked after each entry and is not reset by a later plain removal, so
            // once set it reloads the current item for that entry and each following one; a
            // background player is also told to update.
            if (needUpdateCurrentUI) {
                PlayerManager.getInstance().reloadCurrent()
                if (PlayerManager.getInstance()
                        .isBackgroundPlayback()
                ) requireActivity().sendBroadcast(
                    Intent(
                        "power.hd.videoplayer.update_play"
                    ).setPackage(
                        requireContext().packageName
                    )
                )
            }
        }
    }

    private fun updateFolderCount(videoList: List<Any>) {
        // The subtitle is hidden and the title carries the count through R.plurals.a, so 1 folder
        // and 4 folders can read differently.
        binding.emptyState.subtitle
            .visibility = View.GONE
        val formatted = resources.getQuantityString(
            R.plurals.a,
            videoList.size, videoList.size
        )
        binding.emptyState.title
            .setText(formatted)
    }

    private fun restoreSystemUi() {
        // Runs 400 ms after the mode ends, when the fragment may already be detached, so the
        // activity and window are checked first.
        if (activity != null) {
            val activity = activity
            if (activity != null) {
                val win = activity.window
                if (win != null) {
                    win.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    // The status bar color goes back to black with alpha 33 out of 255.
                    win.statusBarColor = Color.argb(33, 0, 0, 0)
                }
            }
        }
        // Re-enable the change animations turned off for selection mode
        val itemAnimator = binding.recyclerView.getItemAnimator()
        if (itemAnimator is SimpleItemAnimator) itemAnimator.supportsChangeAnimations = true
    }

    /**
     * Tints the title, close icon and menu texts of the contextual action bar white.
     */
    private fun tintActionBarViews(actionBarContextView: ActionBarContextView) {
        // Walks only the bar's direct children. A LinearLayout gets its title whitened, any child
        // is searched for the close button, and an ActionMenuView has its text buttons whitened;
        // menu items that are not TextViews keep their colors.
        val childCount = actionBarContextView.childCount
        for (i in 0 until childCount) {
            val v = actionBarContextView.getChildAt(i)
            if (v is LinearLayout) {
                val title = v
                    .findViewById<TextView>(androidx.appcompat.R.id.action_bar_title)
                if (title != null) {
                    title.setTextColor(Color.WHITE)
                }
            }
            val close = v
                .findViewById<ImageView>(androidx.appcompat.R.id.action_mode_close_button)
            // SRC_IN recolors the close icon's opaque pixels white and keeps its shape.
            close?.getDrawable()?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            if (v is ActionMenuView) {
                for (j in 0 until v.childCount) {
                    val btn = v.getChildAt(j)
                    if (btn is TextView) {
                        btn.setTextColor(Color.WHITE)
                    }
                }
            }
        }
    }

    /**
     * Size provider for the sort dialog.
     */
    private class DialogSizer : CustomDialog.SizeProvider {
        override fun getWidth(context: Context): Int {
            val metrics = context.resources.displayMetrics
            // The width is the screen width minus 200 pixels, so 1080 gives 880; the height wraps
            // the content.
            return metrics.widthPixels - 200
        }

        override fun getHeight(context: Context): Int {
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    companion object {
        private val TAG: String = FolderFragment::class.java.getCanonicalName()
    }
}
