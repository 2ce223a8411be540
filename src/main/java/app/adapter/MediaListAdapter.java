/*
 * Shows a list of VideoEntity rows in a RecyclerView. Each row gets a thumbnail loaded from the
 * item's path, its title and a formatted duration, and the row at the selected index is
 * highlighted. Entries live in the adapter's own list, which setItems fills and removeItem
 * shrinks. One Calendar and one SimpleDateFormat are reused for every bind. Clicks go through the
 * inner holder to an OnMediaActionListener, split into delete and row clicks, with delete clicks
 * throttled by an adapter-wide timestamp.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import app.player.PlayerManager;

import app.ui.ImageLoader;
import app.ui.PrefsStore;

import entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import theme.ColorUtil;
import settings.AppSettings;

public class MediaListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Reused for every row: each bind sets it to the item's duration in milliseconds, read as a
     * time since the epoch, so with the zero-offset formatter 90500 ms reads as "01:30".
     */
    private final Calendar calendar;
    private final SimpleDateFormat timeFormat;
    private final List items;
    /**
     * Index of the highlighted row. It starts at the player's current index and changes only
     * through setSelectedPosition.
     */
    private int selectedPosition;
    private final int selectedColor;
    private OnMediaActionListener actionListener;
    /**
     * Shared by every holder, so the 300 ms delete window spans all rows, not just the row clicked
     * last.
     */
    private long lastClickTime = 0L;

    public MediaListAdapter(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // A zero-offset zone makes the epoch-based time read as the plain duration. Under a local
        // zone with a half-hour offset, every mm value would gain 30 minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        selectedPosition = PlayerManager.getInstance().getIndex();

        // The stored flag comes back as an Object and defaults to false when unset. A non-empty
        // theme name in day mode picks the theme color; any other case picks the fixed app color.
        boolean isNight = (Boolean) PrefsStore.getObject(context, "is_night", Boolean.FALSE);
        if (!TextUtils.isEmpty(AppSettings.getInstance().getThemeName()) && !isNight) {
            selectedColor = ColorUtil.getColor(context, R.color.e);
        } else {
            selectedColor = ContextCompat.getColor(context, R.color.b);
        }

        items = new ArrayList();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. The cast assumes setItems
     * was given VideoEntity objects.
     */
    public VideoEntity getItem(int position) {
        return (VideoEntity) items.get(position);
    }

    /**
     * A null entry leaves the recycled row showing whatever it last displayed.
     */
    public void bindItem(MediaViewHolder holder, int position) {
        VideoEntity item = getItem(position);
        if (item != null) {
            ImageLoader.loadImage(context, item.getPath(), holder.playIcon);
            holder.titleView.setText(item.getTitle());
            calendar.setTimeInMillis(item.getDuration());

            // The shared formatter gets a new pattern on every bind so one row's pattern never
            // carries into the next. From one hour on it adds hours: 5400000 ms gives "01:30:00".
            if (item.getDuration() >= 3600000L) {
                timeFormat.applyPattern("HH:mm:ss");
            } else {
                timeFormat.applyPattern("mm:ss");
            }

            holder.durationView.setText(timeFormat.format(calendar.getTime()));
            // Only the row at selectedPosition gets the highlight background; the others get none.
            holder.container.setBackgroundColor(position == selectedPosition ? 872415231 : Color.TRANSPARENT);
            // The title and the duration both take selectedColor on the selected row. Other rows
            // use white titles and a fixed duration color, reset on each bind so a recycled row
            // loses an old highlight.
            holder.titleView.setTextColor(position == selectedPosition ? selectedColor : Color.WHITE);
            holder.durationView.setTextColor(position == selectedPosition ? selectedColor : -6710887);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.v, parent, false);
        return new MediaViewHolder(view);
    }

    public void removeItem(int position) {
        items.remove(position);
        // notifyItemRemoved lets the list animate the removal and shift the rows below it up by
        // one.
        notifyItemRemoved(position);
    }

    public void setActionListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only stores the index. Rows show the new highlight when they are next bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the passed list do not
     * show here. This method sends no change notice.
     */
    public void setItems(List list) {
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MediaViewHolder) holder, position);
    }

    public interface OnMediaActionListener {
        void onItemClick(View view, int position);
        void onDeleteClick(View view, int position);
    }

    /**
     * An inner class, so its click handler reads the adapter's actionListener and lastClickTime
     * directly.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout container;
        AppCompatImageView playIcon;
        AppCompatImageView deleteButton;
        TextView titleView;
        TextView durationView;

        public MediaViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.J);
            playIcon = view.findViewById(R.id.P0);
            deleteButton = view.findViewById(R.id.I0);
            titleView = view.findViewById(R.id.i4);
            durationView = view.findViewById(R.id.y3);
            // The whole row and the delete button both route to this onClick, which tells them
            // apart by view id.
            view.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, every click is dropped.
            if (actionListener != null) {
                if (view.getId() == R.id.I0) {
                    // Ignore repeated delete clicks within 300 ms
                    if (System.currentTimeMillis() - lastClickTime < 300L) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // getLayoutPosition gives the row's position as currently drawn, matching
                    // indexes for getItem and removeItem.
                    actionListener.onDeleteClick(view, getLayoutPosition());
                } else {
                    actionListener.onItemClick(view, getLayoutPosition());
                }
            }
        }
    }
}
