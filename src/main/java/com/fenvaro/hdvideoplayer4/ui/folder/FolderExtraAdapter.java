/*
 * Supplies the extra rows of the folder list's multi-type adapter. The row's view type follows the
 * current list or grid mode, and a tap on a row goes to a FolderClickListener.
 */
package com.fenvaro.hdvideoplayer4.ui.folder;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.hdvideoplayer4.R;

import entity.VideoEntity;

/**
 * Draws the folder list's extra rows (ads.AdItem: the media-permission row; no ad ever loads).
 * A tap on one reports its position to the listener.
 */
public class FolderExtraAdapter extends BaseItemProvider<VideoEntity> {
    private boolean listMode;
    private FolderListController.FolderClickListener listener;

    public FolderExtraAdapter(boolean listMode) {
        this.listMode = listMode;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void setListener(FolderListController.FolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // The mode picks one of two FolderListController view types, so list and grid extra rows
        // are kept apart.
        return listMode ? FolderListController.TYPE_EXTRA_LIST : FolderListController.TYPE_EXTRA_GRID;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hd_folder_extra;
    }

    /**
     * Nothing is bound, so the row shows its layout as inflated.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, VideoEntity item) {
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, VideoEntity data, int position) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onExtraItemClick(position);
        }
    }
}
