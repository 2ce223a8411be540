/*
 * Inflates hd_activity_folder_detail and looks up its back button and folder name once, so a
 * screen reads them as fields instead of calling findViewById itself. getRoot returns the inflated
 * LinearLayout that the screen shows.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenvaro.hdvideoplayer4.R;

/**
 * Binds the folder detail screen: back button, folder name and the container (R.id.b0) of its list.
 */
public final class ActivityFolderDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final View backButton;

    @NonNull
    public final TextView folderName;

    private ActivityFolderDetailBinding(@NonNull LinearLayout root, @NonNull View backButton,
                                        @NonNull TextView folderName) {
        this.root = root;
        this.backButton = backButton;
        this.folderName = folderName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityFolderDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast requires the layout's root element to be a LinearLayout. With a null parent, no
        // layout params from a container are applied.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.hd_activity_folder_detail, null, false);
        // Found as an ImageView but kept only as a View.
        ImageView backButton = root.findViewById(R.id.hd_back_button);
        TextView folderName = root.findViewById(R.id.hd_folder_name);
        return new ActivityFolderDetailBinding(root, backButton, folderName);
    }
}
