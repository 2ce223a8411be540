/*
 * Backs the theme color list with seven fixed entries, each a name mapped to a color resource.
 * Lookups go from position to name to resource, and any position outside the table falls back to
 * "origin" and R.color.e. The selected name starts from the PrefsStore key "tm". A row click
 * changes it, redraws the list, logs and saves it, then hands the position to the host's listener.
 */
package com.fenvaro.hdvideoplayer4.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import analytics.EventLogger;
import app.ui.PrefsStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemeColorAdapter extends RecyclerView.Adapter {

    private Map<String, Integer> mColorMap;
    private List<String> mColorNames;
    private Context mContext;
    private String mSelectedName;
    private OnColorSelectedListener mListener;

    public ThemeColorAdapter(Context context) {
        mContext = context;
        // Insertion order fixes the positions: 0 origin, 1 blue, 2 green, 3 orange, 4 pink, 5
        // purple, 6 red. mColorNames copies them once, so getItemCount is always 7.
        mColorMap = new LinkedHashMap<>(7);
        mColorMap.put("origin", R.color.e);
        mColorMap.put("blue", R.color.b);
        mColorMap.put("green", R.color.h);
        mColorMap.put("orange", R.color.l);
        mColorMap.put("pink", R.color.m);
        mColorMap.put("purple", R.color.n);
        mColorMap.put("red", R.color.o);
        mColorNames = new ArrayList<>(mColorMap.keySet());
        // Defaults to "origin"; a saved name that is not among the keys leaves every check mark
        // hidden.
        mSelectedName = (String) PrefsStore.getObject(context, "tm", "origin");
    }

    public String getColorName(int position) {
        // Position 9, past the last index 6, returns "origin" rather than throwing.
        if (mColorNames == null || mColorNames.isEmpty() || position >= mColorNames.size())
            return "origin";

        return mColorNames.get(position);
    }

    public int getColorRes(int position) {
        String colorName = getColorName(position);
        Integer res = mColorMap.get(colorName);

        return res == null ? R.color.e : res;
    }

    public void bindColorViewHolder(ColorViewHolder colorHolder, int position) {
        String colorName = getColorName(position);
        int colorRes = getColorRes(position);

        // The map holds a resource id, so it is resolved to a color value before tinting.
        colorHolder.colorView.setSupportBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(mContext, colorRes))
        );
        // Only the row whose name equals the selected name shows its check mark.
        colorHolder.checkView.setVisibility(
                TextUtils.equals(colorName, mSelectedName) ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).
                inflate(R.layout.B, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;

        bindColorViewHolder(colorHolder, position);
    }

    void setListener(OnColorSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mColorNames.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView colorView;
        AppCompatImageView checkView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.O0);
            checkView = itemView.findViewById(R.id.M0);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a listener a tap changes nothing: no new selection, no log and no saved
            // preference.
            if (mListener != null) {
                mSelectedName = getColorName(getLayoutPosition());
                // Rebinds every row, so the old check mark hides and the new one shows.
                notifyDataSetChanged();

                EventLogger.logEvent(mContext, "theme", new Pair<>("theme_name", mSelectedName));

                // Saved before the listener runs. Tapping position 2 stores "green" under "tm" and
                // false under "is_night".
                PrefsStore.putObject(mContext, "tm", mSelectedName);
                PrefsStore.putObject(mContext, "is_night", false);

                mListener.onColorSelected(view, getLayoutPosition());
            }
        }
    }

    public interface OnColorSelectedListener {

        void onColorSelected(View view, int position);

    }
}
