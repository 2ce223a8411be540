/*
 * Multi-type RecyclerView adapter for the folder screen: AdItem rows go to FolderExtraAdapter and
 * all other VideoEntity rows go to FolderAdapter, in list or grid form. The starting layout comes
 * from the "is_list" preference, which defaults to true, and later changes go through setListMode,
 * which updates both providers and then rebinds. Selection and edit mode are delegated to
 * folderAdapter, and each such call is followed by a notify so the rows redraw. Data updates are
 * diffed by FolderDiffCallback, whose Bundle payloads let FolderAdapter refresh only the views
 * that changed.
 */
package com.fenvaro.hdvideoplayer4.ui.folder

import ads.AdItem
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import entity.VideoEntity
import app.ui.PrefsStore

class FolderListController(context: Context) :
    BaseProviderMultiAdapter<VideoEntity>() {

    private var listMode = PrefsStore.getObject(context, "is_list", true) as Boolean
    private val folderAdapter = FolderAdapter(context, listMode)
    private val extraAdapter = FolderExtraAdapter(listMode)

    init {
        // Register each provider under the view types of both layouts
        folderAdapter.setListMode(!listMode)
        extraAdapter.setListMode(!listMode)
        addItemProvider(folderAdapter)
        addItemProvider(extraAdapter)
        // Restoring the real mode before the second registration leaves both providers reporting
        // the current layout afterwards.
        folderAdapter.setListMode(listMode)
        extraAdapter.setListMode(listMode)
        addItemProvider(folderAdapter)
        addItemProvider(extraAdapter)
        setDiffCallback(FolderDiffCallback())
    }

    /**
     * With listMode true, an AdItem row gives TYPE_EXTRA_LIST (2); in grid mode, a folder row
     * gives TYPE_GRID (1). These values must match the types the providers were registered under.
     */
    override fun getItemType(data: List<VideoEntity>, position: Int): Int {
        return if (data[position] is AdItem) {
            if (listMode) TYPE_EXTRA_LIST else TYPE_EXTRA_GRID
        } else {
            if (listMode) TYPE_LIST else TYPE_GRID
        }
    }

    /**
     * Counts folder rows only, excluding AdItem rows, by scanning the whole list on each call.
     */
    fun countFolders(): Int {
        return data.filter { it !is AdItem }.size
    }

    fun getSelectedFolders(): List<VideoEntity> {
        return folderAdapter.getSelectedFolders()
    }

    /**
     * Removes only the first AdItem, if there is one, and notifies that single position.
     */
    fun removeExtraItem() {
        val extraPosition = data.indexOfFirst { it is AdItem }
        if (extraPosition > -1) {
            data.removeAt(extraPosition)
            notifyItemRemoved(extraPosition)
        }
    }

    /**
     * Passes the full list, AdItem rows included, because FolderAdapter skips those itself. Every
     * row is then rebound to show the new checkbox state.
     */
    fun selectAll(selectAll: Boolean) {
        folderAdapter.selectAll(data, selectAll)
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * position must be a valid index into data. AdItem rows are ignored, with no notify.
     */
    fun toggleItem(position: Int) {
        val folder = data[position]
        if (folder is AdItem) return
        folderAdapter.toggleSelection(folder)
        notifyItemChanged(position)
    }

    fun setEditMode(editMode: Boolean) {
        folderAdapter.setEditMode(editMode)
        notifyItemRangeChanged(0, itemCount)
    }

    fun setItemListener(listener: FolderClickListener) {
        folderAdapter.setListener(listener)
        extraAdapter.setListener(listener)
    }

    /**
     * The providers are switched first so that their view types agree with getItemType once
     * listMode changes.
     */
    fun setListMode(listMode: Boolean) {
        folderAdapter.setListMode(listMode)
        extraAdapter.setListMode(listMode)
        this.listMode = listMode
        notifyItemRangeChanged(0, itemCount)
    }

    interface FolderClickListener {
        fun onMoreClick(view: View, item: VideoEntity, position: Int)
        fun onExtraItemClick(position: Int)
        fun onItemLongClick(view: View, item: VideoEntity, position: Int): Boolean
        fun onFolderClick(view: View, data: VideoEntity, position: Int)
    }

    companion object {
        const val TYPE_LIST = 0
        const val TYPE_GRID = 1
        const val TYPE_EXTRA_LIST = 2
        const val TYPE_EXTRA_GRID = 3

        const val KEY_TITLE = "folder_title"
        const val KEY_THUMB = "folder_thumb"
        const val KEY_COUNT = "video_count"
        const val KEY_RECENT = "video_recent_added_count"
    }

    /**
     * Items are matched by folderPath and compared by name and counts, and the payload is a Bundle
     * carrying only the fields that changed.
     */
    private class FolderDiffCallback : DiffUtil.ItemCallback<VideoEntity>() {

        override fun areItemsTheSame(oldItem: VideoEntity, newItem: VideoEntity): Boolean {
            return isSameId(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: VideoEntity, newItem: VideoEntity): Boolean {
            return isSameContent(oldItem, newItem)
        }

        override fun getChangePayload(oldItem: VideoEntity, newItem: VideoEntity): Any? {
            return buildChangePayload(oldItem, newItem)
        }

        private fun isSameId(oldData: VideoEntity, newData: VideoEntity): Boolean {
            // Two AdItem rows count as the same item with the same content, and an AdItem never
            // matches a folder. Folders match by path alone.
            if (oldData is AdItem || newData is AdItem) return oldData is AdItem && newData is AdItem
            return oldData.folderPath == newData.folderPath
        }

        private fun isSameContent(
            oldData: VideoEntity,
            newData: VideoEntity
        ): Boolean {
            // Any pair involving an AdItem reports unchanged content, so DiffUtil never treats
            // such a row as changed.
            if (oldData is AdItem || newData is AdItem) return true
            return oldData.folderName == newData.folderName &&
                    oldData.videoCount == newData.videoCount &&
                    oldData.videoRecentAddedCount == newData.videoRecentAddedCount
        }

        /**
         * For the same path with the name unchanged and videoCount going from 4 to 5, the Bundle
         * holds only video_count=5. Different paths, AdItem rows, or no differing field fall back
         * to the default, which for DiffUtil.ItemCallback is null.
         */
        private fun buildChangePayload(
            oldData: VideoEntity,
            newData: VideoEntity
        ): Any? {
            if (oldData is AdItem || newData is AdItem) {
                return super.getChangePayload(oldData, newData)
            }
            if (oldData.folderPath != newData.folderPath) {
                return super.getChangePayload(oldData, newData)
            }
            val bundle = Bundle()
            if (oldData.folderName != newData.folderName) {
                bundle.putString(KEY_TITLE, newData.folderName)
            }
            if (oldData.thumbnail != newData.thumbnail) {
                bundle.putString(KEY_THUMB, newData.thumbnail)
            }
            if (oldData.videoCount != newData.videoCount) {
                bundle.putInt(KEY_COUNT, newData.videoCount)
            }
            if (oldData.videoRecentAddedCount != newData.videoRecentAddedCount) {
                bundle.putInt(KEY_RECENT, newData.videoRecentAddedCount)
            }
            return if (bundle.isEmpty) super.getChangePayload(oldData, newData) else bundle
        }
    }
}
