package com.fenvaro.hdvideoplayer4.ui.video

import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity
import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment
import com.fenvaro.hdvideoplayer4.ui.widget.FixedGridLayoutManager

class ScrollStateListener(
    private val manager: FixedGridLayoutManager,
    private val fragment: VideoFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val firstPos = manager.findFirstVisibleItemPosition()
        // Nothing changes while selection mode is active or while the list shows no item.
        if (firstPos == RecyclerView.NO_POSITION || VideoFragment.isSelectMode(fragment)) return
        val holder = recyclerView.findViewHolderForAdapterPosition(firstPos) ?: return
        // The list counts as scrolled once the first visible row is past position 0 or its top
        // edge sits above the list. Pull to refresh is enabled only at the very top.
        val scrolled = firstPos > 0 || (holder.itemView.top < 0)
        val activity = fragment.activity
        val main = activity as? MainActivity
        if (main != null) {
            main.setRefreshEnabled(!scrolled)
        }
    }
}
