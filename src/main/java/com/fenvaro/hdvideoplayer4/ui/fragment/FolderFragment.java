/*
 * Runs the folder list screen: it fills a recycler view from the shared VideoListViewModel's
 * folder LiveData, shows it as one column or two, and drives a select mode through a support
 * ActionMode for select-all and bulk delete. Deletes go through deleteItems, which may detour
 * through a system consent prompt and finish in onActivityResult; a successful delete then prunes
 * matching entries from the PlayerManager queue. The sort menu reads and writes the folderSort
 * string, whose current value decides every sort item's title, and a tap decides the new direction
 * from that title. Public static accessors expose private state and actions to the click handler
 * built at field initialization.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ShareViewModel;
import com.fenvaro.hdvideoplayer4.ui.folder.FolderListController;
import com.fenvaro.hdvideoplayer4.ui.widget.view.AnimationRecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.player.PlayerManager;
import app.ui.EditTextHelper;
import app.ui.PrefsStore;
import app.videolist3.VideoListViewModel;
import app.videostore.ScanStateHolder;
import decoration.SpacingItemDecoration;
import entity.VideoEntity;
import power.hd.videoplayer.R;
import theme.ColorUtil;
import unnamed.BaseFragment;
import unnamed.FolderItemClickHandler;

/**
 * Folder list screen: shows folders as a list or a two-column grid, runs a select mode through
 * an ActionMode for bulk delete, and offers rename and a sort menu whose item titles carry the
 * next sort direction.
 */
public class FolderFragment extends BaseFragment implements ActionMode.Callback {


    private AnimationRecyclerView recyclerView;
    private FolderListController folderAdapter;
    /**
     * True means one column; it is seeded from the "is_list" preference in onViewCreated.
     */
    private boolean listLayout;

    private ShareViewModel shareViewModel;
    private VideoListViewModel mediaViewModel;
    private ActionMode actionMode;
    /**
     * Set true by the select menu item and reset only in onDestroyActionMode; item clicks read it
     * through isSelectMode.
     */
    private boolean selectMode;
    /**
     * Read once in onViewCreated and passed unchanged alongside folderSort whenever the sort order
     * changes.
     */
    private String videoSort;
    /**
     * Holds one of six "column direction" strings, for example "video_count asc";
     * onPrepareOptionsMenu switches on it, so it must be set before the menu is prepared.
     */
    private String folderSort;
    /**
     * Built at construction, before any view exists, so the handler must reach views and the
     * adapter through the static getters at click time rather than caching them.
     */
    private FolderListController.FolderClickListener itemClickListener = new FolderItemClickHandler(this);

    // 供 FolderItemClickHandler 访问
    public static boolean isSelectMode(FolderFragment fragment) {
        return fragment.selectMode;
    }

    public static FolderListController getFolderAdapter(FolderFragment fragment) {
        return fragment.folderAdapter;
    }

    public static ActionMode getActionMode(FolderFragment fragment) {
        return fragment.actionMode;
    }

    public static AnimationRecyclerView getRecyclerView(FolderFragment fragment) {
        return fragment.recyclerView;
    }

    public static String getVideoSort(FolderFragment fragment) {
        return fragment.videoSort;
    }

    public static VideoListViewModel getMediaViewModel(FolderFragment fragment) {
        return fragment.mediaViewModel;
    }

    /**
     * Only stores the flag and echoes it back so a caller can set and test in one expression; it
     * does not touch the adapter's edit mode or the action mode.
     */
    public static boolean changeSelectMode(FolderFragment fragment, boolean selectMode) {
        fragment.selectMode = selectMode;
        return selectMode;
    }

    public static void startRename(FolderFragment fragment, VideoEntity folder) {
        fragment.showRenameDialog(folder);
    }

    public static void startDelete(FolderFragment fragment, List<VideoEntity> foldersToDelete, List<VideoEntity> videosToDelete) {
        fragment.deleteItems(foldersToDelete, videosToDelete);
    }

