/*
 * Handles each refresh event by removing the ad item from the fragment's adapter. The Unit value
 * carries no data.
 */
package com.fenvaro.hdvideoplayer4.ui.video

import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment
import kotlinx.coroutines.flow.FlowCollector

class VideoListCollector(private val videoFragment: VideoFragment) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        emitVideoList(value)
    }

    suspend fun emitVideoList(value: Unit) {
        videoFragment.adapter.removeAdItem()
    }
}
