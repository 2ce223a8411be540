/*
 * Gives each RecyclerView child a row and column for grid layout animations when a
 * GridLayoutManager and an adapter are set, so a GridLayoutAnimationController can stagger the
 * children by row and column. Any other layout falls back to the default per-index parameters.
 * Positions are counted from the end of the list, which puts the last item in the bottom-right
 * cell.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AnimationRecyclerView extends RecyclerView {
    public AnimationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();

        if (adapter != null && lm instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters gridParams =
                    (GridLayoutAnimationController.AnimationParameters)
                            params.layoutAnimationParameters;

            // Parameters already attached to the child are reused, and new ones are created only
            // the first time.
            if (gridParams == null) {
                gridParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = gridParams;
            }

            gridParams.count = count;
            gridParams.index = index;
            gridParams.columnsCount = ((GridLayoutManager) lm).getSpanCount();
            // A partial last row is counted too: 7 items in 3 columns give 3 rows.
            gridParams.rowsCount = (count + gridParams.columnsCount - 1) / gridParams.columnsCount;

            // Counting from the end puts a partial row at the top: with 7 items in 3 columns,
            // index 0 gives inverted 6, column 2, row 0; index 4 gives inverted 2, column 0, row
            // 2; index 6 gives column 2, row 2.
            int invertedIndex = count - 1 - index;
            gridParams.column =
                    gridParams.columnsCount - 1 - (invertedIndex % gridParams.columnsCount);
            gridParams.row = gridParams.rowsCount - 1 - invertedIndex / gridParams.columnsCount;
        } else {
            // Without a grid layout or an adapter, the base class attaches the plain index and
            // count parameters.
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
