/*
 * Launches a coroutine that collects the fragment's refresh events with VideoListCollector until
 * the flow ends or the scope is cancelled.
 */
package com.fenvaro.hdvideoplayer4.ui.video

import com.fenvaro.hdvideoplayer4.ui.fragment.VideoFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchVideoList(videoFragment: VideoFragment) {
    launch {
        videoFragment.shareViewModel.getRefreshEvent().collect(VideoListCollector(videoFragment))
    }
}
