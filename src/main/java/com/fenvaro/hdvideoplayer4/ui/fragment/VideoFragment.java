/*
 * Shows videos for one folder, for the whole library, or for search results, using an
 * activity-scoped VideoListViewModel whose LiveData is observed in initViewModel. onViewCreated
 * builds the RecyclerView and adapter and then calls initViewModel, which sets sortOrder;
 * onPrepareOptionsMenu and the sort handlers read sortOrder and write it back to PrefsStore. The
 * options menu switches layout, sort order, folder view and select mode. Select mode runs through
 * the ActionMode callbacks, and their delete action goes through deleteVideos, askConsent and
 * onActivityResult. The static helpers at the end read fields or forward to the instance methods
 * for playback, rename, information, playlist updates and delete, which also change the shared
 * PlayerManager playlist.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ShareViewModel;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.hdvideoplayer4.ui.video.LaunchVideoListKt;
import com.fenvaro.hdvideoplayer4.ui.video.ScrollStateListener;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;
import com.fenvaro.hdvideoplayer4.ui.video.VideoListAdapter;
import com.fenvaro.hdvideoplayer4.ui.widget.FixedGridLayoutManager;
import com.fenvaro.hdvideoplayer4.ui.widget.view.AnimationRecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import animator.OvershootItemAnimator;
import app.player.PlayerManager;
import app.ui.EditTextHelper;
import app.ui.PrefsStore;
import app.videolist3.VideoListViewModel;
import app.videostore.ScanStateHolder;
import bus.LiveDataBus;
import decoration.SpacingItemDecoration;
import entity.VideoEntity;
import power.hd.videoplayer.R;
import theme.ColorUtil;
import unnamed.BaseFragment;
import unnamed.BaseActivity;
import unnamed.ItemClickListener;

/**
 * Lists videos either from one folder (folderPath) or from the whole library (folderPath null).
 * It also serves as the callback for the multi-select action mode.
 */
public class VideoFragment extends BaseFragment implements ActionMode.Callback {

    /**
     * The folder whose videos are listed. The special value "arg_search" switches to search
     * results instead of a folder. It is set only in onCreate, from the "folder_arg" argument.
     */
    public String folderPath;
    /**
     * The current sort, as a column name plus "asc" or "desc", for example "date_modified desc".
     * initViewModel loads it from the "video_sort" preference, and every sort menu item writes it
     * back there.
     */
    public String sortOrder;
    /**
     * An activity-scoped instance. The key it is fetched under depends on folderPath, so folder
     * views and the all-videos or search view can hold different instances.
     */
    public VideoListViewModel mediaViewModel;
    public ShareViewModel shareViewModel;

    public VideoAdapter adapter;
    public AnimationRecyclerView recyclerView;
    public LinearLayout emptyView;
    /**
     * True for one column and false for two. It mirrors the "is_list" preference, which
     * switchViewMode updates.
     */
    public boolean listMode;

    /**
     * True from the select menu item until onDestroyActionMode. While it is true, the select item
     * does not start a second action mode.
     */
    public boolean selectMode;
    /**
     * Assigned in onCreateActionMode and not cleared when the mode ends.
     */
    public ActionMode actionMode;

