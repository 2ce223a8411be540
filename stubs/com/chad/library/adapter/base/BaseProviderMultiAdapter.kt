// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.github.CymChad, not served by any registry):
// an adapter whose rows are drawn by item providers chosen by view type. A row tap goes to the
// provider's onClick, a long press to onLongClick, a tap on a registered child view to onChildClick.
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseProviderMultiAdapter<T>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, BaseViewHolder>(0, data) {

    private val itemProviders = SparseArray<BaseItemProvider<T>>()

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    /** Registers the provider under its current itemViewType; a later one of the same type replaces it. */
    open fun addItemProvider(provider: BaseItemProvider<T>) {
        provider.setAdapter(this)
        itemProviders.put(provider.itemViewType, provider)
    }

    protected open fun getItemProvider(viewType: Int): BaseItemProvider<T>? = itemProviders.get(viewType)

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val provider = getItemProvider(viewType)
            ?: throw IllegalStateException("ViewType: $viewType no such provider found")
        provider.context = parent.context
        return provider.onCreateViewHolder(parent, viewType).also { provider.onViewHolderCreated(it, viewType) }
    }

    override fun bindViewClickListener(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                itemProviders.get(viewHolder.itemViewType)?.onClick(viewHolder, it, data[position], position)
            }
        }
        viewHolder.itemView.setOnLongClickListener {
            val position = viewHolder.bindingAdapterPosition
            position != RecyclerView.NO_POSITION && itemProviders.get(viewHolder.itemViewType)
                ?.onLongClick(viewHolder, it, data[position], position) == true
        }
        val provider = getItemProvider(viewType) ?: return
        for (id in provider.getChildClickViewIds()) {
            viewHolder.itemView.findViewById<android.view.View>(id)?.setOnClickListener {
                val position = viewHolder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    itemProviders.get(viewHolder.itemViewType)?.onChildClick(viewHolder, it, data[position], position)
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: T, payloads: List<Any>) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item, payloads)
    }
}
