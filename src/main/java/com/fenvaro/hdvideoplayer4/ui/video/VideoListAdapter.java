/*
 * Binds video rows in a multi-type list: a title colored by whether the item is the current video,
 * size in MB, duration, thumbnail, a recent-added marker, a playback progress bar and, in edit
 * mode, a checkbox. Selection keeps two records. mCheckedStates, keyed by adapter position, drives
 * the checkboxes, and mSelectedItems holds the entities that getSelectedItems returns.
 * setEditMode(true) has to come first, because toggleSelection and selectAll do nothing outside
 * edit mode. Bundle payloads refresh parts of a row, and taps, long presses and child clicks all
 * end in OnVideoActionListener.
 */
package com.fenvaro.hdvideoplayer4.ui.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.CompoundButtonCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.hdvideoplayer4.R;

import app.ui.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import theme.ColorUtil;

import entity.VideoEntity;

import ads.AdItem;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class VideoListAdapter extends BaseItemProvider<VideoEntity> {

    /**
     * Compared with mMode in convert. It is static and not final, so reassigning it changes
     * the check for every instance.
     */
    public static int MODE_HEADER = 1;
    public static int sCounter;

    private boolean mEditMode;
    /**
     * Fixed at construction. When it equals MODE_HEADER, rows show I0 instead of u0.
     */
    private final int mMode;
    private boolean mListMode;
    private final Context mContext;
    private final Calendar mCalendar;
    /**
     * Null until the first setEditMode(true). It is a HashSet, so VideoEntity equality decides
     * duplicates.
     */
    private Set mSelectedItems;
    private OnVideoActionListener mListener;
    private final SimpleDateFormat mDateFormat;
    /**
     * Checked flags keyed by adapter position, read back in convert through the holder's absolute
     * position.
     */
    private final SparseBooleanArray mCheckedStates;
    /**
     * The row whose id equals this gets title color a; every other row gets s.
     */
    private long mCurrentVideoId;

    public VideoListAdapter(Context context, boolean isNight, int mode) {
        mContext = context;
        mMode = mode;
        mCheckedStates = new SparseBooleanArray();
        // The GMT zone keeps offsets out, so a duration in milliseconds formats as elapsed time:
        // 125000 ms gives "02:05".
        mDateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // One Calendar and one format are reused by every bind, and SimpleDateFormat is not
        // thread-safe, so binds must stay on one thread.
        mCalendar = Calendar.getInstance();

        // Clicks on these child views reach onChildClick.
        addChildClickViewIds(R.id.u0);
        addChildClickViewIds(R.id.I0);
    }

    private void toggleSelection(VideoEntity item, int position) {
        // Edit mode also guarantees that mSelectedItems exists, since setEditMode(true) creates
        // it.
        if (!mEditMode) return;

        boolean isChecked = mCheckedStates.get(position, false);
        mCheckedStates.put(position, !isChecked);
        if (!isChecked) {
            mSelectedItems.add(item);
        } else {
            mSelectedItems.remove(item);
        }
        if (getAdapter() != null) {
            // Redraws only this row, so its checkbox matches the flipped flag.
            getAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, View v, VideoEntity item, int position) {
        if (mListener != null) {
            // Toggling runs before the listener, so a long press made while edit mode is off
            // selects nothing, even if the listener then turns edit mode on. The listener's return
            // value decides whether the press is consumed.
            toggleSelection(item, position);
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return mListener.onLongClick(v, item);
        }

        return super.onLongClick(holder, v, item, position);
    }

    public void selectAll(List list, boolean checked) {
        if (!mEditMode) return;

        // Marks indices 0 to size-1, so the list has to be in adapter order. AdItem rows get a
        // flag too but never join mSelectedItems. Nothing is redrawn here.
        for (int i = 0; i < list.size(); i++) {
            mCheckedStates.put(i, checked);
        }

        if (checked) {
            for (Object itemObj : list) {
                VideoEntity item = (VideoEntity) itemObj;
                if (item instanceof AdItem)
                    continue;

                mSelectedItems.add(item);
            }
        } else {
            // Unchecking empties the whole set, whatever list was passed.
            mSelectedItems.clear();
        }
    }

    public void onStateReset() {
    }

    public void setEditMode(boolean enable) {
        this.mEditMode = enable;
        // Entering edit mode keeps the existing position keys but sets each to false, and creates
        // or empties the set. Leaving edit mode drops all flags.
        if (enable) {
            if (mSelectedItems == null) {
                mSelectedItems = new HashSet();
            } else {
                mSelectedItems.clear();
            }
            for (int i = 0; i < mCheckedStates.size(); i++) {
                mCheckedStates.put(mCheckedStates.keyAt(i), false);
            }
        } else {
            mCheckedStates.clear();
            if (mSelectedItems == null)
                return;

            mSelectedItems.clear();
        }
    }

    public void setDarkMode(boolean dark) {

    }

    public void setListener(OnVideoActionListener listener) {
        this.mListener = listener;
    }

    public void setCurrentVideoId(long videoId) {
        this.mCurrentVideoId = videoId;
    }

    public void setListMode(boolean listMode) {
        this.mListMode = listMode;
    }

    @Override
    public int getItemViewType() {
        // 0 and 1 differ from BaseVideoAdapter's 6 and 7.
        return mListMode ? 0 : 1;
    }

    @Override
    public int getLayoutId() {
        return mListMode ? R.layout.F : R.layout.E;
    }

    @Override
    public void convert(BaseViewHolder helper, VideoEntity item) {
        if (item.getId() != mCurrentVideoId)
            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.s));
        else
            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.a));

        helper.setTextColor(R.id.V3, ColorUtil.getColor(mContext, R.color.r));

        helper.setText(R.id.i4, item.getTitle());
        // Bytes become whole KB as a long, then MB as a float: 1572864 bytes is 1536 KB, shown as
        // "1.5 MB".
        helper.setText(R.id.V3, String.format(Locale.US, "%.1f MB", item.getSize() / 1024L / 1024F));
        // HH counts within a day, so 25 hours (90000000 ms) wraps to "01:00:00".
        mCalendar.setTimeInMillis(item.getDuration());
        // Durations from one hour on gain an hour field: 3725000 ms gives "01:02:05".
        mDateFormat.applyPattern(item.getDuration() >= 60 * 60 * 1000L ? "HH:mm:ss" : "mm:ss");   // 1h = 3600s
        helper.setText(R.id.y3, mDateFormat.format(mCalendar.getTime()));

        AppCompatImageView thumb = helper.getView(R.id.k0);
        ImageLoader.loadImage(mContext, item.getPath(), thumb);

        // Both states get the same color, so the checkbox tint does not change when it is checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int mainColor = ColorUtil.getColor(mContext, R.color.a);
        int[] colors = new int[]{
                mainColor,
                mainColor
        };

        CompoundButton checkBox = helper.getView(R.id.D);
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));

        // The recent marker hides in edit mode.
        helper.getView(R.id.y0).setVisibility(
                item.isRecentAdded() && !mEditMode ? View.VISIBLE : View.GONE
        );

        // In header mode I0 replaces u0. Otherwise u0 turns INVISIBLE in edit mode rather than
        // GONE, so it keeps its space.
        if (mMode == MODE_HEADER) {
            helper.getView(R.id.u0).setVisibility(View.GONE);
            helper.getView(R.id.I0).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.I0).setVisibility(View.GONE);
            helper.getView(R.id.u0).setVisibility(
                    mEditMode ? View.INVISIBLE : View.VISIBLE);
        }

        boolean isChecked = mCheckedStates.get(helper.getAbsoluteAdapterPosition(), false);

        CheckBox checkbox = helper.getView(R.id.D);
        checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        checkbox.setChecked(isChecked);

        ProgressBar progressBar = helper.getView(R.id.D1);
        progressBar.setProgressTintList(ColorStateList.valueOf(ColorUtil.getColor(mContext, R.color.a)));
        // For example, 30000 ms played of 120000 ms gives 25, so the bar shows; it hides from 99
        // on. A duration of 0 divides to infinity or NaN, which the cast turns into a value
        // outside 1 to 98, so the bar hides.
        int progress = (int) (1.0 * 100 * item.getLastPlaybackTime() / item.getDuration());
        if (!mEditMode && progress > 0 && progress < 99) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, VideoEntity item, List payloads) {
        // Only the first payload Bundle is read, and each of its keys refreshes its own part of
        // the row.
        if (payloads.isEmpty()) {
            convert(helper, item);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            Set keySet = bundle.keySet();
            for (Object key : keySet) {
                switch ((String) key) {
                    case "video_thumb":
                        ImageLoader.loadImage(mContext, item.getPath(), (AppCompatImageView) helper.getView(R.id.k0));
                        break;
                    case "video_title":
                        helper.setText(R.id.i4, item.getTitle());
                        break;
                    case "video_size":
                        helper.setText(R.id.V3, String.format(Locale.US, "%.1f MB", item.getSize() / 1024L / 1024F));
                        break;
                    case "video_duration":
                        mCalendar.setTimeInMillis(item.getDuration());
                        mDateFormat.applyPattern(item.getDuration() >= 60 * 60 * 1000L ? "HH:mm:ss" : "mm:ss");   // 1h = 3600s
                        helper.setText(R.id.y3, mDateFormat.format(mCalendar.getTime()));
                        break;
                    // Only recolors the title.
                    case "last_play":
                        if (item.getId() != mCurrentVideoId)
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.s));
                        else
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.a));
                        break;
                    // Also refreshes the title color and the recent marker before updating the
                    // bar.
                    case "video_progress":
                        if (item.getId() != mCurrentVideoId)
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.s));
                        else
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.a));
                        helper.getView(R.id.y0).setVisibility(
                                item.isRecentAdded() && !mEditMode ? View.VISIBLE : View.GONE
                        );

                        ProgressBar progressBar = helper.getView(R.id.D1);

                        // Same thresholds as convert, computed in float.
                        int progress = (int) (item.getLastPlaybackTime() * 1.0F / item.getDuration() * 1.0F * 100.0F);
                        if (!mEditMode && progress > 0 && progress < 99) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                        } else {
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                    // Reapplies every color the row uses without touching its text, thumbnail or
                    // visibility.
                    case "is_night":
                    case "color_primary":
                        if (item.getId() != mCurrentVideoId)
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.s));
                        else
                            helper.setTextColor(R.id.i4, ColorUtil.getColor(mContext, R.color.a));

                        helper.setTextColor(R.id.V3, ColorUtil.getColor(mContext, R.color.r));


                        ((ProgressBar) helper.getView(R.id.D1))
                                .setProgressTintList(ColorStateList.valueOf(ColorUtil.getColor(mContext, R.color.a)));

                        int[][] states = new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        };
                        int mainColor = ColorUtil.getColor(mContext, R.color.a);
                        int[] colors = new int[]{
                                mainColor,
                                mainColor
                        };
                        CompoundButton checkBox = helper.getView(R.id.D);
                        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
                        break;
                    // An unknown key falls back to a full bind, which runs once for each such key.
                    default:
                        convert(helper, item);
                        break;
                }
            }

        }
    }

    public List getSelectedItems() {
        if (mSelectedItems != null) {
            // Returns a copy, so callers can change it without touching the selection; the list is
            // empty if edit mode was never entered.
            return new ArrayList(mSelectedItems);
        }
        return new ArrayList();
    }

    @Override
    public void onChildClick(BaseViewHolder holder, View view, VideoEntity item, int position) {
        super.onChildClick(holder, view, item, position);
        if (mListener != null) {
            // Dispatches by child id; the constructor registers u0 and I0.
            if (view.getId() == R.id.u0) {
                mListener.onMoreClick(view, item, position);
            } else if (view.getId() == R.id.I0) {
                mListener.onSubItemClick(view, item, position);
            }
        }
    }

    @Override
    public void onClick(BaseViewHolder holder, View view, VideoEntity item, int position) {
        super.onClick(holder, view, item, position);
        if (mListener != null) {
            // In edit mode a tap flips the row's selection; onCheckChanged is sent either way.
            toggleSelection(item, position);
            mListener.onCheckChanged(view, item);
        }
    }

    /**
     * Host callbacks shared with BaseVideoAdapter, which calls only onAdItemClick.
     */
    public interface OnVideoActionListener {

        void onMoreClick(View view, VideoEntity item, int position);

        boolean onLongClick(View view, VideoEntity item);

        void onCheckChanged(View view, VideoEntity video);

        void onSubItemClick(View v, VideoEntity video, int position);

        void onAdItemClick(int position);
    }
}
