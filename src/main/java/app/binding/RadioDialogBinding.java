/*
 * Binds a dialog layout whose root is a LinearLayout, and can inflate that layout itself. Beneath
 * the root it finds two RadioGroups, seven radio options and two text views. inflate builds the
 * tree and delegates to bind, which looks up the eleven children in a fixed order and stops at the
 * first one missing. The binding only holds references. Which option sits in which group, and
 * which is checked, is left to the layout and the caller.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.hdvideoplayer4.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class RadioDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialRadioButton ascendingOption;

    @NonNull
    public final MaterialRadioButton dateOption;

    @NonNull
    public final MaterialRadioButton descendingOption;

    @NonNull
    public final MaterialRadioButton durationOption;

    @NonNull
    public final RadioButton nameOption;

    @NonNull
    public final MaterialRadioButton videoCountOption;

    @NonNull
    public final MaterialRadioButton sizeOption;

    @NonNull
    public final RadioGroup orderGroup;

    @NonNull
    public final RadioGroup sortFieldGroup;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView okText;

    private RadioDialogBinding(@NonNull LinearLayout rootView,
                               @NonNull MaterialRadioButton ascendingOption,
                               @NonNull MaterialRadioButton dateOption,
                               @NonNull MaterialRadioButton descendingOption,
                               @NonNull MaterialRadioButton durationOption,
                               @NonNull RadioButton nameOption,
                               @NonNull MaterialRadioButton videoCountOption,
                               @NonNull MaterialRadioButton sizeOption,
                               @NonNull RadioGroup orderGroup, @NonNull RadioGroup sortFieldGroup,
                               @NonNull TextView cancelText, @NonNull TextView okText) {
        this.rootView = rootView;
        this.ascendingOption = ascendingOption;
        this.dateOption = dateOption;
        this.descendingOption = descendingOption;
        this.durationOption = durationOption;
        this.nameOption = nameOption;
        this.videoCountOption = videoCountOption;
        this.sizeOption = sizeOption;
        this.orderGroup = orderGroup;
        this.sortFieldGroup = sortFieldGroup;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioDialogBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned View is the dialog root, not parent, which
        // bind needs to search and cast.
        View root = inflater.inflate(R.layout.W, parent, false);
        if (attachToParent) {
            // parent may be null only when attachToParent is false. Otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioDialogBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order decides the error message. When several views are missing, only the
        // earliest in this sequence is reported. For example, with both text views absent, the
        // message names R.id.v3, the id looked up for cancelText.
        missingId: {
            id = R.id.X1;
            // The result type comes from the variable. A view with this id that is a RadioButton
            // but not a MaterialRadioButton throws ClassCastException here instead of the
            // missing-id error.
            MaterialRadioButton ascendingOption = ViewBindings.findChildViewById(rootView, id);
            if (ascendingOption == null) {
                break missingId;
            }

            id = R.id.Y1;
            MaterialRadioButton dateOption = ViewBindings.findChildViewById(rootView, id);
            if (dateOption == null) {
                break missingId;
            }

            id = R.id.Z1;
            MaterialRadioButton descendingOption = ViewBindings.findChildViewById(rootView, id);
            if (descendingOption == null) {
                break missingId;
            }

            id = R.id.a2;
            MaterialRadioButton durationOption = ViewBindings.findChildViewById(rootView, id);
            if (durationOption == null) {
                break missingId;
            }

            id = R.id.b2;
            // nameOption is declared as a plain RadioButton, and the others as
            // MaterialRadioButton. Because MaterialRadioButton extends RadioButton, this field
            // accepts either. Narrowing its type would make a plain RadioButton in the layout
            // throw ClassCastException.
            RadioButton nameOption = ViewBindings.findChildViewById(rootView, id);
            if (nameOption == null) {
                break missingId;
            }

            id = R.id.c2;
            MaterialRadioButton videoCountOption = ViewBindings.findChildViewById(rootView, id);
            if (videoCountOption == null) {
                break missingId;
            }

            id = R.id.r2;
            MaterialRadioButton sizeOption = ViewBindings.findChildViewById(rootView, id);
            if (sizeOption == null) {
                break missingId;
            }

            id = R.id.C2;
            // findChildViewById calls findViewById on each direct child of the root, which
            // searches that child's whole subtree. This is why the options found above can sit
            // inside these groups, while the root itself is never matched.
            RadioGroup orderGroup = ViewBindings.findChildViewById(rootView, id);
            if (orderGroup == null) {
                break missingId;
            }

            id = R.id.H2;
            RadioGroup sortFieldGroup = ViewBindings.findChildViewById(rootView, id);
            if (sortFieldGroup == null) {
                break missingId;
            }

            id = R.id.v3;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.O3;
            TextView okText = ViewBindings.findChildViewById(rootView, id);
            if (okText == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all eleven lookups succeed. A root of another
            // class then throws ClassCastException, not the missing-id error.
            return new RadioDialogBinding((LinearLayout) rootView, ascendingOption, dateOption,
                    descendingOption, durationOption, nameOption, videoCountOption, sizeOption,
                    orderGroup, sortFieldGroup, cancelText, okText);
        }
        // getResourceName returns the package:type/entry form of the failing id, so the message
        // identifies the view by name rather than by its numeric value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
