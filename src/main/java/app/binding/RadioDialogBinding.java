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

/**
 * Binds R.layout.W, which has eleven required views under a LinearLayout root. Every view is
 * looked up from rootView rather than from its RadioGroup, so which group a button sits in is not
 * checked here.
 */
public final class RadioDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialRadioButton optionOne;

    @NonNull
    public final MaterialRadioButton optionTwo;

    @NonNull
    public final MaterialRadioButton optionThree;

    @NonNull
    public final MaterialRadioButton optionFour;

    @NonNull
    public final RadioButton optionFive;

    @NonNull
    public final MaterialRadioButton optionSix;

    @NonNull
    public final MaterialRadioButton optionSeven;

    @NonNull
    public final RadioGroup groupOne;

    @NonNull
    public final RadioGroup groupTwo;

    @NonNull
    public final TextView titleOne;

    @NonNull
    public final TextView titleTwo;

    private RadioDialogBinding(@NonNull LinearLayout rootView,
                               @NonNull MaterialRadioButton optionOne,
                               @NonNull MaterialRadioButton optionTwo,
                               @NonNull MaterialRadioButton optionThree,
                               @NonNull MaterialRadioButton optionFour,
                               @NonNull RadioButton optionFive,
                               @NonNull MaterialRadioButton optionSix,
                               @NonNull MaterialRadioButton optionSeven,
                               @NonNull RadioGroup groupOne, @NonNull RadioGroup groupTwo,
                               @NonNull TextView titleOne, @NonNull TextView titleTwo) {
        this.rootView = rootView;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.optionSix = optionSix;
        this.optionSeven = optionSeven;
        this.groupOne = groupOne;
        this.groupTwo = groupTwo;
        this.titleOne = titleOne;
        this.titleTwo = titleTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioDialogBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.W, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioDialogBinding bind(@NonNull View rootView) {
        int id;
        // All eleven lookups run in field order, each setting id first. Only the first missing
        // view is reported, even if several are absent.
        missingId: {
            id = R.id.X1;
            MaterialRadioButton optionOne = ViewBindings.findChildViewById(rootView, id);
            if (optionOne == null) {
                break missingId;
            }

            id = R.id.Y1;
            MaterialRadioButton optionTwo = ViewBindings.findChildViewById(rootView, id);
            if (optionTwo == null) {
                break missingId;
            }

            id = R.id.Z1;
            MaterialRadioButton optionThree = ViewBindings.findChildViewById(rootView, id);
            if (optionThree == null) {
                break missingId;
            }

            id = R.id.a2;
            MaterialRadioButton optionFour = ViewBindings.findChildViewById(rootView, id);
            if (optionFour == null) {
                break missingId;
            }

            id = R.id.b2;
            // optionFive is declared as a plain RadioButton, and the others as
            // MaterialRadioButton. Because MaterialRadioButton extends RadioButton, this field
            // accepts either. Narrowing its type would make a plain RadioButton in the layout
            // throw ClassCastException.
            RadioButton optionFive = ViewBindings.findChildViewById(rootView, id);
            if (optionFive == null) {
                break missingId;
            }

            id = R.id.c2;
            MaterialRadioButton optionSix = ViewBindings.findChildViewById(rootView, id);
            if (optionSix == null) {
                break missingId;
            }

            id = R.id.r2;
            MaterialRadioButton optionSeven = ViewBindings.findChildViewById(rootView, id);
            if (optionSeven == null) {
                break missingId;
            }

            id = R.id.C2;
            // The groups are looked up after all the options, so a layout missing both an option
            // and a group reports the option.
            RadioGroup groupOne = ViewBindings.findChildViewById(rootView, id);
            if (groupOne == null) {
                break missingId;
            }

            id = R.id.H2;
            RadioGroup groupTwo = ViewBindings.findChildViewById(rootView, id);
            if (groupTwo == null) {
                break missingId;
            }

            id = R.id.v3;
            TextView titleOne = ViewBindings.findChildViewById(rootView, id);
            if (titleOne == null) {
                break missingId;
            }

            id = R.id.O3;
            TextView titleTwo = ViewBindings.findChildViewById(rootView, id);
            if (titleTwo == null) {
                break missingId;
            }

            return new RadioDialogBinding((LinearLayout) rootView, optionOne, optionTwo,
                    optionThree, optionFour, optionFive, optionSix, optionSeven, groupOne, groupTwo,
                    titleOne, titleTwo);
        }
        // The message uses the full resource name in package:type/entry form instead of the raw
        // int id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
