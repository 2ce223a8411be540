package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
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

import androidx.navigation.fragment.NavHostFragment;

import com.fenvaro.hdvideoplayer4.ShareViewModel;
import com.fenvaro.hdvideoplayer4.ui.widget.view.AnimationRecyclerView;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.viewmodel.MediaViewModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import power.hd.videoplayer.R;
import unnamed.AppDialog;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.ColorCompat;
import unnamed.CompatActionMode;
import unnamed.FolderAdapter;
import unnamed.FolderGroup;
import unnamed.FolderItem;
import unnamed.FolderItemClickHandler;
import unnamed.KeyboardUtils;
import unnamed.NetworkVideoItem;
import unnamed.PlaybackManager;
import unnamed.PreferenceStore;
import unnamed.SpacingItemDecoration;
import unnamed.ToggleItemAnimator;
import unnamed.ToolbarActionMode;
import unnamed.VideoItem;
import unnamed.ViewModelHelper;

/**
 * Folder list screen: shows folders as a list or a two-column grid, runs a select mode through
 * CompatActionMode for bulk delete, and offers rename and a sort menu whose item titles carry the
 * next sort direction.
 */
public class FolderFragment extends BaseFragment implements CompatActionMode.Callback {


    private AnimationRecyclerView recyclerView;
    private FolderAdapter folderAdapter;
    private boolean listLayout;

    private ShareViewModel shareViewModel;
    private MediaViewModel mediaViewModel;
    private CompatActionMode actionMode;
    private boolean selectMode;
    private String videoSort;
    private String folderSort;
    private FolderAdapter.OnFolderItemClickListener itemClickListener = new FolderItemClickHandler(this);

    // 供 FolderItemClickHandler 访问
    public static boolean isSelectMode(FolderFragment fragment) {
        return fragment.selectMode;
    }

    public static FolderAdapter getFolderAdapter(FolderFragment fragment) {
        return fragment.folderAdapter;
    }

    public static CompatActionMode getActionMode(FolderFragment fragment) {
        return fragment.actionMode;
    }

    public static AnimationRecyclerView getRecyclerView(FolderFragment fragment) {
        return fragment.recyclerView;
    }

    public static String getVideoSort(FolderFragment fragment) {
        return fragment.videoSort;
    }

    public static MediaViewModel getMediaViewModel(FolderFragment fragment) {
        return fragment.mediaViewModel;
    }

    /**
     * Returns the value it was given, so the caller can set and test the mode in one expression.
     */
    public static boolean changeSelectMode(FolderFragment fragment, boolean selectMode) {
        fragment.selectMode = selectMode;
        return selectMode;
    }

    public static void startRename(FolderFragment fragment, FolderItem folder) {
        fragment.showRenameDialog(folder);
    }

    public static void startDelete(FolderFragment fragment, List<FolderItem> foldersToDelete, List<VideoItem> videosToDelete) {
        fragment.deleteItems(foldersToDelete, videosToDelete);
    }

    public static void savePlayPosition(FolderFragment fragment, int currentPosition) {
        fragment.recordPlayPosition(currentPosition);
    }

