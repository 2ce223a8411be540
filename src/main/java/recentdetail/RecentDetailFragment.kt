package recentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videolist3.VideoListViewModel
import app.videostore.VideoRepository
import com.fenvaro.hdvideoplayer4.ui.video.VideoAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recently watched videos, newest first. refreshVideos() clears that history (every watch time
 * back to 0) and reloads the list.
 */
class RecentDetailFragment : Fragment() {
    private lateinit var viewModel: VideoListViewModel
    private lateinit var adapter: VideoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = VideoAdapter(requireContext(), 0)
        return RecyclerView(requireContext()).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, VideoListViewModel.Factory(requireActivity().application))
            .get(VideoListViewModel::class.java)
        viewModel.currentVideoList.observe(viewLifecycleOwner) { adapter.setVideos(it) }
        viewModel.loadRecentVideos(LIMIT)
    }

    fun refreshVideos() {
        lifecycleScope.launch {
            // The repository's resetAllWatchTimes() sets every video's watch time to 0.
            withContext(Dispatchers.IO) { VideoRepository.getInstance(requireActivity().application).resetAllWatchTimes() }
            viewModel.loadRecentVideos(LIMIT)
        }
    }

    private companion object {
        /** As many as the view model reloads after a removal. */
        const val LIMIT = 50
    }
}
