/*
 * Shows a fixed set of tabs, one per title in a string array. Each tab's custom view swaps between
 * a selected and an unselected icon and text color. The constructor loads the titles and adds
 * blank tabs. createTabView builds the icon-and-text view each tab needs, and selectTab selects a
 * tab and then recolors all of them. applySkin reposts that recoloring for the last index stored.
 * The isScroll flag, when true, disables every tab view and blocks touches.
 */
package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.hdvideoplayer4.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import skin.support.design.widget.SkinMaterialTabLayout;
import theme.ColorUtil;

public class NoScrollTabLayout extends SkinMaterialTabLayout {
    /**
     * When true, the tabs are locked: setScroll disables them and onTouchEvent refuses touches.
     */
    boolean isScroll = false;
    private String[] tabTitles;
    /**
     * This array and selectedIcons are indexed by tab position and hold three entries each, so the
     * icon lookups fail for any tab past index 2.
     */
    private final int[] unselectedIcons = {R.drawable.g, R.drawable.c, R.drawable.e};
    private final int[] selectedIcons = {R.drawable.f, R.drawable.b, R.drawable.d};
    /**
     * Only selectTab updates this field, so a tab picked by touch alone does not change what
     * refreshSelectedTab restores.
     */
    private int selectedTab = 0;

    public NoScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        // The titles must be loaded before setItem, because its loop runs over their length.
        this.tabTitles = context.getResources().getStringArray(R.array.d);
        this.setItem(context);
    }

    private void refreshSelectedTab() {
        this.updateTabIcons(this.getContext(), this.selectedTab);
    }

    private void updateTabIcons(Context context, int selectedPosition) {
        int count = this.getTabCount();

        for (int i = 0; i < count; i++) {
            // Each tab must exist and have a custom view that contains d0 and r3, as
            // createTabView builds. Otherwise the lookups fail.
            TabLayout.Tab tab = this.getTabAt(i);
            Objects.requireNonNull(tab);
            View tabView = tab.getCustomView();
            ImageView icon = tabView.findViewById(R.id.d0);
            TextView text = tabView.findViewById(R.id.r3);

            // Example: with selectedPosition 1, tab 1 gets selectedIcons[1] and color j, while
            // tabs 0 and 2 get their unselected icons and color i.
            if (i == selectedPosition) {
                icon.setImageDrawable(ColorUtil.getDrawable(context, this.selectedIcons[i]));
                text.setTextColor(ColorUtil.getColor(context, R.color.j));
            } else {
                icon.setImageDrawable(ColorUtil.getDrawable(context, this.unselectedIcons[i]));
                text.setTextColor(ColorUtil.getColor(context, R.color.i));
            }
        }

    }

     public View createTabView(Context context, int position) {
        // The view is inflated with no parent, so the caller must attach it to a tab before
        // updateTabIcons can find it.
        View view = LayoutInflater.from(context).inflate(R.layout.A, null);
        TextView textView = view.findViewById(R.id.r3);
        ImageView imageView = view.findViewById(R.id.d0);
        // The title is read from the resource again rather than from tabTitles; both use the same
        // array.
        String title = context.getResources().getStringArray(R.array.d)[position];
        textView.setText(title);
        imageView.setImageDrawable(ColorUtil.getDrawable(context, this.unselectedIcons[position]));
        textView.setTextColor(ColorUtil.getColor(context, R.color.i));
        return view;
    }

    /**
     * position must be a valid tab index, or getTabAt(position).select() fails before the icons update.
     */
    public void selectTab(Context context, int position) {
        this.selectedTab = position;
        this.getTabAt(position).select();
        this.updateTabIcons(context, position);
    }

    @Override
    public void applySkin() {
        super.applySkin();
        // Posted so that selectedTab's icons are applied after the current call returns, not
        // during super.applySkin().
        this.post(() -> this.refreshSelectedTab());
    }



    public boolean getIsScroll() {
        return this.isScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While isScroll is true, touches are refused without reaching the superclass.
        return !this.isScroll && super.onTouchEvent(ev);
    }

    public void setItem(Context context) {
        // Adds one tab from newTab() per title. The titles are not applied to the tabs here.
        for (int i = 0; i < this.tabTitles.length; i++) {
            this.addTab(this.newTab());
        }
    }

    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
        // The cast assumes the TabLayout's first child is its tab strip, a LinearLayout that holds
        // one view per tab.
        ViewGroup tabStripLayout = (LinearLayout) this.getChildAt(0);

        for (int i = 0; i < tabStripLayout.getChildCount(); i++) {
            View tabView = tabStripLayout.getChildAt(i);
            if (tabView != null) {
                // Disabled tab views stop taking clicks, which together with onTouchEvent keeps
                // the selection fixed.
                tabView.setEnabled(!isScroll);
            }
        }

    }
}
