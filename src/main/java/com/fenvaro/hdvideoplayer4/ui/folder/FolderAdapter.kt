/*
 * Binds folder rows for a folder screen that shows either a list or a grid, and keeps track of
 * which folders are selected in edit mode. The owning multi-type adapter calls convert to draw a
 * row, calls the payload convert for partial updates, and calls the click hooks, which forward to
 * a FolderClickListener. Selection lives in two structures kept in step: checkedMap, keyed by
 * folder path, drives each checkbox, and selectedFolders holds the chosen entities for callers.
 * The selection methods do nothing unless setEditMode(true) was called first, and switching mode
 * either way empties the selection.
 */
package com.fenvaro.hdvideoplayer4.ui.folder

import ads.AdItem
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvaro.hdvideoplayer4.R
import com.fenvaro.hdvideoplayer4.ui.folder.FolderListController.FolderClickListener
import entity.VideoEntity
import app.ui.PrefsStore
import theme.ColorUtil

/**
 * itemViewType and layoutId read listMode at each access, so one instance reports the list or grid
 * type depending on when it is asked.
 */
class FolderAdapter(ctx: Context, listMode: Boolean) :
    BaseItemProvider<VideoEntity>() {

    /**
     * Checked state per folderPath. A missing key reads as unchecked, and entities sharing a path
     * share one checkbox state.
     */
    private val checkedMap = mutableMapOf<String, Boolean>()
    /**
     * Selected entities in the order they were toggled. getSelectedFolders returns this same list
     * object, so callers see later changes.
     */
    private val selectedFolders = mutableListOf<VideoEntity>()
    private var listMode: Boolean = listMode
    private var editMode = false
    private var nightMode = false
    private var listener: FolderClickListener? = null

    init {
        nightMode = PrefsStore.getObject(ctx, "is_night", false) as Boolean
        context = ctx
        addChildClickViewIds(R.id.u0)
    }

    /**
     * Sets every non-AdItem folder in folderList to selectAll and rebuilds selectedFolders from
     * scratch, so the list holds no duplicates afterwards. AdItem rows are skipped in both
     * structures, and the call is ignored outside edit mode.
     */
    fun selectAll(folderList: List<VideoEntity>, selectAll: Boolean) {
        if (!editMode) return
        folderList.forEach {
            if (it !is AdItem) {
                checkedMap[it.folderPath] = selectAll
            }
        }
        if (selectAll) {
            selectedFolders.clear()
            selectedFolders.addAll(folderList.filter { it !is AdItem })
        } else {
            selectedFolders.clear()
        }
    }

    /**
     * Flips one folder. A path absent from checkedMap reads false, becomes true, and the entity is
     * appended; a second call sets it to false and removes the first equal entity. Ignored outside
     * edit mode.
     */
    fun toggleSelection(folder: VideoEntity) {
        if (!editMode) return
        val selected = checkedMap[folder.folderPath] ?: false
        checkedMap[folder.folderPath] = !selected
        if (!selected) selectedFolders.add(folder)
        else selectedFolders.remove(folder)
    }

    /**
     * Entering or leaving edit mode starts from an empty selection, and the caller must rebind
     * rows for the checkboxes to update.
     */
    fun setEditMode(mode: Boolean) {
        editMode = mode
        nightMode = PrefsStore.getObject(context, "is_night", false) as Boolean
        selectedFolders.clear()
        checkedMap.clear()
    }

    fun setListener(listener: FolderClickListener) {
        this.listener = listener
    }

    fun setListMode(listMode: Boolean) {
        this.listMode = listMode
    }

    override fun convert(holder: BaseViewHolder, item: VideoEntity) {
        bindItem(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: VideoEntity, payloads: List<Any>) {
        bindPayloads(holder, item, payloads)
    }

    override val itemViewType: Int
        get() = if (listMode) FolderListController.TYPE_LIST else FolderListController.TYPE_GRID

    override val layoutId: Int
        get() = if (listMode) R.layout.s else R.layout.r

    /**
     * Fires for the child view id registered in init and is routed to the listener's onMoreClick.
     */
    override fun onChildClick(holder: BaseViewHolder, view: View, item: VideoEntity, position: Int) {
        handleMoreClick(holder, view, item, position)
    }

    override fun onClick(holder: BaseViewHolder, view: View, item: VideoEntity, position: Int) {
        handleFolderClick(holder, view, item, position)
    }

    override fun onLongClick(
        holder: BaseViewHolder,
        view: View,
        item: VideoEntity,
        position: Int
    ): Boolean {
        return handleLongClick(holder, view, item, position)
    }

    /**
     * Full bind. In list mode the count text comes from a plural resource formatted with
     * videoCount; in grid mode it is the bare number, so 3 gives "3". The recent-added marker
     * shows only when videoRecentAddedCount > 0 and edit mode is off.
     */
    private fun bindItem(holder: BaseViewHolder, item: VideoEntity){
        holder.setText(R.id.i4, item.folderName)

        if (listMode) {
            holder.setText(R.id.Q3, item.folderPath)
        }

        holder.getView<TextView>(R.id.N3).apply {
            text = if (listMode) {
                resources.getQuantityString(R.plurals.b, item.videoCount, item.videoCount)
            } else {
                item.videoCount.toString()
            }
        }

        holder.getView<View>(R.id.y0).visibility =
            if (item.videoRecentAddedCount > 0 && !editMode) View.VISIBLE else View.GONE

        // INVISIBLE rather than GONE, so the view keeps its space in the layout while hidden in
        // edit mode.
        holder.getView<View>(R.id.u0).visibility = if (editMode) View.INVISIBLE else View.VISIBLE

        holder.getView<AppCompatCheckBox>(R.id.D).apply {
            val color = ColorUtil.getColor(context, R.color.a)
            // The unchecked and enabled states map to the same color, so the checkbox tint does
            // not change when it is checked.
            buttonTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_enabled)
                ),
                intArrayOf(color, color)
            )

            // State comes from checkedMap rather than the view, because a recycled holder still
            // carries the checkbox state of the row it showed before.
            isChecked = checkedMap[item.folderPath] ?: false
            visibility = if (editMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * Applies the partial updates in the Bundle built by FolderListController's diff callback,
     * reading only payloads[0]. Each key rebinds just its own view: a Bundle holding video_count
     * and folder_title sets the count text and the name, and leaves the checkbox and other views
     * as they are.
     */
    private fun bindPayloads(
        holder: BaseViewHolder,
        item: VideoEntity,
        payloads: List<Any>
    ) {
        // Empty payloads and non-Bundle payloads defer to the base implementation.
        if (payloads.isEmpty()) {
            super.convert(holder, item, payloads)
            return
        }
        val payload = payloads[0]
        if (payload is Bundle) {
            payload.keySet().forEach { key ->
                when (key) {
                    FolderListController.KEY_TITLE -> holder.setText(R.id.i4, item.folderName)
                    FolderListController.KEY_COUNT -> {
                        holder.getView<TextView>(R.id.N3).apply {
                            text = if (listMode) {
                                resources.getQuantityString(
                                    R.plurals.b,
                                    item.videoCount,
                                    item.videoCount
                                )
                            } else {
                                item.videoCount.toString()
                            }
                        }
                    }

                    FolderListController.KEY_RECENT -> holder.getView<View>(R.id.y0).visibility =
                        if (item.videoRecentAddedCount > 0 && !editMode) View.VISIBLE else View.GONE

                    // Keys without a partial update, the thumbnail included, use the default bind
                    else -> bindItem(holder, item)
                }
            }
        } else {
            super.convert(holder, item, payloads)
        }
    }

    fun getSelectedFolders(): List<VideoEntity> = selectedFolders

    fun handleMoreClick(helper: BaseViewHolder, view: View, data: VideoEntity, position: Int) {
        listener?.onMoreClick(view, data, position)
    }

    fun handleFolderClick(helper: BaseViewHolder, view: View, data: VideoEntity, position: Int) {
        listener?.onFolderClick(view, data, position)
    }

    /**
     * The haptic feedback plays even when no listener is set; the press counts as handled only if
     * the listener returns true.
     */
    fun handleLongClick(helper: BaseViewHolder, view: View, data: VideoEntity, position: Int): Boolean {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

        return listener?.onItemLongClick(view, data, position) ?: false
    }
}
