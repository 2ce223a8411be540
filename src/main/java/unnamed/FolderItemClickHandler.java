/*
 * Serves the folder list's callbacks through FolderFragment's static accessors for its adapter,
 * view model, action mode and select-mode flag. Playing a folder asks the view model for that
 * folder's videos in the fragment's sort order and waits for a matching list. It then either opens
 * the player screen or swaps the playlist into the player that is already running in a floating
 * window or in the background. Delete also hands FolderFragment the videos from that folder that
 * are in the player's queue.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ui.folder.FolderListController;
import com.fenvaro.hdvideoplayer4.ui.fragment.FolderFragment;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.PlayerManager;
import entity.VideoEntity;
import power.hd.videoplayer.R;

/**
 * The old folder list's row actions: a tap opens the folder's videos, or in select mode toggles
 * the folder; a long press starts select mode; the more button offers play, rename and delete.
 */
public class FolderItemClickHandler implements FolderListController.FolderClickListener {
    private final FolderFragment fragment;

    public FolderItemClickHandler(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMoreClick(View view, VideoEntity item, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // Menu item ids reuse the string resource ids, so the click listener compares against the
        // same constants to tell the items apart.
        popup.getMenu().add(0, R.string.popup_play, 0, R.string.popup_play);
        popup.getMenu().add(0, R.string.popup_rename, 1, R.string.popup_rename);
        popup.getMenu().add(0, R.string.popup_delete, 2, R.string.popup_delete);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.string.popup_play) {
                play(item.getFolderPath());
            } else if (menuItem.getItemId() == R.string.popup_rename) {
                FolderFragment.startRename(fragment, item);
            } else {
                // The branch for any item other than play or rename is delete, and it only runs
                // after the confirmation's OK.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.delete_warning)
                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                FolderFragment.startDelete(fragment, Collections.singletonList(item), queued(item)))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return true;
        });
        popup.show();
    }

    /** The queued videos of the folder, which leave the queue once the folder is deleted. */
    private static List<VideoEntity> queued(VideoEntity folder) {
        List<VideoEntity> videos = new ArrayList<>();
        // Scans the player's whole playlist and keeps the videos whose folder path equals this
        // folder's; the list is empty when none are queued.
        for (VideoEntity video : PlayerManager.getInstance().getPlaylist()) {
            if (folder.getFolderPath().equals(video.getFolderPath())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** Plays the folder's videos from the first, in the list's video order. */
    private void play(String folderPath) {
        // Setting the path and sort order makes the view model's folder LiveData load this folder,
        // and the observer below waits for that result.
        FolderFragment.getMediaViewModel(fragment).setFolderPathSortOrder(folderPath, FolderFragment.getVideoSort(fragment));
        LiveData<List<VideoEntity>> videos = FolderFragment.getMediaViewModel(fragment).getFolderPathLiveData();
        videos.observe(fragment.getViewLifecycleOwner(), new Observer<List<VideoEntity>>() {
            @Override
            public void onChanged(List<VideoEntity> list) {
                // An empty list or one whose first video belongs to another folder is ignored, and
                // the observer stays attached until this folder's list arrives.
                if (list.isEmpty() || !folderPath.equals(list.get(0).getFolderPath())) {
                    return;
                }
                // Detaching here makes playback start once; later updates to the same LiveData
                // won't restart it.
                videos.removeObserver(this);
                PlayerManager player = PlayerManager.getInstance();
                // With no floating window and no background playback, the playlist is set at index
                // 0 and the player screen is opened to play it.
                if (!player.isInFloatingWindow() && !player.isBackgroundPlayback()) {
                    player.setPlaylist(list);
                    player.setTitle(folderPath);
                    player.setNetworkStream(false);
                    player.setIndex(0);
                    fragment.startActivity(new Intent(fragment.requireActivity(), VideoPlayActivity.class));
                } else {
                    // Otherwise the running player is reused. The old video's position is saved,
                    // then the new list plays from its first item in place, and background
                    // playback also gets a broadcast.
                    FolderFragment.savePlayPosition(fragment, player.getCurrentPosition());
                    player.setPlaylist(list);
                    player.setTitle(folderPath);
                    player.setNetworkStream(false);
                    player.playIndex(0);
                    if (player.isBackgroundPlayback()) {
                        fragment.requireActivity().sendBroadcast(new Intent("power.hd.videoplayer.update_play"));
                    }
                }
            }
        });
    }

    @Override
    public void onFolderClick(View view, VideoEntity data, int position) {
        FolderListController adapter = FolderFragment.getFolderAdapter(fragment);
        // In select mode a tap only toggles the row, and the title shows selected over total, e.g.
        // 3 of 10 folders gives "3/10".
        if (FolderFragment.isSelectMode(fragment)) {
            adapter.toggleItem(position);
            ActionMode mode = FolderFragment.getActionMode(fragment);
            if (mode != null) {
                mode.setTitle(adapter.getSelectedFolders().size() + "/" + adapter.getItemCount());
            }
        } else {
            Bundle args = new Bundle();
            args.putString("folder_arg", data.getFolderPath());
            NavHostFragment.findNavController(fragment).navigate(R.id.fragment_details, args);
        }
    }

    @Override
    public boolean onItemLongClick(View view, VideoEntity item, int position) {
        // A long press while already selecting does nothing more, but it is still consumed by
        // returning true.
        if (!FolderFragment.isSelectMode(fragment)) {
            FolderFragment.changeSelectMode(fragment, true);
            SimpleItemAnimator animator = (SimpleItemAnimator) FolderFragment.getRecyclerView(fragment).getItemAnimator();
            if (animator != null) {
                // Change animations are turned off so rows redrawn as the selection changes don't
                // cross-fade.
                animator.setSupportsChangeAnimations(false);
            }
            FolderFragment.getFolderAdapter(fragment).setEditMode(true);
            ((AppCompatActivity) fragment.requireActivity()).startSupportActionMode(fragment);
        }
        return true;
    }

    @Override
    public void onExtraItemClick(int position) {
    }
}
