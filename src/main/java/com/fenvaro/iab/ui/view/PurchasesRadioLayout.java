/*
 * A clickable row that keeps its own checked flag and exposes it as the state_checked drawable
 * state, so state-list drawables on it can show the checked look. A click always checks the row
 * and never unchecks it. Checking it while its direct parent is a PurchasesRadioLayoutGroup makes
 * that group uncheck the other rows and tell its listener.
 */
package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * One plan row of the purchase screen. A tap checks it; its PurchasesRadioLayoutGroup then unchecks
 * the others.
 */
public class PurchasesRadioLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public PurchasesRadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early on an unchanged value means a tap on the row that is already checked
        // does not notify the group or its listener a second time.
        if (this.checked == checked) return;
        this.checked = checked;
        refreshDrawableState();
        if (checked && getParent() instanceof PurchasesRadioLayoutGroup) {
            ((PurchasesRadioLayoutGroup) getParent()).onChildChecked(this);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // toggle only ever checks, so tapping a checked row leaves it checked, as with a radio
        // button.
        setChecked(true);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
