// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.github.CymChad, not served by any registry):
// the differ behind setDiffNewData. It diffs on the calling thread, then swaps the list in.
package com.chad.library.adapter.base.diff

import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * submitList diffs and commits before it returns, while the library diffs on a background executor
 * and commits later on the main thread.
 */
class BrvahAsyncDiffer<T>(
    private val adapter: BaseQuickAdapter<T, *>,
    private val diffCallback: DiffUtil.ItemCallback<T>
) {
    @JvmOverloads
    fun submitList(newList: MutableList<T>?, commitCallback: Runnable? = null) {
        val oldList = adapter.data
        val list = newList ?: ArrayList()
        if (list === oldList) {
            commitCallback?.run()
            return
        }
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                diffCallback.areItemsTheSame(oldList[oldPos]!!, list[newPos]!!)
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                diffCallback.areContentsTheSame(oldList[oldPos]!!, list[newPos]!!)
            override fun getChangePayload(oldPos: Int, newPos: Int) =
                diffCallback.getChangePayload(oldList[oldPos]!!, list[newPos]!!)
        })
        adapter.data = list
        result.dispatchUpdatesTo(adapter)
        commitCallback?.run()
    }
}
