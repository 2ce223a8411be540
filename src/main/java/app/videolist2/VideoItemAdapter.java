/*
 * Binds one video row and turns row gestures into calls on a VideoItemListener. A full bind sets
 * the title colour by whether the id matches playingId, along with the size in megabytes, duration
 * text, thumbnail, a tinted watch-progress bar, a marked indicator and a selection checkbox.
 * Partial binds read a Bundle payload and redraw only the views its keys name, falling back to a
 * full bind for unknown keys or when there is no payload. Child clicks and long presses flip a
 * per-position checked flag through toggleSelection, which acts only in selection mode, and the
 * next bind reads that flag back for the checkbox.
 */
package app.videolist2;

import model.VideoEntity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.hdvideoplayer4.R;

import app.ui.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import t1.a_2;
import theme.ColorUtil;

public class VideoItemAdapter extends a_2 {

    private final Context context;
    /**
     * Checked flags are keyed by adapter position, not by video id; toggleSelection writes them
     * and bindVideo reads them through getAbsoluteAdapterPosition.
     */
    private final SparseBooleanArray checkedStates;
    /**
     * The calendar and formatter are reused by every bind, so each use sets the time and the
     * pattern first.
     */
    private final Calendar calendar;
    private final SimpleDateFormat durationFormat;
    private boolean selectionMode;
    private boolean gridMode;
    /**
     * A row whose id equals this gets the accent title colour in full binds and in the colour,
     * progress and last_play payload branches.
     */
    private long playingId;
    private VideoItemListener listener;
    /**
     * Holds the selected videos, added to or removed from as the checked flags flip.
     */
    private Set selectedItems;

    public VideoItemAdapter(Context context, boolean isNight) {
        this.context = context;
        this.checkedStates = new SparseBooleanArray();
        this.durationFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // Formatting in GMT turns a millisecond count into elapsed time with no local offset:
        // 90,000 ms prints 01:30 whatever the device zone.
        this.durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        this.calendar = Calendar.getInstance();
        // register the child view whose clicks are reported
        a(R.id.u0);
    }

    /**
     * Flips the flag for this position and mirrors it in selectedItems: a first tap adds the item
     * and a second removes it. Outside selection mode it returns before touching any state.
     */
    private void toggleSelection(VideoEntity item, int position) {
        if (!selectionMode) {
            return;
        }
        boolean previous = checkedStates.get(position, false);
        checkedStates.put(position, !previous);

        if (!previous) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        if (d() != null) {
            d().o(position);
        }
    }

    public void clearSelections() {

    }

