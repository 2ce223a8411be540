/*
 * Inflates h9_activity_folder_manager and resolves its toolbar, folder list, R.id.p and R.id.b3
 * once into final fields. The view found by h9_toolbar_layout is handed to ToolbarBinding.bind, so
 * the toolbar's own children are reached through toolbarLayout rather than through this class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenvaro.hdvideoplayer4.R;

/**
 * Binds the folder manager screen: its toolbar, the folder list, the add button (R.id.p) and the
 * save button (R.id.b3).
 */
public final class ActivityFolderManagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ToolbarBinding toolbarLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View addButton;

    @NonNull
    public final View saveButton;

    private ActivityFolderManagerBinding(@NonNull LinearLayout root, @NonNull ToolbarBinding toolbarLayout,
                                         @NonNull RecyclerView recyclerView, @NonNull View addButton,
                                         @NonNull View saveButton) {
        this.root = root;
        this.toolbarLayout = toolbarLayout;
        this.recyclerView = recyclerView;
        this.addButton = addButton;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityFolderManagerBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast requires the layout's root to be a LinearLayout, and inflating with no parent
        // applies no container layout params.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.h9_activity_folder_manager, null, false);
        // findViewById returns null for an id that is absent from this layout, which would leave a
        // @NonNull field null or pass null to ToolbarBinding.bind.
        return new ActivityFolderManagerBinding(root,
                ToolbarBinding.bind(root.findViewById(R.id.h9_toolbar_layout)),
                root.findViewById(R.id.h9_folder_list), root.findViewById(R.id.p), root.findViewById(R.id.b3));
    }
}
