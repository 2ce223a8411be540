/*
 * Lists the app's private (encrypted) videos in a list or grid, and lets the user play, sort,
 * inspect and delete them. Data comes from an activity-scoped VideoListViewModel, which feeds the
 * adapter and the empty view. The chosen sort order and layout are saved in PrefsStore and read
 * back on the next start. Playback goes through the PlayerManager singleton: it either opens the
 * player activity or swaps the playlist of a floating-window or background player. Deleting, in
 * single or multi-select mode, also prunes that live playlist so it stays in step with the store.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;
import com.fenvaro.hdvideoplayer4.ui.video.VideoListAdapter;
import com.fenvaro.hdvideoplayer4.ui.widget.view.AnimationRecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import animator.OvershootItemAnimator;
import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videolist3.VideoListViewModel;
import app.videostore.ScanStateHolder;
import bus.LiveDataBus;
import decoration.SpacingItemDecoration;
import entity.VideoEntity;
import power.hd.videoplayer.R;
import theme.ColorUtil;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.PrivateVideoItemClickListener;

//加密文件列表界面
public class PrivateVideoFragment extends BaseFragment
        implements ActionMode.Callback {
    public LinearLayout emptyView;//为空的视图
    public VideoAdapter adapter;//媒体列表数据填充适配器
    public AnimationRecyclerView recyclerView;//媒体列表视图
    public VideoListViewModel viewModel;
    /**
     * One of eight "column asc" / "column desc" strings; it is loaded in setupViewModel and must
     * be set before onPrepareOptionsMenu switches on it.
     */
    public String sortOrder;      // 排序方式
    /**
     * Mirrors the stored "is_list" flag: true gives one column, false gives two.
     */
    public boolean listMode;      // 布局(列表/网格)
    /**
     * Set in onCreateActionMode and used while multi-select is active.
     */
    public ActionMode actionMode;
    public boolean selectMode;//多选模式
    /**
     * Created when the fragment is constructed, so it holds a reference to this fragment before
     * any view or adapter exists.
     */
    public VideoListAdapter.OnVideoActionListener itemClickListener = new PrivateVideoItemClickListener(this);

    // 播放指定位置的媒体
    public final void playVideo(int position) {

        // Items are played from their private path, so a file missing from disk stops here with a
        // toast instead of starting the player.
        if (!(new File(adapter.getItem(position).getPrivatePath()).exists())) {

            Toast.makeText(requireActivity(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // A copy, so later adapter updates don't change the playlist handed to the player.
        List<VideoEntity> videoList = new ArrayList<>(adapter.getAllVideos());
        // No floating or background player is running, so the full-screen player activity starts
        // at the tapped index.
        if (!PlayerManager.getInstance().isInFloatingWindow() && !PlayerManager.getInstance().isBackgroundPlayback()) {
            PlayerManager.getInstance().setPlaylist(videoList);
            PlayerManager.getInstance().setNetworkStream(false);
            PlayerManager.getInstance().setIndex(position);
            startActivity(new Intent(requireActivity(), VideoPlayActivity.class));
        } else {
            // Runs before setPlaylist because savePlaybackProgress reads the entry at the current
            // index of the old playlist; swapping first would save against the wrong list.
            savePlaybackProgress(PlayerManager.getInstance().getCurrentPosition());
            PlayerManager.getInstance().setPlaylist(videoList);
            PlayerManager.getInstance().setNetworkStream(false);
            PlayerManager.getInstance().playIndex(position);
            if (PlayerManager.getInstance().isBackgroundPlayback()) {
                // The background player is told to refresh; the floating window needs no broadcast
                // here.
                requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.update_play"));
            }
        }
    }

    // 保存播放进度
    public final void savePlaybackProgress(int position) {
        // Takes the entry at the player's current index, so the playlist must be non-empty and
        // that index valid.
        VideoEntity video = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        // Any URI containing "http" counts as a network stream and gets no saved progress.
        if (video.getUriString().toLowerCase().contains("https") || video.getUriString().toLowerCase().contains("http"))
            return;
        // The player writes its position for the entry to the store on a background executor.
        PlayerManager.getInstance().saveLastPlay(requireActivity().getApplicationContext(), false);
        // Non-local entries also record their id and the player's title as the last-played item
        // and folder.
        if (!video.isLocal()) {
            PrefsStore.putObject(requireActivity(), "video_last_play", video.getId());
            PrefsStore.putObject(requireActivity(), "video_last_play_folder", PlayerManager.getInstance().getTitle());
        }
    }

    // 删除视频
    public final void deleteVideos(List<VideoEntity> videos) {

        // Observers from an earlier delete are dropped first; otherwise each call would add
        // another observer, and older ones would toast and prune the playlist again.
        viewModel.getDeleteRowsLiveData().removeObservers(getViewLifecycleOwner());
        viewModel.deleteRowsAndPrivateFiles(videos);
        viewModel.getDeleteRowsLiveData().observe(this.getViewLifecycleOwner(), result -> {
            // An event already consumed, such as the latest value redelivered when the observer is
            // added, yields null and is skipped.
            ScanStateHolder state = result.getContentIfNotHandled();
            if (state == null) {
                return;
            }
            // Success needs no error and at least one row deleted; a result with zero deleted rows
            // counts as a failure.
            Boolean deleted = state.getError() == null && state.getDeletedCount() > 0;
            if (deleted != null) {
                if (deleted) {
                    Toast.makeText(requireActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    // Only after a confirmed delete are the files taken out of a running floating
                    // or background playlist.
                    removeFromPlaylist(videos);
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 展示媒体信息
    @SuppressLint("SetTextI18n")
    public final void showVideoInformation(VideoEntity video) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        View layout = LayoutInflater.from(requireActivity())
                .inflate(R.layout.layout_dialog_information, null, false);
        TextView tvFileName = layout.findViewById(R.id.tv_file_name);
        TextView tvFileLocation = layout.findViewById(R.id.tv_file_location);
        TextView tvFileSize = layout.findViewById(R.id.tv_file_size);
        TextView tvFileFormat = layout.findViewById(R.id.tv_file_format);
        TextView tvFileDuration = layout.findViewById(R.id.tv_file_duration);
        TextView tvFileResolution = layout.findViewById(R.id.tv_file_resolution);
        TextView tvDateModified = layout.findViewById(R.id.tv_file_date_modified);
        tvFileName.setText(video.getTitle());
        tvFileLocation.setText(getString(R.string.encrypted));
        // Bytes to mebibytes with one decimal: for example 5,242,880 bytes shows as "5.0 MB".
        tvFileSize.setText(String.format(Locale.getDefault(), "%.1f MB", (float) video.getSize() / 1024 / 1024));
        tvFileFormat.setText(video.getExtension());
        // Durations of 3600000 ms (one hour) or more include hours.
        SimpleDateFormat durationFormat = new SimpleDateFormat(video.getDuration() >= 3600000 ? "HH:mm:ss" : "mm:ss", Locale.getDefault());
        // The duration is formatted as a Date from epoch zero in GMT+0, so milliseconds read as
        // clock time: 3,725,000 ms shows "01:01:05" and 125,000 ms shows "02:05".
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        tvFileDuration.setText(durationFormat.format(new Date(video.getDuration())));
        tvFileResolution.setText(video.getWidth() + "×" + video.getHeight());
        // The modified date is in seconds; the 1000L makes the multiplication use long arithmetic,
        // and the result is formatted in the device's time zone.
        tvDateModified.setText(dateFormat.format(new Date(video.getDateModified() * 1000L)));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppTheme_Dialog);
        builder.setTitle(R.string.popup_information);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // 从播放列表数据中移除指定媒体
    public final void removeFromPlaylist(List<VideoEntity> videos) {
        // Only a player running outside the full-screen activity has a playlist to prune;
        // otherwise nothing happens.
        if (PlayerManager.getInstance().isBackgroundPlayback() || PlayerManager.getInstance().isInFloatingWindow()) {
            boolean needResumePlay = false;
            for (VideoEntity video : videos) {
                if (PlayerManager.getInstance().getPlaylist().contains(video)) {
                    // Deleting the only entry closes the player with a broadcast rather than
                    // removing the entry and leaving an empty playlist.
                    if (PlayerManager.getInstance().getPlaylist().size() == 1) {
                        if (PlayerManager.getInstance().isBackgroundPlayback()) {
                            requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.exit"));
                            needResumePlay = false;
                        } else if (PlayerManager.getInstance().isInFloatingWindow()) {
                            requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.FLOATING_WINDOW_CLOSE"));
                            needResumePlay = false;
                        }
                    } else {
                        int index = PlayerManager.getInstance().getPlaylist().indexOf(video);
                        int curIndex = PlayerManager.getInstance().getIndex();
                        // Playlist and sources are removed at the same index so the two parallel
                        // lists stay aligned.
                        PlayerManager.getInstance().getPlaylist().remove(index);
                        PlayerManager.getInstance().getSources().remove(index);
                        // The playing item was removed, so the same index now points at the next
                        // item. If it was the last item, the index steps back: with 4 items and
                        // index 3, removing index 3 leaves 3 sources, so the index becomes 2.
                        if (index == curIndex) {
                            if (curIndex == PlayerManager.getInstance().getSources().size()) {
                                curIndex -= 1;
                            }
                            PlayerManager.getInstance().setIndex(curIndex);
                            needResumePlay = true;
                        } else if (index < curIndex) {
                            --curIndex;
                            PlayerManager.getInstance().setIndex(curIndex);
                        }
                    }
                }
            }
            // Reloads once, after every deleted video has been handled, rather than once per
            // removal.
            if (needResumePlay) {
                PlayerManager.getInstance().reloadCurrent();
            }
        }
    }

    // 设置列表布局
    public final void setListLayout(boolean isListLayout) {
        // Nothing changes, including the saved preference, if no layout manager is attached yet.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(isListLayout ? 1 : 2);
            adapter.setListMode(isListLayout);
            PrefsStore.putObject(requireActivity(), "is_list", isListLayout);
        }
    }

    // 设置多选模式
    public static boolean setSelectMode(PrivateVideoFragment fragment, boolean selectMode) {
        fragment.selectMode = selectMode;
        return selectMode;
    }

    public static boolean isSelectMode(PrivateVideoFragment fragment) {
        return fragment.selectMode;
    }

    public static VideoAdapter getAdapter(PrivateVideoFragment fragment) {
        return fragment.adapter;
    }

    public static ActionMode getActionMode(PrivateVideoFragment fragment) {
        return fragment.actionMode;
    }

    public static AnimationRecyclerView getRecyclerView(PrivateVideoFragment fragment) {
        return fragment.recyclerView;
    }

    public static VideoListViewModel getViewModel(PrivateVideoFragment fragment) {
        return fragment.viewModel;
    }

    public static void playVideoAt(PrivateVideoFragment fragment, int position) {
        fragment.playVideo(position);
    }

    public static void showInformation(PrivateVideoFragment fragment, VideoEntity video) {
        fragment.showVideoInformation(video);
    }

    public static void deleteSelected(PrivateVideoFragment fragment, List<VideoEntity> videos) {
        fragment.deleteVideos(videos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The saved layout is read before the layout manager and the layout animation are built,
        // so both match it from the first frame.
        listMode = (boolean) PrefsStore.getObject(requireActivity(), "is_list", true);
        emptyView = view.findViewById(R.id.ll_empty);
        recyclerView = view.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new OvershootItemAnimator(new OvershootInterpolator()));
        // The spacing value is read from a dimension resource in pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)));
        recyclerView.setLayoutManager(new GridLayoutManager(
                requireActivity(),
                listMode ? 1 : 2,
                GridLayoutManager.VERTICAL,
                false));
        recyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(requireActivity(),
                        listMode ? R.anim.layout_animation_list : R.anim.layout_animation_grid));
        // The adapter must exist before setupViewModel registers its observer, because that
        // observer fills the adapter.
        adapter = new VideoAdapter(requireActivity(), 0);
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemClickListener);
        setupViewModel();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The active sort's item shows the opposite direction, which is what tapping it will do;
        // the other three show neutral titles. For example, "video_size desc" titles the size item
        // menu_size_asc. Any other value leaves the titles unchanged.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_video, menu);
        // The view toggle icon shows the layout it will switch to: the grid icon while the list is
        // shown.
        boolean isListLayout = (boolean) PrefsStore.getObject(requireActivity(), "is_list", true);
        menu.findItem(R.id.menu_view)
                .setIcon(isListLayout ? R.drawable.ic_grid_white_24dp : R.drawable.ic_list_white_24dp);
        // File, folder and video-count items don't apply to the private list, so they are hidden.
        menu.findItem(R.id.menu_file).setVisible(false);
        menu.findItem(R.id.menu_folder).setVisible(false);
        menu.findItem(R.id.menu_sort_video_num).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select: {
                if (!selectMode) {
                    selectMode = true;
                    // Change animations are turned off while selecting, so toggling checkboxes
                    // doesn't animate; onDestroyActionMode turns them back on.
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                    if (itemAnimator != null) {
                        itemAnimator.setSupportsChangeAnimations(false);
                    }
                    adapter.setEditMode(selectMode);
                    ((BaseActivity) requireActivity()).startSupportActionMode(this);
                }
            }
            break;
            case R.id.menu_sort_date: {
                // The direction comes from the item's current title, which onPrepareOptionsMenu
                // set. If the title equals the ascending label, the order becomes ascending; any
                // other title, including the neutral one when date isn't active, gives descending.
                if (item.getTitle().toString().equals(getString(R.string.menu_date_asc))) {
                    sortOrder = "date_modified asc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    // The new order is also posted on the "video_sort_changed" bus key so other
                    // listeners can follow.
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else {
                    sortOrder = "date_modified desc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                // Invalidating the menu reruns onPrepareOptionsMenu, which flips the titles for
                // the next tap.
                requireActivity().invalidateOptionsMenu();
            }
            break;
            case R.id.menu_sort_duration: {
                // Unlike date, the checked title here is the descending label; any other title,
                // including the neutral one, sorts ascending. Name and size below work the same
                // way.
                if (item.getTitle().toString().equals(getString(R.string.menu_duration_desc))) {
                    sortOrder = "video_duration desc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else {
                    sortOrder = "video_duration asc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
            }
            break;
            case R.id.menu_sort_name: {
                if (item.getTitle().toString().equals(getString(R.string.menu_title_desc))) { // title desc
                    sortOrder = "video_title desc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else {
                    sortOrder = "video_title asc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
            }
            break;
            case R.id.menu_sort_size: {
                if (item.getTitle().toString().equals(getString(R.string.menu_size_desc))) {
                    sortOrder = "video_size desc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else {
                    sortOrder = "video_size asc";
                    viewModel.setPrivateSortOrder(sortOrder);
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                }
                PrefsStore.putObject(requireActivity(), "video_sort", sortOrder);
                requireActivity().invalidateOptionsMenu();
            }
            break;
            case R.id.menu_view: {
                // The flag is read again from storage, then flipped; setListLayout saves the new
                // value.
                listMode = (boolean) PrefsStore.getObject(requireActivity(), "is_list", true);
                setListLayout(!listMode);
                requireActivity().invalidateOptionsMenu();
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_select_action_mode, menu);
        this.actionMode = actionMode;
        // The title shows selected/total and starts at zero selected: for 12 items, "0/12".
        this.actionMode.setTitle("0/" + adapter.getItemCount());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_select_all: // 全选/取消全选
            {
                // With no items, select-all does nothing.
                if (adapter.getItemCount() == 0) return false;
                // Any partial selection selects everything; only a complete selection clears it.
                // The item title switches to the opposite action.
                if (adapter.getSelectedVideos().size() != adapter.getItemCount()) {
                    adapter.selectAll(true);
                    item.setTitle(R.string.action_unselect_all);
                } else {
                    adapter.selectAll(false);
                    item.setTitle(R.string.action_select_all);
                }
                mode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
            }
            break;
            case R.id.action_delete: // 删除所选媒体
            {
                // The selection is captured when Delete is tapped, and the dialog's confirm action
                // deletes exactly that list.
                List<VideoEntity> deleteList = adapter.getSelectedVideos();
                if (deleteList.isEmpty()) {
                    Toast.makeText(requireActivity(), R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.delete_warning);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        deleteVideos(deleteList);
                        dialog.dismiss();
                        // Finishing the mode calls onDestroyActionMode, which leaves edit mode.
                        mode.finish();
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();

                    });
                    builder.show();
                }
            }
            break;
            default:
                break;
        }
        // Every item returns false, including handled ones.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // 设置操作栏背景色
        try {
            // The action mode bar's view sits in a private field of StandaloneActionMode, so
            // reflection is used to set its background. Any failure, such as a different mode
            // class, is printed and ignored, and the status bar is still colored.
            StandaloneActionMode toolbarActionMode = (StandaloneActionMode) actionMode;
            Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
            field.setAccessible(true);
            View contextView = (View) field.get(toolbarActionMode);
            contextView.setBackgroundResource(R.color.colorPrimary);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // On API 21 and above the status bar takes the primary color, to match the action bar
        // while selecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireActivity().getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtil.getColor(requireActivity(), R.color.colorPrimary));
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Leaving multi-select clears edit mode on the adapter right away; the window and animator
        // reset waits.
        selectMode = false;
        adapter.setEditMode(selectMode);
        // After 400 ms the status bar goes back to a translucent black (alpha 33) and change
        // animations return. The activity check covers a fragment that has been detached by then.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.getActivity() != null) {
                    Window window = this.getActivity().getWindow();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.argb(33, 0, 0, 0));
                }
            }
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(true);
            }
        }, 400);
    }

    public final void setupViewModel() {
        // 数据加载
        sortOrder = (String) PrefsStore.getObject(requireActivity(), "video_sort", "date_modified desc");
        VideoListViewModel.Factory factory = new VideoListViewModel.Factory(requireActivity().getApplication());
        // The ViewModel is scoped to the activity, so other fragments of the same activity share
        // it. The observer below is tied to the view lifecycle.
        viewModel = new ViewModelProvider(requireActivity(), factory).get(VideoListViewModel.class);
        viewModel.getPrivateVideosLiveData().observe(getViewLifecycleOwner(), videos -> {
            if (videos != null) {
                if (videos.isEmpty()) {
                    // An empty list shows the empty view; a null value (the else branch below)
                    // does too.
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.setVideos(videos);
                // Items are shown first. Any whose file no longer exists on disk then leaves the
                // store, and the list follows.
                for (VideoEntity video : videos) {
                    if (!(new File(video.getPrivatePath()).exists())) {
                        viewModel.deleteVideo(video).observe(this, deleted -> { });
                    }
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        // The sort order is applied after the observer is registered.
        viewModel.setPrivateSortOrder(sortOrder);
    }
}