    public static void savePlayPosition(FolderFragment fragment, int currentPosition) {
        fragment.recordPlayPosition(currentPosition);
    }

    @SuppressLint("RestrictedApi")
    private void showRenameDialog(VideoEntity folder) {
        // Night mode overrides the stored theme color for the field tint below.
        boolean isNight = (boolean) PrefsStore.getObject(getBaseActivity(), "is_night", false);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.layout_dialog_rename, null, false);
        AppCompatEditText editRename = view.findViewById(R.id.et_rename);
        editRename.setText(folder.getFolderName());
        // Preselecting the old name lets the first keystroke replace it.
        editRename.selectAll();
        EditTextHelper.showKeyboard(getBaseActivity(), editRename);
        // Both the disabled and enabled states map to the same color, so the tint does not change
        // with the enabled state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.enabled},
                new int[]{android.R.attr.enabled}
        };
        // Night mode uses white. Otherwise it uses the stored theme color. The stored value is a
        // color resource id that ColorUtil resolves, with colorPrimary as the default.
        int color = ColorUtil.getColor(getBaseActivity(), isNight ? android.R.color.white : (int) PrefsStore.getObject(getBaseActivity(), "theme_color_primary", R.color.colorPrimary));
        int[] colors = new int[]{
                color,
                color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        editRename.setSupportBackgroundTintList(colorStateList);
        editRename.setHighlightColor(color);
        EditTextHelper.setCursorColor(editRename, color);
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle(R.string.popup_rename);
        builder.setView(view);
        // A null listener here only creates the button; the real handler is attached after show()
        // so it can keep the dialog open.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            EditTextHelper.hideKeyboard(getBaseActivity(), editRename);
            dialog.dismiss();
        });
        // getButton returns the button only after the dialog is shown, which is why the listener
        // is swapped in after this call.
        AlertDialog dialog = builder.show();
        // Because this listener replaces the default one, the dialog no longer closes by itself;
        // it is dismissed only on a non-empty name, so an empty entry leaves it open with a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String renameText = editRename.getText() == null ? "" : editRename.getText().toString();
            if (!TextUtils.isEmpty(renameText)) {
                // An unchanged name skips the rename call but still closes the dialog.
                if (!TextUtils.equals(renameText, folder.getFolderName())) {
                    mediaViewModel.renameFolder(folder, renameText)
                            .observe(getViewLifecycleOwner(), success -> {
                                // The observer is tied to the view lifecycle; a null or false
                                // result both show the failure toast, and success is silent.
                                if (success == null || !success) {
                                    Toast.makeText(getBaseActivity(), getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                EditTextHelper.hideKeyboard(getBaseActivity(), editRename);
                dialog.dismiss();
            } else {
                Toast.makeText(getBaseActivity(), R.string.rename_empty, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Same "is_list" key that setListMode writes, so the last chosen layout survives
        // recreation.
        this.listLayout = (boolean) PrefsStore.getObject(getAppContext(), "is_list", true);
        this.videoSort = (String) PrefsStore.getObject(getBaseActivity(), "video_sort", "date_modified desc");
        this.recyclerView = view.findViewById(R.id.rv_folder);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)));
        // Span count 1 gives the list, 2 the grid; setListMode later changes only this span count
        // on the same manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getAppContext(), listLayout ? 1 : 2, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The entry animation is chosen once here from the layout mode at creation.
        this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getAppContext(), listLayout ? R.anim.layout_animation_list : R.anim.layout_animation_grid));
        this.folderAdapter = new FolderListController(getAppContext());
        this.recyclerView.setAdapter(folderAdapter);
        // The adapter must exist before initViewModels, whose observer pushes data into it.
        this.folderAdapter.setItemListener(itemClickListener);
        initViewModels();
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_select_action_mode, menu);
        actionMode = mode;
        // The count starts at zero selected; onActionItemClicked rewrites it as "selected/total".
        actionMode.setTitle("0/" + folderAdapter.getItemCount());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean isNight = (boolean) PrefsStore.getObject(getBaseActivity(), "is_night", false);
        // Flags the shared model on every prepare, not only the first, since prepare can run again
        // while the mode is open.
        shareViewModel.setActionModeActive(true);
        // Holds a color resource id, not a color value; it is resolved through ColorUtil when
        // the status bar is painted.
        int color = R.color.colorPrimary;
        try {
            // 通过反射取得 ActionMode 的视图并设置背景色
            StandaloneActionMode toolbarActionMode = (StandaloneActionMode) mode;
            // The bar view is read from the private field "mContextView". Any failure here, including
            // a mode that is not a StandaloneActionMode, is caught and logged, and the bar keeps its default
            // background.
            Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
            contextViewField.setAccessible(true);
            View bar = (View) contextViewField.get(toolbarActionMode);
            // Night mode paints colorPrimary; otherwise the stored theme resource id is used
            // directly as a background resource.
            bar.setBackgroundResource(isNight ? R.color.colorPrimary : (int) PrefsStore.getObject(getBaseActivity(), "theme_color_primary", R.color.colorPrimary));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getBaseActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Night mode keeps colorPrimary; day mode uses the stored dark theme color, resolved
            // to a color value on the next line.
            color = !isNight ? (int) PrefsStore.getObject(getBaseActivity(), "theme_color_primary_dark", R.color.colorPrimaryDark) : color;
            window.setStatusBarColor(ColorUtil.getColor(getBaseActivity(), color));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Returning false with an empty list leaves the selection and title untouched.
                if (folderAdapter.getItemCount() == 0) return false;
                // Anything short of a full selection selects all: with 2 of 5 selected, it selects
                // all 5, the title becomes "5/5" and the item turns into unselect-all; a second
                // tap clears to "0/5".
                if (folderAdapter.getSelectedFolders().size() != folderAdapter.getItemCount()) {
                    folderAdapter.selectAll(true);
                    item.setTitle(R.string.action_unselect_all);
                } else {
                    folderAdapter.selectAll(false);
                    item.setTitle(R.string.action_select_all);
                }
                mode.setTitle(folderAdapter.getSelectedFolders().size() + "/" + folderAdapter.getItemCount());
                break;
            case R.id.action_delete:
                if (folderAdapter.getSelectedFolders().isEmpty()) {
                    Toast.makeText(getBaseActivity(), R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                    builder.setTitle(R.string.delete_warning);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        List<VideoEntity> foldersToDelete = new ArrayList<>();
                        List<VideoEntity> videosToDelete = new ArrayList<>();
                        // Each selected folder adds itself and its queued videos. Only the
                        // folders are deleted; the video list is used to prune the play queue
                        // after a successful delete.
                        for (VideoEntity folder : folderAdapter.getSelectedFolders()) {
                            foldersToDelete.add(folder);
                            // The match is exact equality of folder paths, so videos in subfolders
                            // of a selected folder are not collected.
                            for (VideoEntity video : PlayerManager.getInstance().getPlaylist()) {
                                if (folder.getFolderPath().equals(video.getFolderPath())) {
                                    videosToDelete.add(video);
                                }
                            }
                        }
                        // The delete runs asynchronously; its result is handled by the observer
                        // set up in deleteItems, after this dialog and mode are gone.
                        deleteItems(foldersToDelete, videosToDelete);
                        dialog.dismiss();
                        // Finishing the mode calls onDestroyActionMode, which clears select mode
                        // and the adapter's edit state.
                        mode.finish();
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
                break;
        }
        // Every branch returns false, including after a handled click.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Select mode is cleared first so the adapter is told to leave edit mode with the new
        // value.
        selectMode = false;
        shareViewModel.setActionModeActive(false);
        folderAdapter.setEditMode(selectMode);
        // The Handler binds to the current thread's looper; the 400 ms delay runs after the action
        // mode is gone, and the null check covers a fragment detached in the meantime.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && getActivity() != null) {
                Window window = getActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Alpha 33 of 255 gives a faint translucent black status bar.
                window.setStatusBarColor(Color.argb(33, 0, 0, 0));
            }
            // Turns back on the change animations that the select menu item switched off on
            // entering select mode.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(true);
            }
        }, 400);
    }

    /**
     * Shows a delete toast for every result. A null result counts as failure, and queued videos
     * are removed only after a true result. A delete that needs the user's consent first
     * finishes in onActivityResult.
     */
    private void deleteItems(List<VideoEntity> foldersToDelete, List<VideoEntity> videosToDelete) {
        // Clearing earlier observers first keeps repeated deletes from stacking observers that
        // would each show a toast.
        mediaViewModel.getDeleteFoldersLiveData().removeObservers(getViewLifecycleOwner());
        mediaViewModel.deleteFolders(foldersToDelete);
        mediaViewModel.getDeleteFoldersLiveData()
                .observe(getViewLifecycleOwner(), result -> {
                    // A null state means no new event to handle, so nothing is shown.
                    ScanStateHolder state = result.getContentIfNotHandled();
                    // askConsent returns true after launching a consent prompt; the outcome then
                    // arrives in onActivityResult instead of here.
                    if (state == null || askConsent(state, foldersToDelete, videosToDelete)) {
                        return;
                    }
                    // Success needs no error and at least one deleted row; for example, no error
                    // but a count of 0 shows the failure toast.
                    Boolean success = state.getError() == null && state.getDeletedCount() > 0;
                    if (success != null) {
                        if (success) {
                            Toast.makeText(getBaseActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            removeFromQueue(videosToDelete);
                        } else {
                            Toast.makeText(getBaseActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Hold the lists across the consent round trip; consentFolders is cleared after the result, so
     * non-null means a prompt is pending.
     */
    private List<VideoEntity> consentFolders;
    private List<VideoEntity> consentVideos;

    private boolean askConsent(ScanStateHolder state, List<VideoEntity> folders, List<VideoEntity> videos) {
        // With no pending intent the delete finished directly, and false lets the observer report
        // the result.
        if (state.getPendingIntent() == null) {
            return false;
        }
        consentFolders = folders;
        consentVideos = videos;
        try {
            // Request code 103 must match the check in onActivityResult; if the launch throws, it
            // is only logged and true is still returned, so no toast is shown.
            startIntentSenderForResult(state.getPendingIntent().getIntentSender(), 103, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system deleted the files once the user agreed; the store then drops their rows.
        if (requestCode == 103 && consentFolders != null) {
            if (resultCode == Activity.RESULT_OK) {
                mediaViewModel.deleteVideos(consentFolders, true);
                Toast.makeText(getBaseActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                removeFromQueue(consentVideos);
            } else {
                Toast.makeText(getBaseActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
            // Only the folder list is cleared; consentVideos keeps its last value until the next
            // prompt overwrites it.
            consentFolders = null;
        }
    }

    /*
     * 播放列表内删除该视频
     */
    private void removeFromQueue(List<VideoEntity> videosToDelete) {
        // The queue is pruned only while something plays in the background or in the floating
        // window.
        if (!PlayerManager.getInstance().isBackgroundPlayback() && !PlayerManager.getInstance().isInFloatingWindow()) {
            return; //如果没有播放视频
        }
        boolean playListChanged = false;
        for (VideoEntity video : videosToDelete) {
            // Membership uses VideoEntity equality, the same test indexOf relies on below.
            if (PlayerManager.getInstance().getPlaylist().contains(video)) {
                // Removing the only entry would leave an empty queue, so the player is closed by
                // broadcast instead and the list is left as is.
                if (PlayerManager.getInstance().getPlaylist().size() == 1) {//只有一个即有正在播放列表删除
                    if (PlayerManager.getInstance().isBackgroundPlayback()) {
                        //发送退出广播
                        Intent intent = new Intent("power.hd.videoplayer.exit");
                        getBaseActivity().sendBroadcast(intent);
                        playListChanged = false;
                    } else if (PlayerManager.getInstance().isInFloatingWindow()) {
                        //关闭FloatingWindow
                        Intent intent = new Intent("power.hd.videoplayer.FLOATING_WINDOW_CLOSE");
                        getBaseActivity().sendBroadcast(intent);
                        playListChanged = false;
                    }
                } else {
                    // The playlist and sources are parallel lists; both must drop the same
                    // index to stay aligned.
                    int removeIndex = PlayerManager.getInstance().getPlaylist().indexOf(video);
                    int currentPlayIndex = PlayerManager.getInstance().getIndex();
                    PlayerManager.getInstance().getPlaylist().remove(removeIndex);
                    PlayerManager.getInstance().getSources().remove(removeIndex);
                    // When the playing entry is removed, the index stays put so it points at the
                    // next video, or steps back if it was last: with 4 entries playing index 3,
                    // removing 3 leaves 3 sources and index 2.
                    if (removeIndex == currentPlayIndex) {
                        if (currentPlayIndex == PlayerManager.getInstance().getSources().size()) {
                            currentPlayIndex--;
                        }
                        PlayerManager.getInstance().setIndex(currentPlayIndex);
                        playListChanged = true;
                    } else if (removeIndex < currentPlayIndex) {
                        currentPlayIndex--;
                        PlayerManager.getInstance().setIndex(currentPlayIndex);
                    }
                }
            }
            // Checked inside the loop, after each video, so the player reloads right after the
            // current entry is replaced.
            if (playListChanged) {
                PlayerManager.getInstance().reloadCurrent();
            }
        }
    }

    private void initViewModels() {
        // folderSort is loaded before the menu can be prepared, since onPrepareOptionsMenu
        // switches on it.
        this.folderSort = (String) PrefsStore.getObject(getBaseActivity(), "folder_sort", "date_modified desc");
        VideoListViewModel.Factory factory = new VideoListViewModel.Factory(getBaseActivity().getApplication());
        // Both models are scoped to the activity, so other screens of the same activity share
        // these instances.
        mediaViewModel = new ViewModelProvider(getBaseActivity(), factory).get(VideoListViewModel.class);
        shareViewModel = new ViewModelProvider(getBaseActivity()).get(ShareViewModel.class);

        mediaViewModel.getFolderVideosLiveData()
                .observe(getViewLifecycleOwner(), folderList -> {
                    if (folderList != null) {
                        // The adapter diffs the new list against the current one instead of
                        // replacing it wholesale.
                        folderAdapter.setDiffNewData(folderList);
                    }
                });
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only folder-relevant sort items stay visible; duration and size are hidden on this
        // screen.
        MenuItem videoNum = menu.findItem(R.id.menu_sort_video_num);
        videoNum.setVisible(true);
        MenuItem duration = menu.findItem(R.id.menu_sort_duration);
        duration.setVisible(false);
        MenuItem size = menu.findItem(R.id.menu_sort_size);
        size.setVisible(false);
        MenuItem menuFile = menu.findItem(R.id.menu_file);
        menuFile.setVisible(true);
        MenuItem menuFolder = menu.findItem(R.id.menu_folder);
        menuFolder.setVisible(true);

        // Each title names the direction a tap will apply: with "folder_name asc" active, the name
        // item reads the descending label and the others show plain labels; an unmatched value
        // leaves all titles unchanged.
        switch (folderSort) {
            case "date_modified asc":
            case "date_modified desc":
                if (folderSort.contains("asc")) {
                    menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date_desc));
                } else {
                    menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date_asc));
                }
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title));
                menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.menu_video_num));
                break;
            case "video_count asc":
            case "video_count desc":
                if (folderSort.contains("asc")) {
                    menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.menu_video_num_desc));
                } else {
                    menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.menu_video_num_asc));
                }
                menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title));
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date));
                break;
            case "folder_name asc":
            case "folder_name desc":
                if (folderSort.contains("asc")) {
                    menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title_desc));
                } else {
                    menu.findItem(R.id.menu_sort_name).setTitle(getString(R.string.menu_title_asc));
                }
                menu.findItem(R.id.menu_sort_video_num).setTitle(getString(R.string.menu_video_num));
                menu.findItem(R.id.menu_sort_date).setTitle(getString(R.string.menu_date));
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select:
                if (!selectMode) {
                    selectMode = true;
                    // Change animations are turned off for the whole select mode and turned back
                    // on after it ends.
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                    if (itemAnimator != null) {
                        itemAnimator.setSupportsChangeAnimations(false);
                    }
                    folderAdapter.setEditMode(selectMode);
                    getBaseActivity().startSupportActionMode(this);
                }
                break;
            case R.id.menu_view:
                // The current mode is reread from preferences and flipped; setListMode stores the
                // new value.
                listLayout = (boolean) PrefsStore.getObject(getBaseActivity(), "is_list", true);
                setListMode(!listLayout);
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_file:
                // Switching to the file view also stores that folder view is no longer the chosen
                // start view.
                NavHostFragment.findNavController(this).navigate(R.id.action_switch_to_video);
                item.setChecked(true);
                PrefsStore.putObject(getBaseActivity(), "is_folder_view", false);
                break;
            case R.id.menu_sort_name:
                // The title set in onPrepareOptionsMenu drives the toggle: with "folder_name asc"
                // active, the title is the descending label, so a tap gives "folder_name desc";
                // from any other sort the plain title gives ascending.
                if (item.getTitle().toString().equals(getString(R.string.menu_title_desc))) {
                    folderSort = "folder_name desc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                } else {
                    folderSort = "folder_name asc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                }
                PrefsStore.putObject(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_date:
                // Date inverts the default: only the ascending label picks asc, so coming from
                // another sort, where the title is plain, starts at "date_modified desc".
                if (item.getTitle().toString().equals(getString(R.string.menu_date_asc))) {
                    folderSort = "date_modified asc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                } else {
                    folderSort = "date_modified desc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                }
                PrefsStore.putObject(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_video_num:
                // Like name: only the descending label picks desc, so from another sort the first
                // tap gives "video_count asc".
                if (item.getTitle().toString().equals(getString(R.string.menu_video_num_desc))) {
                    folderSort = "video_count desc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                } else {
                    folderSort = "video_count asc";
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                }
                // The choice is persisted, and the menu is rebuilt so the titles show the next
                // direction.
                PrefsStore.putObject(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setListMode(boolean listLayout) {
        // With no layout manager nothing changes and the preference is not written.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(listLayout ? 1 : 2);
            folderAdapter.setListMode(listLayout);
            PrefsStore.putObject(getBaseActivity(), "is_list", listLayout);
        }
    }

    private void recordPlayPosition(int currentPosition) {
        // getIndex() must be a valid index into the playlist, or get() throws.
        VideoEntity lastPlayedVideo = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        // The check is a case-insensitive substring match, so any path containing "http" is
        // skipped.
        if (lastPlayedVideo.getPath().toLowerCase().contains("http")) {
            //如果是网络视频不需要记录播放进度
            return;
        }
        // The player writes its position for the entry to the store on a background executor.
        PlayerManager.getInstance().saveLastPlay(getBaseActivity().getApplicationContext(), false);
        // The id and playlist title are saved only for entries that passed the network check
        // above.
        PrefsStore.putObject(getBaseActivity(), "video_last_play", lastPlayedVideo.getId());
        PrefsStore.putObject(getBaseActivity(), "video_last_play_folder", PlayerManager.getInstance().getTitle());
    }
}