    /**
     * Built with this fragment and attached to the adapter in onViewCreated, so item actions can
     * reach the fragment.
     */
    public VideoListAdapter.OnVideoActionListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument leaves folderPath null, which selects the all-videos view. The
            // menu, the sort handling and the view model choice all branch on this.
            folderPath = bundle.getString("folder_arg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this opt-in, onPrepareOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        // The stored flag defaults to list mode. It chooses the span count (1 or 2) and the
        // matching layout animation below.
        listMode = (boolean) PrefsStore.getObject(requireActivity(), "is_list", true);
        emptyView = view.findViewById(R.id.ll_empty);
        recyclerView = view.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new OvershootItemAnimator(new OvershootInterpolator()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)));
        recyclerView.setLayoutManager(new FixedGridLayoutManager(requireActivity(), listMode ? 1 : 2, GridLayoutManager.VERTICAL, false));
        // The cast holds because the line above installs a FixedGridLayoutManager. The listener
        // receives both that manager and this fragment.
        recyclerView.addOnScrollListener(new ScrollStateListener((FixedGridLayoutManager) recyclerView.getLayoutManager(), this));
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireActivity(), listMode ? R.anim.layout_animation_list : R.anim.layout_animation_grid));

        // The adapter must exist before initViewModel registers observers, because every observer
        // there calls into it.
        adapter = new VideoAdapter(requireActivity(), 0);
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemClickListener);

        // Runs here rather than in onCreate because every observer uses getViewLifecycleOwner(),
        // which is only valid once the view exists.
        initViewModel();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Sorting by count is always hidden here. File and folder switching appear only in the
        // all-videos view, where folderPath is null.
        menu.findItem(R.id.menu_sort_video_num).setVisible(false);
        menu.findItem(R.id.menu_file).setVisible(folderPath == null);
        menu.findItem(R.id.menu_folder).setVisible(folderPath == null);
        // Each pair of cases labels the active criterion with the opposite direction and resets
        // the other three to plain labels. For example, with "video_size asc" the size item reads
        // menu_size_desc, so tapping it next sorts by size descending. sortOrder must already be
        // set by initViewModel. An order outside these eight strings leaves all titles unchanged.
        switch (sortOrder) {
            case "video_title asc":
            case "video_title desc":
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title_desc));
                } else {
                    menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title_asc));
                }
                menu.findItem(R.id.menu_sort_size).setTitle(getString(R.string.menu_size));
                menu.findItem(R.id.menu_sort_duration).setTitle(getString(R.string.menu_duration));
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date));
                break;
            case "video_size asc":
            case "video_size desc":
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.menu_sort_size).setTitle(getString(R.string.menu_size_desc));
                } else {
                    menu.findItem(R.id.menu_sort_size).setTitle(getString(R.string.menu_size_asc));
                }
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title));
                menu.findItem(R.id.menu_sort_duration).setTitle(getString(R.string.menu_duration));
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date));
                break;
            case "video_duration asc":
            case "video_duration desc":
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.menu_sort_duration).setTitle(getString(R.string.menu_duration_desc));
                } else {
                    menu.findItem(R.id.menu_sort_duration).setTitle(getString(R.string.menu_duration_asc));
                }
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title));
                menu.findItem(R.id.menu_sort_size).setTitle(getString(R.string.menu_size));
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date));
                break;
            case "date_modified asc":
            case "date_modified desc":
                if (sortOrder.contains("asc")) {
                    menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date_desc));
                } else {
                    menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date_asc));
                }
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title));
                menu.findItem(R.id.menu_sort_size).setTitle(getString(R.string.menu_size));
                menu.findItem(R.id.menu_sort_duration).setTitle(getString(R.string.menu_duration));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //view mode
            case R.id.menu_view:
                // Reads the stored flag instead of the field, then flips it. switchViewMode
                // persists the new value, and invalidating the menu runs onPrepareOptionsMenu
                // again.
                listMode = (boolean) PrefsStore.getObject(requireActivity(), "is_list", true);
                switchViewMode(!listMode);
                requireActivity().invalidateOptionsMenu();
                break;
            //sort mode
            case R.id.menu_sort_name:
                // The item's current label says which direction to switch to. It equals
                // menu_title_desc only while titles are ascending, so that tap gives descending.
                // From any other state, including a different criterion, the first tap gives
                // "video_title asc".
                if (item.getTitle().toString().equals(getString(R.string.menu_title_desc))) {
                    sortOrder = "video_title desc";
                    if (folderPath != null) {
                        // In a folder view, the order is bound to this folder's model and also
                        // posted on the bus under "video_sort_changed". The all-videos view only
                        // updates its own model.
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                } else {
                    sortOrder = "video_title asc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                }
                // Persisting the order means the next initViewModel starts with it. Invalidating
                // the menu relabels the items through onPrepareOptionsMenu.
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_size:
                // Same toggle as for names: the menu_size_desc label means sizes are currently
                // ascending. From any other criterion, the first tap gives "video_size asc".
                if (item.getTitle().toString().equals(getString(R.string.menu_size_desc))) {
                    sortOrder = "video_size desc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                } else {
                    sortOrder = "video_size asc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_duration:
                // Same toggle as for names: the menu_duration_desc label means durations are
                // currently ascending. From any other state, the first tap gives "video_duration
                // asc".
                if (item.getTitle().toString().equals(getString(R.string.menu_duration_desc))) {
                    sortOrder = "video_duration desc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                } else {
                    sortOrder = "video_duration asc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_date:
                // Date runs the other way round. Only the menu_date_asc label leads to ascending,
                // so a first tap coming from another criterion gives "date_modified desc", the
                // same as the default order.
                if (item.getTitle().toString().equals(getString(R.string.menu_date_asc))) {
                    sortOrder = "date_modified asc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                } else {
                    sortOrder = "date_modified desc";
                    if (folderPath != null) {
                        mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
                        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                    } else {
                        mediaViewModel.setSortOrder(sortOrder);
                    }
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
                break;
            //select mode
            case R.id.menu_select:
                // Without this guard, a second tap would start another action mode while one is
                // still open.
                if (!selectMode) {
                    selectMode = true;
                    // Change animations stay off for the whole of select mode. onDestroyActionMode
                    // turns them back on after a delay.
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                    if (itemAnimator != null) {
                        itemAnimator.setSupportsChangeAnimations(false);
                    }
                    // startSupportActionMode calls back into onCreateActionMode and
                    // onPrepareActionMode of this fragment, which sets the title and styles the
                    // bar.
                    adapter.setEditMode(selectMode);
                    ((BaseActivity) requireActivity()).startSupportActionMode(this);
                }
                break;
            //folder view
            case R.id.menu_folder:
                // Moves to the folder list and records that choice under "is_folder_view".
                NavHostFragment.findNavController(this).navigate(R.id.action_switch_to_folder);
                item.setChecked(true);
                PrefsStore.putObject(requireActivity(), "is_folder_view", true);
                break;
            default:
                break;
        }
        // Every branch falls through to here, so handled items also return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The counter title starts at zero selected out of the adapter's total, for example
        // "0/12". onActionItemClicked rewrites it after select-all.
        mode.getMenuInflater().inflate(R.menu.menu_select_action_mode, menu);
        actionMode = mode;
        actionMode.setTitle("0/" + adapter.getItemCount());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // With an empty list there is nothing to toggle, and the title stays as it is.
                if (adapter.getItemCount() == 0) {
                    return false;
                }
                // When every item is already selected, this clears them all; otherwise it selects
                // all. For example, 7 of 7 selected becomes "0/7" with the select-all label, while
                // 3 of 7 becomes "7/7" with the unselect label.
                if (adapter.getSelectedVideos().size() == adapter.getItemCount()) {
                    adapter.selectAll(false);
                    item.setTitle(R.string.action_select_all);
                } else {
                    adapter.selectAll(true);
                    item.setTitle(R.string.action_unselect_all);
                }
                mode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
                break;
            case R.id.action_delete:
                // This list is captured here and passed to deleteVideos only if the user confirms.
                final List<VideoEntity> list = adapter.getSelectedVideos();
                if (list.isEmpty()) {
                    Toast.makeText(requireActivity(), R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.delete_warning);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        deleteVideos(list);
                        dialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which leaves edit mode and
                        // restores the status bar.
                        mode.finish();
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes the active flag set in onPrepareActionMode and takes the adapter out of edit mode
        // straight away.
        selectMode = false;
        shareViewModel.setActionModeActive(false);
        adapter.setEditMode(selectMode);
        // After 400 ms the status bar goes back to partly transparent black with content drawn
        // behind it, and change animations come back on. getActivity is checked because the
        // fragment may have been detached by then.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getActivity() != null) {
                    Window window = getActivity().getWindow();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.argb(0x21, 0, 0, 0));
                }
            }
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(true);
            }
        }, 400);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Night mode forces the default primary color. Otherwise the stored theme color resources
        // are used for both the bar background and the status bar.
        boolean nightMode = (boolean) PrefsStore.getObject(requireActivity(), "is_night", false);
        shareViewModel.setActionModeActive(true);
        try {
            // The action mode's background view is only reachable through its private field
            StandaloneActionMode toolbarActionMode = (StandaloneActionMode) mode;
            Field field;
            field = StandaloneActionMode.class.getDeclaredField("mContextView");
            field.setAccessible(true);
            View view = (View) field.get(toolbarActionMode);
            // The preference holds a color resource id, with R.color.colorPrimary as the default,
            // so it is applied through setBackgroundResource.
            view.setBackgroundResource(nightMode ? R.color.colorPrimary :
                    (int) PrefsStore.getObject(requireActivity(), "theme_color_primary", R.color.colorPrimary));
        } catch (Throwable e) {
            // Catching Throwable means a failed cast or reflection only skips the background
            // color. The status bar styling below and the mode itself still go ahead.
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar uses the darker stored theme resource, defaulting to
            // colorPrimaryDark, unless night mode is on.
            window.setStatusBarColor(ColorUtil.getColor(requireActivity(), nightMode ? R.color.colorPrimary :
                    (int) PrefsStore.getObject(requireActivity(), "theme_color_primary_dark", R.color.colorPrimaryDark)));
        }
        return true;
    }

    public final void deleteVideos(final List<VideoEntity> list) {
        // Observed with the view lifecycle owner, so the callback stops once the view is
        // destroyed. Both a null and a false result show the failure toast. Only success touches
        // the playback queue. A delete that needs the user's consent first finishes in
        // onActivityResult.
        mediaViewModel.getDeleteVideosLiveData().removeObservers(getViewLifecycleOwner());
        // Observers are removed before the request and added again afterwards, so repeated deletes
        // leave a single observer, and that observer's lambda refers to this call's list.
        mediaViewModel.deleteVideosFromStorage(list);
        mediaViewModel.getDeleteVideosLiveData().observe(getViewLifecycleOwner(), result -> {
            // A null state ends the callback with no toast. A state that carries a pending intent
            // goes to askConsent, which takes over the outcome.
            ScanStateHolder state = result.getContentIfNotHandled();
            if (state == null || askConsent(state, list)) {
                return;
            }
            // Success needs no error and at least one deleted row. Either an error or a count of 0
            // gives the failure toast.
            Boolean deleted = state.getError() == null && state.getDeletedCount() > 0;
            if (deleted != null) {
                if (deleted) {
                    Toast.makeText(requireActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    removeFromPlayList(list);
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The list waiting on the user's answer to the system consent prompt. askConsent sets it, and
     * onActivityResult clears it after request 103 returns.
     */
    private List<VideoEntity> consentList;

    /**
     * Returns false when no consent is needed, so deleteVideos reports the result itself.
     * Otherwise it stores the list, launches the pending intent's sender with request code 103 and
     * returns true, even when the launch throws.
     */
    private boolean askConsent(ScanStateHolder state, List<VideoEntity> list) {
        if (state.getPendingIntent() == null) {
            return false;
        }
        consentList = list;
        try {
            startIntentSenderForResult(state.getPendingIntent().getIntentSender(), 103, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system deleted the files once the user agreed; the store then drops their rows.
        if (requestCode == 103 && consentList != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK finishes the delete and updates the playback queue. Any other
                // result shows the failure toast and leaves the store unchanged.
                mediaViewModel.deleteVideos(consentList, false);
                Toast.makeText(requireActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                removeFromPlayList(consentList);
            } else {
                Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
            // Clearing the list means a later result with code 103 has no list to act on and is
            // ignored.
            consentList = null;
        }
    }

    /**
     * Acts only while playback continues outside the player screen, in the background or in a
     * floating window. Each deleted entry found in the playlist is removed from both the playlist
     * and the sources at the same index, and the play index is adjusted to match.
     */
    public final void removeFromPlayList(List<VideoEntity> list) {
        if (!PlayerManager.getInstance().isBackgroundPlayback() && !PlayerManager.getInstance().isInFloatingWindow()) {
            return;
        }
        boolean needPlayNext = false;
        for (VideoEntity item : list) {
            if (PlayerManager.getInstance().getPlaylist().contains(item)) {
                // Deleting the only entry closes playback instead: background playback gets the
                // exit broadcast, and a floating window gets the close broadcast.
                if (PlayerManager.getInstance().getPlaylist().size() == 1) {
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.exit"));
                        needPlayNext = false;
                    } else if (PlayerManager.getInstance().isInFloatingWindow()) {
                        requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.FLOATING_WINDOW_CLOSE"));
                        needPlayNext = false;
                    }
                } else {
                    // Worked example: a playlist of 3 playing index 2. Deleting index 2 leaves 2
                    // sources, so the index drops to 1 and the current item reloads. Deleting
                    // index 0 instead shifts the play index to 1 with no reload. Deleting the
                    // playing entry in the middle keeps the index, which now points at the
                    // following video.
                    int playIndex = PlayerManager.getInstance().getIndex();
                    int index = PlayerManager.getInstance().getPlaylist().indexOf(item);
                    PlayerManager.getInstance().getPlaylist().remove(index);
                    // The playlist and the sources are parallel lists, and removing at the same
                    // index keeps them aligned.
                    PlayerManager.getInstance().getSources().remove(index);
                    if (index == playIndex) {
                        if (playIndex == PlayerManager.getInstance().getSources().size()) {
                            playIndex--;
                        }
                        PlayerManager.getInstance().setIndex(playIndex);
                        needPlayNext = true;
                    } else if (index < playIndex) {
                        playIndex--;
                        PlayerManager.getInstance().setIndex(playIndex);
                    }
                }
            }
        }

        // The reload happens once, after the loop, however many playing entries were removed.
        if (needPlayNext) {
            PlayerManager.getInstance().reloadCurrent();
        }
    }

    public final void initViewModel() {
        // When no order is stored, the list starts with "date_modified desc".
        sortOrder = (String) PrefsStore.getObject(requireActivity(), "video_sort", "date_modified desc");
        VideoListViewModel.Factory factory = new VideoListViewModel.Factory(requireActivity().getApplication());
        // Fetched from the activity, so this is the same instance any other code gets from the
        // same activity. It carries the search query and the action-mode flag.
        shareViewModel = new ViewModelProvider(requireActivity()).get(ShareViewModel.class);
        // Started in the view lifecycle scope with this fragment, so it ends when the view is
        // destroyed.
        LaunchVideoListKt.launchVideoList(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), this);
        if ("arg_search".equals(folderPath)) {
            // The search screen: the titles matching the query it sets, none while it is empty.
            mediaViewModel = new ViewModelProvider(requireActivity(), factory).get(VideoListViewModel.class);
            mediaViewModel.getSearchLiveData().observe(getViewLifecycleOwner(), list -> {
                // An empty query hides results even if a result list arrives, which keeps the list
                // blank until there is text.
                boolean none = TextUtils.isEmpty(shareViewModel.getQuery().getValue());
                emptyView.setVisibility(none || list.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.setVideos(none ? Collections.emptyList() : list);
            });
            // Each non-empty query starts a search with the current sortOrder. The results come
            // back through the search observer above.
            shareViewModel.getQuery().observe(getViewLifecycleOwner(), query -> {
                if (TextUtils.isEmpty(query)) {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setVideos(Collections.emptyList());
                } else {
                    mediaViewModel.requestSearch(query, sortOrder);
                }
            });
        } else if (folderPath != null) {
            // The view model is activity-scoped and keyed by the folder path. Each folder
            // therefore keeps its own instance and sort order, while the all-videos view uses the
            // default key.
            mediaViewModel = new ViewModelProvider(requireActivity(), factory).get(folderPath, VideoListViewModel.class);
            // Binding the path and order before observing gives this folder's list to the observer
            // below.
            mediaViewModel.setFolderPathSortOrder(folderPath, sortOrder);
            // A null list only shows the empty view and leaves the adapter's current items in
            // place.
            mediaViewModel.getFolderPathLiveData().observe(getViewLifecycleOwner(), list -> {
                if (list != null) {
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.setVideos(list);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mediaViewModel = new ViewModelProvider(requireActivity(), factory).get(VideoListViewModel.class);
            // The all-videos list arrives through this LiveData, which setSortOrder in
            // onOptionsItemSelected refreshes with the new order.
            mediaViewModel.getSortOrderLiveData().observe(getViewLifecycleOwner(), videoFiles -> {
                if (videoFiles != null) {
                    if (videoFiles.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.setVideos(videoFiles);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Night-mode and theme events are applied to the adapter for as long as the fragment's
        // view lives.
        LiveDataBus.get().with("is_night_mode", Boolean.class)
                .observe(getViewLifecycleOwner(), nightMode -> {
                    if (nightMode != null) {
                        adapter.setDarkMode(nightMode);
                    }
                });
        LiveDataBus.get().with("theme_change", Integer.class)
                .observe(getViewLifecycleOwner(), color -> {
                    if (color != null) {
                        // Theme changes are applied only while an adapter exists.
                        if (adapter != null) {
                            adapter.setPrimaryColor(color);
                        }
                    }
                });
    }

    /**
     * Changes the span count in place (1 for list, 2 for grid), switches the adapter's item layout
     * and persists the choice. If the layout manager is missing, nothing changes and nothing is
     * stored.
     */
    public final void switchViewMode(boolean listMode) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(listMode ? 1 : 2);
            adapter.setListMode(listMode);
            PrefsStore.putObject(requireActivity(), "is_list", listMode);
        }
    }

    // Saves the progress of the currently playing local video
    public final void savePlayProgress(int position) {
        // Reads the entry at the player's current index, so the playlist must contain that index.
        VideoEntity item = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        // Paths containing "http" in any letter case are skipped, so only local files get a saved
        // position.
        if (!item.getPath().toLowerCase().contains("http") && !item.getPath().toLowerCase().contains("https")) {
            // The player writes its position for the entry to the store on a background executor.
            PlayerManager.getInstance().saveLastPlay(requireActivity().getApplicationContext(), false);
            // Records which video was last played and the player's title under the last-play keys.
            PrefsStore.putObject(requireActivity(), "video_last_play", item.getId());
            PrefsStore.putObject(requireActivity(), "video_last_play_folder", PlayerManager.getInstance().getTitle());
        }
    }

    public final void playVideo(int position) {
        File file = new File(adapter.getItem(position).getPath());
        // A file that no longer exists on disk stops here with a toast, and the playlist stays as
        // it is.
        if (!file.exists()) {
            Toast.makeText(requireActivity(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            // When no background or floating playback is active, the whole adapter list becomes
            // the playlist and the player screen opens at this position.
            if (!PlayerManager.getInstance().isInFloatingWindow() && !PlayerManager.getInstance().isBackgroundPlayback()) {
                PlayerManager.getInstance().setPlaylist(adapter.getAllVideos());
                PlayerManager.getInstance().setNetworkStream(false);
                PlayerManager.getInstance().setIndex(position);
                startActivity(new Intent(requireActivity(), VideoPlayActivity.class));
            } else {
                // Otherwise the running player switches in place. The current progress is saved
                // first, then the playlist is replaced, and playIndex jumps to the tapped
                // position.
                savePlayProgress(PlayerManager.getInstance().getCurrentPosition());
                PlayerManager.getInstance().setPlaylist(adapter.getAllVideos());
                PlayerManager.getInstance().setNetworkStream(false);
                PlayerManager.getInstance().playIndex(position);
                // Background playback also gets an update broadcast.
                if (PlayerManager.getInstance().isBackgroundPlayback()) {
                    requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.update_play"));
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showRenameDialog(final VideoEntity item) {
        boolean nightMode = (boolean) PrefsStore.getObject(requireActivity(), "is_night", false);
        int color = (int) PrefsStore.getObject(requireActivity(), "theme_color_primary", R.color.colorPrimary);
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_dialog_rename, null, false);
        final AppCompatEditText editText = view.findViewById(R.id.et_rename);
        editText.setText(item.getTitle());
        editText.selectAll();
        // The keyboard is requested for the field before the dialog is built.
        EditTextHelper.showKeyboard(requireActivity(), editText);
        EditTextHelper.styleEditText(editText, ColorUtil.getColor(requireActivity(), color), nightMode);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.popup_rename);
        builder.setView(view);
        // The positive button gets its listener only after show(). Listeners passed to the builder
        // dismiss the dialog automatically, but this one can keep it open when the title is empty.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            EditTextHelper.hideKeyboard(requireActivity(), editText);
            dialog.dismiss();
        });
        // getButton returns the button only once the dialog is shown, which is why this comes
        // after show().
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String newTitle = "";
            if (editText.getText() != null) {
                newTitle = editText.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(newTitle)) {
                // An unchanged title just closes the dialog without sending a rename request.
                if (!TextUtils.equals(newTitle, item.getTitle())) {
                    // The old observer is replaced, as in deleteVideos, so repeated renames keep
                    // only one.
                    mediaViewModel.getVideoTitleLiveData().removeObservers(getViewLifecycleOwner());
                    mediaViewModel.requestVideoRename(item, newTitle);
                    mediaViewModel.getVideoTitleLiveData().observe(VideoFragment.this.getViewLifecycleOwner(), result -> {
                        ScanStateHolder state = result.getContentIfNotHandled();
                        // Same rule as delete: an error or a count of 0 or less shows the failure
                        // toast, and success shows nothing.
                        if (state != null && (state.getError() != null || state.getDeletedCount() <= 0)) {
                            Toast.makeText(requireActivity(), VideoFragment.this.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                EditTextHelper.hideKeyboard(requireActivity(), editText);
                dialog.dismiss();
            } else {
                // A blank or whitespace-only title keeps the dialog open and shows a toast.
                Toast.makeText(requireActivity(), R.string.rename_empty, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void showInformationDialog(final VideoEntity item) {
        // Locale.US keeps the date's digits and layout the same on every device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        View rootView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_dialog_information, null, false);

        TextView tvFileName = rootView.findViewById(R.id.tv_file_name);
        TextView tvFileLocation = rootView.findViewById(R.id.tv_file_location);
        TextView tvFileSize = rootView.findViewById(R.id.tv_file_size);
        TextView tvFileFormat = rootView.findViewById(R.id.tv_file_format);
        TextView tvFileDuration = rootView.findViewById(R.id.tv_file_duration);
        TextView tvFileResolution = rootView.findViewById(R.id.tv_file_resolution);
        TextView tvFileDateModified = rootView.findViewById(R.id.tv_file_date_modified);

        tvFileName.setText(item.getTitle());
        tvFileLocation.setText(new File(item.getPath()).getParent());
        // Bytes are divided twice by 1024 and shown with one decimal; for example, 5,242,880 bytes
        // shows "5.0 MB".
        tvFileSize.setText(String.format(Locale.getDefault(), "%.1f MB", item.getSize() / 1024.0F / 1024.0F));
        // The format is the text after the last dot. A path with no dot gives the whole path,
        // because lastIndexOf returns -1.
        tvFileFormat.setText(item.getPath().substring(item.getPath().lastIndexOf(".") + 1));
        // Durations of one hour or more use an hours field. Shorter ones show only minutes and
        // seconds.
        SimpleDateFormat durationFormat = new SimpleDateFormat(item.getDuration() >= 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss", Locale.getDefault());
        // GMT+0 makes the millisecond count format as elapsed time with no zone offset. For
        // example, 3,725,000 ms uses "HH:mm:ss" and shows 01:02:05, while 125,000 ms shows 02:05.
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        tvFileDuration.setText(durationFormat.format(new Date(item.getDuration())));
        tvFileResolution.setText(item.getWidth() + "×" + item.getHeight());
        // dateModified is in seconds, so it is multiplied by 1000 to get the milliseconds that
        // Date expects.
        tvFileDateModified.setText(dateFormat.format(new Date(item.getDateModified() * 1000L)));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.popup_information);
        builder.setView(rootView);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * These static helpers read fields or forward to instance methods for the fragment passed in.
     */
    public static boolean isSelectMode(VideoFragment fragment) {
        return fragment.selectMode;
    }

    public static VideoAdapter getAdapter(VideoFragment fragment) {
        return fragment.adapter;
    }

    public static ActionMode getActionMode(VideoFragment fragment) {
        return fragment.actionMode;
    }

    public static AnimationRecyclerView getRecyclerView(VideoFragment fragment) {
        return fragment.recyclerView;
    }

    public static VideoListViewModel getMediaViewModel(VideoFragment fragment) {
        return fragment.mediaViewModel;
    }

    /**
     * Returns the value it stored, so a caller can use the assignment inside an expression.
     */
    public static boolean setSelectMode(VideoFragment fragment, boolean selectMode) {
        fragment.selectMode = selectMode;
        return selectMode;
    }

    public static void showInformation(VideoFragment fragment, VideoEntity item) {
        fragment.showInformationDialog(item);
    }

    public static void play(VideoFragment fragment, int position) {
        fragment.playVideo(position);
    }

    /**
     * Forwards to removeFromPlayList, so it only removes entries and adjusts the play index, and
     * only during background or floating playback.
     */
    public static void updatePlayList(VideoFragment fragment, List<VideoEntity> list) {
        fragment.removeFromPlayList(list);
    }

    public static void rename(VideoFragment fragment, VideoEntity item) {
        fragment.showRenameDialog(item);
    }

    /**
     * Starts the same delete flow as the action mode, without the confirmation dialog.
     */
    public static void delete(VideoFragment fragment, List<VideoEntity> list) {
        fragment.deleteVideos(list);
    }
}
