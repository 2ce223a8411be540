/*
 * Shows granted folder tree URI strings through a ListAdapter, which diffs each submitted list
 * against the old one. Each row shows the tree's document id and a remove button. A tap on remove
 * does not change the list; it only reports the URI and its position to a listener, leaving the
 * change to the caller.
 */
package com.fenvaro.hdvideoplayer4.ui.folder;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

/**
 * The folder manager's rows: one per granted tree URI, showing the folder it grants, with a remove
 * button that reports the URI and its position.
 */
public class FolderManagerAdapter extends ListAdapter<String, FolderManagerAdapter.Holder> {

    public interface OnItemRemoveListener {
        void onRemove(String uriString, int position);
    }

    private final LayoutInflater inflater;
    private OnItemRemoveListener listener;

    public FolderManagerAdapter(Context context) {
        // A URI string is both its own identity and its content, so equal strings count as the
        // same, unchanged item.
        super(new DiffUtil.ItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }
        });
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.h9_folder_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String uriString = getItem(position);
        // The text is the tree's document id parsed from the URI, not a display name.
        holder.path.setText(DocumentsContract.getTreeDocumentId(Uri.parse(uriString)));
        holder.remove.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time, so it is still
            // correct after rows above are removed. NO_POSITION means the row is leaving the list,
            // and the click is ignored.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                // The item is looked up again, so the listener gets the URI now at that position.
                listener.onRemove(getItem(at), at);
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView path;
        final View remove;

        Holder(View itemView) {
            super(itemView);
            path = itemView.findViewById(R.id.h9_folder_path);
            remove = itemView.findViewById(R.id.h9_folder_remove);
        }
    }
}
