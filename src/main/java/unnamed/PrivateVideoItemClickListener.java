/*
 * Handles row events from the private video list through static accessors on the
 * PrivateVideoFragment it holds. The fragment owns the select-mode flag, adapter, action mode and
 * recycler view these handlers read and change. A long press switches select mode on, after which
 * onCheckChanged updates the action mode title instead of playing. The sub-item and ad callbacks
 * do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdvideoplayer4.ui.fragment.PrivateVideoFragment;
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter;
import com.fenvaro.hdvideoplayer4.ui.video.VideoListAdapter;

import java.util.Collections;

import entity.VideoEntity;
import power.hd.videoplayer.R;

/**
 * The private list's row actions: a tap plays the video, or in select mode shows the count of
 * selected videos in the bar's title; a long press starts select mode; the more button offers
 * information and delete.
 */
public class PrivateVideoItemClickListener implements VideoListAdapter.OnVideoActionListener {
    private final PrivateVideoFragment fragment;

    public PrivateVideoItemClickListener(PrivateVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMoreClick(View view, VideoEntity item, int position) {
        // Each menu item uses its string resource id as both item id and title. The click handler
        // tells them apart by comparing against popup_information, and any other item (here only
        // delete) goes to the confirm dialog.
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenu().add(0, R.string.popup_information, 0, R.string.popup_information);
        popup.getMenu().add(0, R.string.popup_delete, 1, R.string.popup_delete);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.string.popup_information) {
                PrivateVideoFragment.showInformation(fragment, item);
            } else {
                // Deletion runs only after confirming. Passing a one-element list lets the routine
                // that deletes a selection handle a single row. Cancel has a null listener, so it
                // just closes the dialog.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.delete_warning)
                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                PrivateVideoFragment.deleteSelected(fragment, Collections.singletonList(item)))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            // Returning true marks the menu click as handled.
            return true;
        });
        popup.show();
    }

    @Override
    public boolean onLongClick(View view, VideoEntity item) {
        // A long press while already in select mode changes nothing, but it is still consumed by
        // returning true.
        if (!PrivateVideoFragment.isSelectMode(fragment)) {
            PrivateVideoFragment.setSelectMode(fragment, true);
            // The cast requires the list's animator to be a SimpleItemAnimator or null. Any other
            // type throws here.
            SimpleItemAnimator animator = (SimpleItemAnimator) PrivateVideoFragment.getRecyclerView(fragment).getItemAnimator();
            if (animator != null) {
                animator.setSupportsChangeAnimations(false);
            }
            // The adapter enters edit mode, then an action mode starts with the fragment as its
            // callback.
            PrivateVideoFragment.getAdapter(fragment).setEditMode(true);
            ((AppCompatActivity) fragment.requireActivity()).startSupportActionMode(fragment);
        }
        return true;
    }

    @Override
    public void onCheckChanged(View view, VideoEntity video) {
        VideoAdapter adapter = PrivateVideoFragment.getAdapter(fragment);
        if (PrivateVideoFragment.isSelectMode(fragment)) {
            ActionMode mode = PrivateVideoFragment.getActionMode(fragment);
            if (mode != null) {
                // The title shows selected over total. For example, 2 of 10 rows selected gives
                // "2/10". With no action mode, the title is left unset.
                mode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
            }
        } else {
            // Outside select mode, the tap plays the video at its position in the adapter data. If
            // the video is missing from the data, indexOf gives -1, and that value is passed on
            // unchanged.
            PrivateVideoFragment.playVideoAt(fragment, adapter.getData().indexOf(video));
        }
    }

    @Override
    public void onSubItemClick(View v, VideoEntity video, int position) {
    }

    @Override
    public void onAdItemClick(int position) {
    }
}
