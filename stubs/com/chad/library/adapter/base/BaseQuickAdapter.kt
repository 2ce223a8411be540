// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.github.CymChad, not served by any registry):
// a RecyclerView adapter over a mutable list, with list setters and a DiffUtil-based update.
// No header, footer, empty view, animation or load-more support.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.diff.BrvahAsyncDiffer
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: ArrayList()
        internal set

    private var differ: BrvahAsyncDiffer<T>? = null

    protected abstract fun convert(holder: VH, item: T)

    protected open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    override fun getItemCount(): Int = data.size

    /**
     * Each position goes straight to getDefItemViewType in this stub, unlike the library, which
     * first gives header, footer, empty-view and load-more rows their own view types.
     */
    override fun getItemViewType(position: Int): Int = getDefItemViewType(position)

    protected open fun getDefItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = onCreateDefViewHolder(parent, viewType)
        bindViewClickListener(holder, viewType)
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as VH

    /**
     * An empty hook in this stub, unlike the library, whose version attaches the adapter's item
     * click, long-press and child-click listeners to each new holder.
     */
    protected open fun bindViewClickListener(viewHolder: VH, viewType: Int) {}

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, getItem(position))
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            convert(holder, getItem(position), payloads)
        }
    }

    open fun getItem(position: Int): T = data[position]

    /** Always false: the stand-in has no empty view. */
    fun hasEmptyView(): Boolean = false

    /** Uses the given list itself as the adapter's data. */
    open fun setNewInstance(list: MutableList<T>?) {
        data = list ?: ArrayList()
        notifyDataSetChanged()
    }

    /** Copies the given items into the adapter's data. */
    open fun setList(list: Collection<T>?) {
        if (list !== data) {
            data.clear()
            if (list != null) data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setDiffCallback(diffCallback: DiffUtil.ItemCallback<T>) {
        differ = BrvahAsyncDiffer(this, diffCallback)
    }

    fun getDiffer(): BrvahAsyncDiffer<T> =
        differ ?: throw IllegalStateException("Please use setDiffCallback() first")

    @JvmOverloads
    open fun setDiffNewData(list: MutableList<T>?, commitCallback: Runnable? = null) {
        if (hasEmptyView()) {
            setNewInstance(list)
            commitCallback?.run()
        } else {
            getDiffer().submitList(list, commitCallback)
        }
    }
}
