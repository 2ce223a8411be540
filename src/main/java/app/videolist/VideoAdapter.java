/*
 * Keeps its own copy of the video list plus the subset that is selected, and rebinds rows whenever
 * the list, the selection, selection mode or list/grid mode changes. The click listeners are
 * attached once per ViewHolder and look up the current ItemListener and position at tap time, so
 * the listener may be set or replaced after rows already exist.
 */
package app.videolist;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import entity.VideoEntity;

/**
 * Rows of the private video list: title, size and duration, a menu button, and a check box while
 * selecting. Taps, long presses and the menu button go to the ItemListener with the row position.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface ItemListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onItemMenuClick(View view, int position);
    }

    private final Activity activity;
    private final List<VideoEntity> items = new ArrayList<>();
    private final List<VideoEntity> selectedItems = new ArrayList<>();
    private ItemListener itemListener;
    private boolean selectionMode;
    private boolean listView = true;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(List<VideoEntity> videos) {
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        // retainAll then drops any selected video that is no longer listed, comparing with equals.
        items.clear();
        items.addAll(videos);
        selectedItems.retainAll(items);
        notifyDataSetChanged();
    }

    public List<VideoEntity> getItems() {
        // This is the adapter's own list, not a copy, so changing it bypasses any notify call.
        return items;
    }

    public VideoEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Entering or leaving selection mode starts from an empty selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        VideoEntity video = items.get(position);
        // remove returns false when the video was not selected, so one call either deselects or
        // selects. Only the first equal entry is removed.
        if (!selectedItems.remove(video)) {
            selectedItems.add(video);
        }
        notifyItemChanged(position);
    }

    public void setAllSelected(boolean selected) {
        selectedItems.clear();
        if (selected) {
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<VideoEntity> getSelectedItems() {
        // A copy, so callers can keep it while the selection changes.
        return new ArrayList<>(selectedItems);
    }

    public void setListView(boolean listView) {
        this.listView = listView;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.hd_private_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoEntity video = items.get(position);
        holder.title.setText(video.getTitle());
        // Bytes become megabytes with one decimal, so 5,242,880 bytes gives "5.0 MB". The duration
        // is in milliseconds and is formatted from whole seconds, so 125,400 ms becomes 125 s,
        // shown as "02:05".
        String size = String.format(Locale.getDefault(), "%.1f MB", video.getSize() / 1024f / 1024f);
        // The grid cell is narrow, so it shows the duration alone.
        String duration = DateUtils.formatElapsedTime(video.getDuration() / 1000);
        holder.detail.setText(listView ? size + "  " + duration : duration);
        // The check box takes no space outside selection mode. The menu button is INVISIBLE in
        // selection mode, so it keeps its place in the layout.
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The checked state is set on every bind because holders are recycled between videos.
        holder.check.setChecked(selectedItems.contains(video));
        holder.more.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;
        final CheckBox check;
        final View more;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hd_video_title);
            detail = itemView.findViewById(R.id.hd_video_detail);
            check = itemView.findViewById(R.id.hd_video_check);
            more = itemView.findViewById(R.id.hd_video_more);
            itemView.setOnClickListener(v -> {
                // NO_POSITION is skipped so that a tap on a row that is being removed or not yet
                // laid out reports no stale index.
                if (itemListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemListener.onItemClick(v, getBindingAdapterPosition());
                }
            });
            // Without a listener or a position, the long press returns false, so it is not
            // consumed.
            itemView.setOnLongClickListener(v -> itemListener != null
                    && getBindingAdapterPosition() != RecyclerView.NO_POSITION
                    && itemListener.onItemLongClick(v, getBindingAdapterPosition()));
            more.setOnClickListener(v -> {
                if (itemListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemListener.onItemMenuClick(v, getBindingAdapterPosition());
                }
            });
        }
    }
}
