/*
 * A LinearLayout that keeps single selection among its direct PurchasesRadioLayout children. When
 * one of them checks itself, the group unchecks every other such child and then passes the checked
 * row's view id to the listener.
 */
package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the plan rows; at most one is checked, and the listener hears which one.
 */
public class PurchasesRadioLayoutGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PurchasesRadioLayoutGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;

    public PurchasesRadioLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A row calls this only after it has set itself checked; children of other types are skipped.
     */
    void onChildChecked(PurchasesRadioLayout checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != checked && child instanceof PurchasesRadioLayout) {
                ((PurchasesRadioLayout) child).setChecked(false);
            }
        }
        // The value passed is the row's view id, so rows without ids in the layout all report
        // View.NO_ID; with no listener set, the change is silent.
        if (listener != null) listener.onCheckedChanged(this, checked.getId());
    }
}
