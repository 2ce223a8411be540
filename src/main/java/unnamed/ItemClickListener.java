/*
 * Serves the video list's callbacks through VideoFragment's static accessors for its adapter,
 * select-mode flag, action mode and its rename, information, delete and play operations. A long
 * press puts the fragment, adapter and recycler view into select mode and starts an action mode
 * with the fragment as its callback. While that mode lasts, a check change only refreshes the
 * count title; outside it, the same callback plays the video.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;
import com.fenvaro.hdvideoplayer4.ui.video.VideoListAdapter;

import java.util.Collections;

import entity.VideoEntity;
import power.hd.videoplayer.R;

/**
 * The video list's row actions: a tap plays the video, or in select mode shows the count of
 * selected videos in the bar's title; a long press starts select mode; the more button offers
 * rename, information and delete.
 */
public class ItemClickListener implements VideoListAdapter.OnVideoActionListener {
    private final VideoFragment fragment;

    public ItemClickListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMoreClick(View view, VideoEntity item, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // Menu item ids are the string resource ids, matched in the listener below to route the
        // choice.
        popup.getMenu().add(0, R.string.popup_rename, 0, R.string.popup_rename);
        popup.getMenu().add(0, R.string.popup_information, 1, R.string.popup_information);
        popup.getMenu().add(0, R.string.popup_delete, 2, R.string.popup_delete);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.string.popup_rename) {
                VideoFragment.rename(fragment, item);
            } else if (menuItem.getItemId() == R.string.popup_information) {
                VideoFragment.showInformation(fragment, item);
            } else {
                // Delete is the fall-through branch and runs only after the confirmation's OK, on
                // a one-item list.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.delete_warning)
                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                VideoFragment.delete(fragment, Collections.singletonList(item)))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return true;
        });
        popup.show();
    }

    @Override
    public boolean onLongClick(View view, VideoEntity item) {
        // Repeated long presses in select mode are consumed without starting a second action mode.
        if (!VideoFragment.isSelectMode(fragment)) {
            VideoFragment.setSelectMode(fragment, true);
            SimpleItemAnimator animator = (SimpleItemAnimator) VideoFragment.getRecyclerView(fragment).getItemAnimator();
            if (animator != null) {
                // Disabling change animations stops rows from cross-fading as they rebind with
                // their selection state.
                animator.setSupportsChangeAnimations(false);
            }
            VideoFragment.getAdapter(fragment).setEditMode(true);
            ((AppCompatActivity) fragment.requireActivity()).startSupportActionMode(fragment);
        }
        return true;
    }

    @Override
    public void onCheckChanged(View view, VideoEntity video) {
        VideoAdapter adapter = VideoFragment.getAdapter(fragment);
        if (VideoFragment.isSelectMode(fragment)) {
            ActionMode mode = VideoFragment.getActionMode(fragment);
            if (mode != null) {
                // The title shows selected over total, e.g. 2 of 15 videos gives "2/15".
                mode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
            }
        } else {
            // The position comes from the adapter's data list. A video not found there gives -1,
            // which is passed on unchanged.
            VideoFragment.play(fragment, adapter.getData().indexOf(video));
        }
    }

    @Override
    public void onSubItemClick(View v, VideoEntity video, int position) {
    }

    @Override
    public void onAdItemClick(int position) {
    }
}
