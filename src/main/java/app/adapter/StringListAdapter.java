/*
 * Shows a list of strings in a RecyclerView, one text view per row. The row whose text equals the
 * chosen string gets the given background color, and every other row gets a fixed one. The list
 * and the selection are set once in the constructor. Row clicks reach an OnItemClickListener
 * together with the row's position.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {
    private List items;
    private String selectedItem;
    private int selectedColor;
    private OnItemClickListener listener;

    /**
     * Keeps a reference to the passed list rather than a copy, so edits to it appear on the next
     * bind. selectedItem and selectedColor cannot be changed later.
     */
    public StringListAdapter(List items, String selectedItem, int selectedColor) {
        this.items = items;
        this.selectedItem = selectedItem;
        this.selectedColor = selectedColor;
    }

    public String getItem(int position) {
        // Throws ClassCastException if the list holds an entry that is not a String.
        return (String) items.get(position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only StringViewHolder rows are filled, and that is the only holder type
        // onCreateViewHolder creates.
        if (holder instanceof StringViewHolder) {
            String item = getItem(position);
            // Null or empty entries show blank and unselected.
            if (!TextUtils.isEmpty(item)) {
                StringViewHolder viewHolder = (StringViewHolder) holder;
                viewHolder.titleView.setText(item);
                // The match is exact and case-sensitive through equals, so a null selectedItem
                // matches no row.
                if (item.equals(selectedItem)) {
                    viewHolder.titleView.setBackgroundColor(selectedColor);
                } else {
                    // Setting the background on each bind stops a recycled row from keeping the
                    // selected color.
                    viewHolder.titleView.setBackgroundColor(40959);
                }
            } else {
                ((StringViewHolder) holder).titleView.setText(item);
                ((StringViewHolder) holder).titleView.setBackgroundColor(40959);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.w, parent, false);
        return new StringViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        StringViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.S3);
            // The whole row is the click target. With no listener set, the click is dropped.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
