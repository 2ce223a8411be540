/*
 * Item provider whose rows take view type 6 or 7 and layout D or C according to list mode, and
 * whose taps go to OnVideoActionListener.onAdItemClick with the row position.
 */
package com.fenvaro.hdvideoplayer4.ui.video;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.hdvideoplayer4.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import entity.VideoEntity;

/**
 * Provider whose convert binds nothing. It starts in list mode whatever isNight is.
 */
public final class BaseVideoAdapter extends BaseItemProvider<VideoEntity> {
  private VideoListAdapter.OnVideoActionListener mListener;

  private boolean mNight;

  private boolean mListMode;

  public BaseVideoAdapter(boolean isNight) {
    this.mNight = isNight;
    this.mListMode = true;
  }

  @Override
  public int getItemViewType() {
    // 6 and 7 differ from VideoListAdapter's 0 and 1.
    return mListMode ? 6 : 7;
  }


  @Override
  public int getLayoutId() {
    return mListMode ? R.layout.D : R.layout.C;
  }

  @Override
  public void convert(BaseViewHolder helper, VideoEntity item) {
  }

  @Override
  public void onClick(BaseViewHolder helper, View view, VideoEntity data, int position) {
    // With no listener set, taps are ignored.
    if (mListener != null)
      mListener.onAdItemClick(position);
  }

  public final void setListener(VideoListAdapter.OnVideoActionListener listener) {
    this.mListener = listener;
  }

  /**
   * Read on each getItemViewType and getLayoutId call, so rows already bound keep their layout
   * until rebound.
   */
  public final void setListMode(boolean listMode) {
    this.mListMode = listMode;
  }
}