    public void setListener(VideoItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored here; i() reads it when the view type is asked for.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * Full bind, with no payload.
     */
    @Override
    public void b(BaseViewHolder holder, Object item) {
        bindVideo(holder, (VideoEntity) item);
    }

    /**
     * Partial bind, given the payload list of a change.
     */
    @Override
    public void c(BaseViewHolder holder, Object item, List payloads) {
        bindPayloads(holder, (VideoEntity) item, payloads);
    }

    /**
     * Reports 0 in grid mode and 1 otherwise, so the last setGridMode call before this is read
     * decides it.
     */
    @Override
    public int i() {
        return gridMode ? 0 : 1;
    }

    @Override
    public int j() {
        return R.layout.z;
    }

    /**
     * Click, child click and long click each cast the item and go through the notify methods
     * below, which add the listener call.
     */
    @Override
    public void l(BaseViewHolder holder, View view, Object data, int position) {
        VideoEntity videoEntity = (VideoEntity) data;
        notifyItemClick(holder, view, videoEntity, position);
    }

    @Override
    public void n(BaseViewHolder holder, View view, Object data, int position) {
        VideoEntity videoEntity = (VideoEntity) data;
        notifyItemChildClick(holder, view, videoEntity, position);
    }

    @Override
    public boolean p(BaseViewHolder holder, View view, Object data, int position) {
        VideoEntity videoEntity = (VideoEntity) data;
        return notifyItemLongClick(holder, view, videoEntity, position);
    }

    public void bindVideo(BaseViewHolder holder, VideoEntity video) {


        // Accent colour a marks the playing video, and colour s marks the rest.
        if (video.getId() == playingId) {
            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.a));
        }else {
            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.s));
        }

        holder.setTextColor(R.id.V3, ColorUtil.getColor(context, R.color.r));

        holder.setText(R.id.i4, video.getTitle());

        // Bytes are divided by 1024 as a long, dropping partial kilobytes, then by 1024.0F:
        // 1,572,864 bytes gives 1536, then 1.5, printed as 1.5 MB.
        String sizeText = String.format(Locale.US, "%.1f MB", video.getSize() / 1024L / 1024.0F);
        holder.setText(R.id.V3, sizeText);

        // The calendar and formatter are shared by every row, so the pattern is reapplied on each
        // bind. From 3,600,000 ms on it switches to HH:mm:ss, so 5,400,000 ms prints "01:30:00".
        calendar.setTimeInMillis(video.getDuration());
        durationFormat.applyPattern(video.getDuration() >= 3600000 ? "HH:mm:ss" : "mm:ss");

        holder.setText(R.id.y3, durationFormat.format(calendar.getTime()));
        AppCompatImageView ivThumb = (AppCompatImageView) holder.getView(R.id.k0);
        ImageLoader.loadImage(context, video.getThumb(), ivThumb);

        ProgressBar pbProgress = (ProgressBar) holder.getView(R.id.D1);
        // Only layer 2 of the layered drawable is tinted with SRC_IN in the accent colour and used
        // as the progress drawable.
        LayerDrawable ld = (LayerDrawable) ContextCompat.getDrawable(context,R.drawable.i);
        Drawable drawableProgress = ld.getDrawable(2);
        drawableProgress.setColorFilter(ColorUtil.getColor(context, R.color.a), PorterDuff.Mode.SRC_IN);
        pbProgress.setProgressDrawable(drawableProgress);
        // Percent watched, truncated: 30,000 of 120,000 ms gives 25. A zero duration yields NaN,
        // cast to 0, or infinity, cast to Integer.MAX_VALUE, and either value hides the bar below.
        int progress = (int)((1.0f * video.getProgress() / video.getDuration()) * 1.0f * 100);
        // The bar shows only for partly watched videos, from 1 to 98 percent, and never while
        // selecting; it is reset to 0 before hiding.
        if (!selectionMode && progress > 0 && progress < 99) {

            pbProgress.setVisibility(View.VISIBLE);
            pbProgress.setProgress(progress);
        }else {
            pbProgress.setProgress(0);
            pbProgress.setVisibility(View.GONE);
        }

        // Both the checked and unchecked states map to the accent colour, so the box keeps one
        // tint either way.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int color = ColorUtil.getColor(context, R.color.a);
        ColorStateList colorStateList = new ColorStateList(
                states,
                new int[] {color, color}
        );

        CheckBox checkBox = (CheckBox) holder.getView(R.id.D);
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

        // The marked indicator is hidden during selection, even for marked videos.
        holder.getView(R.id.y0).setVisibility(video.isMarked() && !selectionMode ? View.VISIBLE : View.GONE);

        // Read by position, matching how toggleSelection stored it, so a recycled holder shows the
        // flag for its current slot.
        boolean checked = checkedStates.get(holder.getAbsoluteAdapterPosition(), false);
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);

    }

    public void bindPayloads(BaseViewHolder holder, VideoEntity video, List payloads) {
        // No payload means a plain full bind.
        if (payloads.isEmpty()) {
            bindVideo(holder, video);
        } else {
            // Only the first payload is read, and it must be a Bundle such as those built by
            // MixedVideoAdapter.payloadFor or setPrimaryColor.
            Bundle bundle = (Bundle) payloads.get(0);
            // Each key is handled in turn, so one Bundle can update title, size and progress in a
            // single pass.
            for (String key : bundle.keySet()) {
                switch (key) {
                    // A night-mode or accent change reapplies colours only: title by playing
                    // state, size text, progress layer and checkbox tint.
                    case "is_night":
                    case "color_primary": {

                        if (video.getId() == playingId) {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.a));

                        }else {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.s));
                        }

                        holder.setTextColor(R.id.V3, ColorUtil.getColor(context, R.color.r));

                        Drawable drawableProgress = ContextCompat.getDrawable(context,R.drawable.i);
                        LayerDrawable ldProgress = (LayerDrawable) drawableProgress;
                        ldProgress.getDrawable(2).setColorFilter(ColorUtil.getColor(context, R.color.a), PorterDuff.Mode.SRC_IN);
                        ProgressBar pbProgress = (ProgressBar) holder.getView(R.id.D1);
                        pbProgress.setProgressDrawable(drawableProgress);

                        int[][] states = new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        };
                        int color = ColorUtil.getColor(context, R.color.a);
                        ColorStateList colorStateList = new ColorStateList(
                                states,
                                new int[] {color, color}
                        );

                        CheckBox checkBox = (CheckBox) holder.getView(R.id.D);

                        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

                    } break;
                    // This key also arrives for display-name changes, but the title text is what
                    // gets written.
                    case "video_title": {

                        holder.setText(R.id.i4, video.getTitle());

                    } break;

                    case "video_size": {

                        String sizeText = String.format(Locale.US, "%.1f MB", video.getSize() / 1024L / 1024.0F);
                        holder.setText(R.id.V3, sizeText);

                    } break;

                    case "video_duration": {
                        // The same shared-formatter steps as the full bind apply, so the pattern
                        // is reapplied before formatting.
                        calendar.setTimeInMillis(video.getDuration());
                        durationFormat.applyPattern(video.getDuration() >= 3600000 ? "HH:mm:ss" : "mm:ss");

                        holder.setText(R.id.y3, durationFormat.format(calendar.getTime()));
                    } break;

                    case "video_thumb": {
                        AppCompatImageView ivThumb = (AppCompatImageView) holder.getView(R.id.k0);
                        ImageLoader.loadImage(context, video.getThumb(), ivThumb);
                    } break;

                    // A progress change also refreshes the title colour and the marked indicator,
                    // and recomputes the same truncated percentage.
                    case "video_progress": {

                        if (video.getId() == playingId) {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.a));
                        }else {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.s));
                        }


                        holder.getView(R.id.y0).setVisibility(video.isMarked() && !selectionMode ? View.VISIBLE : View.GONE);
                        ProgressBar pbProgress = (ProgressBar) holder.getView(R.id.D1);
                        int progress = (int)((1.0f * video.getProgress() / video.getDuration()) * 1.0f * 100);
                        if (progress > 0 && progress < 99) {

                            pbProgress.setVisibility(View.VISIBLE);
                            pbProgress.setProgress(progress);
                        }else {
                            pbProgress.setProgress(0);
                            pbProgress.setVisibility(View.GONE);
                        }
                    } break;

                    // Only the title colour depends on which video is playing, so that is all this
                    // key updates.
                    case "last_play": {

                        if (video.getId() == playingId) {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.a));
                        }else {
                            holder.setTextColor(R.id.i4, ColorUtil.getColor(context, R.color.s));
                        }

                    } break;

                    // Any key not listed above triggers a full bind of the row.
                    default: {

                        bindVideo(holder, video);

                    }
                }

            }
        }
    }

    public void notifyItemClick(BaseViewHolder holder, View view, VideoEntity item, int adapterPosition) {
        // The base handler runs first, then the listener if one is set.
        super.l(holder, view, item, adapterPosition);
        if (listener != null) {
            listener.onItemClick(view, item, adapterPosition);
        }
    }

    public void notifyItemChildClick(BaseViewHolder holder, View view, VideoEntity item, int adapterPosition) {
        super.n(holder, view, item, adapterPosition);
        // Selection flips only when a listener is attached, and toggleSelection itself does
        // nothing outside selection mode.
        if (listener != null) {
            toggleSelection(item, adapterPosition);
            listener.onItemChildClick(view, item);
        }
    }

    public boolean notifyItemLongClick(BaseViewHolder holder, View view, VideoEntity item, int adapterPosition) {

        // With a listener, the long press toggles selection, gives haptic feedback and returns the
        // listener's answer; without one, the base class decides the result.
        if (listener != null) {
            toggleSelection(item, adapterPosition);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return listener.onItemLongClick(view, item);
        }

        return super.p(holder, view, item, adapterPosition);
    }

    /**
     * Callbacks for row gestures; the return value of onItemLongClick becomes the long-press
     * result.
     */
    public interface VideoItemListener {

        void onItemClick(View view, VideoEntity item, int adapterPosition);

        void onItemChildClick(View view, VideoEntity item);

        boolean onItemLongClick(View view, VideoEntity item);

    }
}