    /**
     * The positive button is wired after show() instead of through the builder, so an empty name
     * shows a toast and leaves the dialog open.
     */
    @SuppressLint("RestrictedApi")
    private void showRenameDialog(FolderItem folder) {
        boolean isNight = (boolean) PreferenceStore.get(getBaseActivity(), "is_night", false);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.layout_dialog_rename, null, false);
        AppCompatEditText editRename = view.findViewById(R.id.et_rename);
        editRename.setText(folder.getName());
        editRename.selectAll();
        KeyboardUtils.showKeyboard(getBaseActivity(), editRename);
        // Disabled and enabled states both map to the same color, so the underline tint does not
        // change when the field's enabled state changes.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.enabled},
                new int[]{android.R.attr.enabled}
        };
        // Night mode uses white. Otherwise it uses the stored theme color. The stored value is a
        // color resource id that ColorCompat resolves, with colorPrimary as the default.
        int color = ColorCompat.getColor(getBaseActivity(), isNight ? android.R.color.white : (int) PreferenceStore.get(getBaseActivity(), "theme_color_primary", R.color.colorPrimary));
        int[] colors = new int[]{
                color,
                color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        editRename.setSupportBackgroundTintList(colorStateList);
        editRename.setHighlightColor(color);
        KeyboardUtils.setCursorColor(editRename, color);
        AppDialog.Builder builder = new AppDialog.Builder(getBaseActivity());
        builder.setTitle(R.string.popup_rename);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            KeyboardUtils.hideKeyboard(getBaseActivity(), editRename);
            dialog.dismiss();
        });
        AppDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String renameText = editRename.getText() == null ? "" : editRename.getText().toString();
            if (!TextUtils.isEmpty(renameText)) {
                // An unchanged name skips the rename call, but the dialog still closes.
                if (!TextUtils.equals(renameText, folder.getName())) {
                    mediaViewModel.renameFolder(folder, renameText)
                            .observe(getViewLifecycleOwner(), success -> {
                                // A null result is treated the same as a failed rename.
                                if (success == null || !success) {
                                    Toast.makeText(getBaseActivity(), getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                KeyboardUtils.hideKeyboard(getBaseActivity(), editRename);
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
        this.listLayout = (boolean) PreferenceStore.get(getAppContext(), "is_list", true);
        this.videoSort = (String) PreferenceStore.get(getBaseActivity(), "video_sort", "date_modified desc");
        this.recyclerView = view.findViewById(R.id.rv_folder);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)));
        // One span for list, two for grid. This must match the span counts in setListMode.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getAppContext(), listLayout ? 1 : 2, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getAppContext(), listLayout ? R.anim.layout_animation_list : R.anim.layout_animation_grid));
        this.folderAdapter = new FolderAdapter(getAppContext());
        this.recyclerView.setAdapter(folderAdapter);
        this.folderAdapter.setOnFolderItemClickListener(itemClickListener);
        initViewModels();
    }


    @Override
    public boolean onCreateActionMode(CompatActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_select_action_mode, menu);
        actionMode = mode;
        // Title format is "selected/total"; no item is selected when the mode starts.
        actionMode.setTitle("0/" + folderAdapter.getItemCount());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(CompatActionMode mode, Menu menu) {
        boolean isNight = (boolean) PreferenceStore.get(getBaseActivity(), "is_night", false);
        shareViewModel.setActionModeShowing(true);
        // Holds a color resource id, not a color value; it is resolved through ColorCompat when
        // the status bar is painted.
        int color = R.color.colorPrimary;
        try {
            // 通过反射取得 ActionMode 的视图并设置背景色
            ToolbarActionMode toolbarActionMode = (ToolbarActionMode) mode;
            // The bar view is read from the private field "d". Any failure here, including a mode
            // that is not a ToolbarActionMode, is caught and logged, and the bar keeps its default
            // background.
            Field mBar = ToolbarActionMode.class.getDeclaredField("d");
            mBar.setAccessible(true);
            View bar = (View) mBar.get(toolbarActionMode);
            bar.setBackgroundResource(isNight ? R.color.colorPrimary : (int) PreferenceStore.get(getBaseActivity(), "theme_color_primary", R.color.colorPrimary));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getBaseActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Night mode keeps colorPrimary; the stored primary-dark theme color applies only in
            // day mode.
            color = !isNight ? (int) PreferenceStore.get(getBaseActivity(), "theme_color_primary_dark", R.color.colorPrimaryDark) : color;
            window.setStatusBarColor(ColorCompat.getColor(getBaseActivity(), color));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(CompatActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // With no folders there is nothing to toggle, so the click is not consumed.
                if (folderAdapter.getItemCount() == 0) return false;
                // Works as a toggle. With 3 of 5 folders selected, it selects all 5 and the item
                // then offers "unselect all". With 5 of 5 selected, it clears all of them.
                if (folderAdapter.getSelectedItems().size() != folderAdapter.getItemCount()) {
                    folderAdapter.selectAll(true);
                    item.setTitle(R.string.action_unselect_all);
                } else {
                    folderAdapter.selectAll(false);
                    item.setTitle(R.string.action_select_all);
                }
                mode.setTitle(folderAdapter.getSelectedItems().size() + "/" + folderAdapter.getItemCount());
                break;
            case R.id.action_delete:
                if (folderAdapter.getSelectedItems().isEmpty()) {
                    Toast.makeText(getBaseActivity(), R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
                } else {
                    AppDialog.Builder builder = new AppDialog.Builder(getBaseActivity());
                    builder.setTitle(R.string.delete_warning);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        List<FolderItem> foldersToDelete = new ArrayList<>();
                        List<VideoItem> videosToDelete = new ArrayList<>();
                        // Each selected group adds its folder and all of its videos. Only the
                        // folders are deleted; the video list is used to prune the play queue
                        // after a successful delete.
                        for (FolderGroup group : folderAdapter.getSelectedItems()) {
                            foldersToDelete.add(group.getFolder());
                            videosToDelete.addAll(group.getVideos());
                        }
                        deleteItems(foldersToDelete, videosToDelete);
                        dialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears select mode.
                        mode.finish();
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(CompatActionMode mode) {
        selectMode = false;
        shareViewModel.setActionModeShowing(false);
        folderAdapter.setSelectMode(selectMode);
        // Waits 400 ms before restoring the translucent black status bar and item animations. By
        // then the fragment may be detached, which is why getActivity() is checked.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && getActivity() != null) {
                Window window = getActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.argb(33, 0, 0, 0));
            }
            // Item animations were turned off when select mode started in onOptionsItemSelected;
            // they come back on only here.
            ToggleItemAnimator itemAnimator = (ToggleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setAnimationsEnabled(true);
            }
        }, 400);
    }

    /**
     * Shows a delete toast for every result. A null result counts as failure, and queued videos
     * are removed only after a true result.
     */
    private void deleteItems(List<FolderItem> foldersToDelete, List<VideoItem> videosToDelete) {
        mediaViewModel.deleteFolders(foldersToDelete)
                .observe(getViewLifecycleOwner(), success -> {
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


    /*
     * 播放列表内删除该视频
     */
    private void removeFromQueue(List<VideoItem> videosToDelete) {
        // With neither the player nor the floating window active, there is no queue to prune.
        if (!PlaybackManager.getInstance().isPlaying() && !PlaybackManager.getInstance().isFloating()) {
            return; //如果没有播放视频
        }
        boolean playListChanged = false;
        for (VideoItem video : videosToDelete) {
            if (PlaybackManager.getInstance().getPlayList().contains(video)) {
                // Removing the only queued item would empty the queue. Instead, the player or
                // floating window is asked to close, and the list is left untouched.
                if (PlaybackManager.getInstance().getPlayList().size() == 1) {//只有一个即有正在播放列表删除
                    if (PlaybackManager.getInstance().isPlaying()) {
                        //发送退出广播
                        Intent intent = new Intent("power.hd.videoplayer.exit");
                        getBaseActivity().sendBroadcast(intent);
                        playListChanged = false;
                    } else if (PlaybackManager.getInstance().isFloating()) {
                        //关闭FloatingWindow
                        Intent intent = new Intent("power.hd.videoplayer.FLOATING_WINDOW_CLOSE");
                        getBaseActivity().sendBroadcast(intent);
                        playListChanged = false;
                    }
                } else {
                    // The playlist and playPositions are parallel lists; both must drop the same
                    // index to stay aligned.
                    int removeIndex = PlaybackManager.getInstance().getPlayList().indexOf(video);
                    int currentPlayIndex = PlaybackManager.getInstance().getCurrentIndex();
                    PlaybackManager.getInstance().getPlayList().remove(removeIndex);
                    PlaybackManager.getInstance().getPlayPositions().remove(removeIndex);
                    // If the current item was last, step back one. Example: with 3 items and
                    // current 2, removing 2 leaves size 2, so current becomes 1. With current 1,
                    // removing 1 keeps index 1, which now points at the next item.
                    if (removeIndex == currentPlayIndex) {
                        if (currentPlayIndex == PlaybackManager.getInstance().getPlayPositions().size()) {
                            currentPlayIndex--;
                        }
                        PlaybackManager.getInstance().setCurrentIndex(currentPlayIndex);
                        playListChanged = true;
                    } else if (removeIndex < currentPlayIndex) {
                        currentPlayIndex--;
                        PlaybackManager.getInstance().setCurrentIndex(currentPlayIndex);
                    }
                }
            }
            // playListChanged is set only when the current item itself was removed; a plain index
            // shift does not trigger a notify.
            if (playListChanged) {
                PlaybackManager.getInstance().notifyPlaylistChanged();
            }
        }
    }

    private void initViewModels() {
        // folderSort must be non-null before onPrepareOptionsMenu runs, because a switch on a null
        // String throws.
        this.folderSort = (String) PreferenceStore.get(getBaseActivity(), "folder_sort", "date_modified desc");
        MediaViewModel.Factory factory = new MediaViewModel.Factory(getBaseActivity().getApplication());
        mediaViewModel = ViewModelHelper.of(getBaseActivity(), factory).get(MediaViewModel.class);
        shareViewModel = ViewModelHelper.of(getBaseActivity()).get(ShareViewModel.class);

        mediaViewModel.getFolders()
                .observe(this, folderList -> {
                    // A null list is ignored, and the adapter keeps what it showed before.
                    if (folderList != null) {
                        folderAdapter.setFolders(folderList);
                    }
                });
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // These menu items must exist in the inflated menu, or findItem returns null here. The
        // folder view shows video-count sort and hides duration and size.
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

        // Only the active sort key gets a direction title, and the other keys are reset to plain
        // labels. An unrecognized sort string leaves all titles as they are.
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
                    ToggleItemAnimator itemAnimator = (ToggleItemAnimator) recyclerView.getItemAnimator();
                    if (itemAnimator != null) {
                        itemAnimator.setAnimationsEnabled(false);
                    }
                    folderAdapter.setSelectMode(selectMode);
                    ((BaseActivity) getBaseActivity()).setActionModeCallback(this);
                }
                break;
            case R.id.menu_view:
                // Reads the stored layout rather than the field, then flips it.
                listLayout = (boolean) PreferenceStore.get(getBaseActivity(), "is_list", true);
                setListMode(!listLayout);
                // Re-running onPrepareOptionsMenu refreshes the menu for the new state.
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_file:
                NavHostFragment.findNavController(this).navigate(R.id.action_switch_to_video);
                item.setChecked(true);
                PreferenceStore.put(getBaseActivity(), "is_folder_view", false);
                break;
            case R.id.menu_sort_name:
                // The direction is picked by comparing the item's current title with the strings
                // set in onPrepareOptionsMenu, so the two must stay in sync. Any other title,
                // including the plain label, sorts ascending.
                if (item.getTitle().toString().equals(getString(R.string.menu_title_desc))) {
                    folderSort = "folder_name desc";
                    mediaViewModel.sortFolders(folderSort, "");
                } else {
                    folderSort = "folder_name asc";
                    mediaViewModel.sortFolders(folderSort, "");
                }
                // The chosen sort is saved, so initViewModels restores it next time.
                PreferenceStore.put(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_date:
                if (item.getTitle().toString().equals(getString(R.string.menu_date_desc))) {
                    folderSort = "date_modified asc";
                    mediaViewModel.sortFolders(folderSort, "");
                } else {
                    folderSort = "date_modified desc";
                    mediaViewModel.sortFolders(folderSort, "");
                }
                PreferenceStore.put(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_sort_video_num:
                if (item.getTitle().toString().equals(getString(R.string.menu_video_num_desc))) {
                    folderSort = "video_count desc";
                    mediaViewModel.sortFolders(folderSort, "");
                } else {
                    folderSort = "video_count asc";
                    mediaViewModel.sortFolders(folderSort, "");
                }
                PreferenceStore.put(getBaseActivity(), "folder_sort", folderSort);
                getBaseActivity().invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter and the stored preference are updated only when a layout manager is attached.
     */
    private void setListMode(boolean listLayout) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(listLayout ? 1 : 2);
            folderAdapter.setListLayout(listLayout);
            PreferenceStore.put(getBaseActivity(), "is_list", listLayout);
        }
    }

    private void recordPlayPosition(int currentPosition) {
        // getCurrentIndex() must be a valid index into the playlist, or get() throws.
        VideoItem lastPlayedVideo = PlaybackManager.getInstance().getPlayList().get(PlaybackManager.getInstance().getCurrentIndex());
        // The check is a case-insensitive substring match, so any path containing "http" is
        // skipped. The isNetwork branches below therefore see only network items whose path lacks
        // it.
        if (lastPlayedVideo.getPath().toLowerCase().contains("http")) {
            //如果是网络视频不需要记录播放进度
            return;
        }
        // Falls back to the player's duration when the stored one is 0. Example: position 30000
        // with duration 120000 gives progress 25. If both durations are 0, the float division
        // gives NaN, cast to 0, for position 0; any positive position gives Infinity, cast to
        // Integer.MAX_VALUE.
        int duration = lastPlayedVideo.getDuration() != 0 ? (int) lastPlayedVideo.getDuration() : PlaybackManager.getInstance().getDuration();
        // The update is written from a copy, and the play count goes up by one per recorded play.
        VideoItem videoItem = new VideoItem(lastPlayedVideo);
        videoItem.setCount(lastPlayedVideo.getCount() + 1);
        videoItem.setPlayPosition((long) currentPosition);
        videoItem.setProgress((int) (((float) currentPosition / (float) duration) * 100));
        if (mediaViewModel != null) {
            if (lastPlayedVideo.isNetwork()) {
                NetworkVideoItem networkVideoItem = new NetworkVideoItem(videoItem);
                networkVideoItem.setId(videoItem.getId());
                networkVideoItem.setTitle(videoItem.getTitle());
                networkVideoItem.setNetwork(videoItem.isNetwork());
                mediaViewModel.updateNetworkVideos(networkVideoItem);
            } else {
                mediaViewModel.updateVideos(videoItem);
            }
        } else {
            //mediaViewModel 为空时，在后台线程写入数据库
            new BackgroundTask().getExecutor().execute(() -> {
                MediaDatabase database = MediaDatabase.getInstance(getBaseActivity().getApplicationContext());
                if (lastPlayedVideo.isNetwork()) {
                    NetworkVideoItem networkVideoItem = new NetworkVideoItem(videoItem);
                    networkVideoItem.setId(videoItem.getId());
                    networkVideoItem.setTitle(videoItem.getTitle());
                    networkVideoItem.setNetwork(videoItem.isNetwork());
                    database.networkVideoDao().update(networkVideoItem);
                } else {
                    database.videoDao().update(videoItem);
                }
            });
        }
        // The last-played id and folder are stored only for local videos.
        if (!lastPlayedVideo.isNetwork()) {
            PreferenceStore.put(getBaseActivity(), "video_last_play", lastPlayedVideo.getId());
            PreferenceStore.put(getBaseActivity(), "video_last_play_folder", PlaybackManager.getInstance().getCurrentFolder());
        }
    }
}
