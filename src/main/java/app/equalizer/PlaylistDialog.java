/*
 * Shows PlayerManager's playlist in a RecyclerView panel with a count label, so the user can jump
 * to an item or delete one. onViewCreated hands the playlist to a MediaListAdapter once. Item taps
 * then drive PlayerManager directly, and deletions are also reported to the host activity, which
 * must implement PlaylistListener. newInstance stores a fullscreen flag that onCreate uses to pick
 * the theme and onStart uses to dock the window at the bottom or the end edge. Any configuration
 * change closes the panel.
 */
package app.equalizer;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MediaListAdapter;

import animator.OvershootItemAnimator;

import com.fenvaro.hdvideoplayer4.R;

import compat.DisplayCutoutHelper;

import app.player.PlayerManager;

public class PlaylistDialog extends AppCompatDialogFragment {

    public static final String TAG = "b2.m";

    /**
     * Read from the "is_fullscreen" argument in onCreate; stays false without arguments.
     */
    private boolean fullscreen;

    private MediaListAdapter adapter;

    public PlaylistDialog() {
    }

    /**
     * The flag travels in the arguments Bundle, so it survives re-creation through the empty
     * constructor.
     */
    public static PlaylistDialog newInstance(boolean isFullscreen) {
        PlaylistDialog playlistDialog = new PlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_fullscreen", isFullscreen);
        playlistDialog.setArguments(bundle);
        return playlistDialog;
    }

    /**
     * Interface to communicate with host activity.
     */
    public interface PlaylistListener {
        /**
         * Called on a delete tap with the tapped position. In the multi-item case this comes
         * before PlayerManager removes the item; with one item left it comes right after dismiss.
         */
        void onPlaylistItemSelected(int index);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            fullscreen = getArguments().getBoolean("is_fullscreen", false);
        }
        // STYLE_NO_FRAME drops the dialog frame; the flag picks one of two themes.
        setStyle(STYLE_NO_FRAME, fullscreen ? R.style.d : R.style.f);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                // Lays content out under the system bars, with the bars hidden in sticky immersive
                // mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The cutout mode exists only from API 28, so it is set only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    DisplayCutoutHelper.setCutoutMode(windowLayoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(windowLayoutParams);
                }
            }
        }
        return layoutInflater.inflate(R.layout.S, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0f;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Half the screen either way: e.g. 1080x2400 gives 1080x1200 at the bottom, or in
                // fullscreen a 1200-pixel-wide column at the end edge of a 2400-wide display.
                if(!fullscreen) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.5));
                } else {
                    window.setGravity(Gravity.END);
                    window.setLayout((int) (dm.widthPixels * 0.5), dm.heightPixels);
                }
                window.setAttributes(params);
                // A transparent background, so only the layout's own background draws.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView playlistCountsTv = view.findViewById(R.id.R3);
        RecyclerView recyclerView = view.findViewById(R.id.Z2);

        // R.string.b0 is a format string taking the playlist size as its one argument.
        playlistCountsTv.setText(String.format(getString(R.string.b0), PlayerManager.getInstance().getPlaylist().size()));

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new OvershootItemAnimator(new OvershootInterpolator(1f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MediaListAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        // The adapter is handed PlayerManager's playlist after it is attached to the RecyclerView.
        adapter.setItems(PlayerManager.getInstance().getPlaylist());

        adapter.setActionListener(new MediaListAdapter.OnMediaActionListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Saves the playback state before switching, then plays the tapped position;
                // notifyDataSetChanged redraws every row so the highlight can follow.
                PlayerManager.getInstance().saveLastPlay(requireContext().getApplicationContext(), false);
                PlayerManager.getInstance().playIndex(position);
                adapter.notifyDataSetChanged();
                dismiss();
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // Positions outside 0..adapter.getItemCount() are ignored.
                if (position < 0 || position > adapter.getItemCount())
                    return;

                // Only one item left
                if (PlayerManager.getInstance().getPlaylist().size() <= 1) {
                    // With one item or fewer, the panel closes first and only the host is told;
                    // neither PlayerManager nor the adapter is changed here.
                    dismiss();
                    PlaylistListener listener = (PlaylistListener) requireActivity();
                    listener.onPlaylistItemSelected(position);
                } else {
                    // The host hears about the deletion before PlayerManager removes the item.
                    PlaylistListener listener = (PlaylistListener) requireActivity();
                    listener.onPlaylistItemSelected(position);
                    // Read before removeItem, because the removal can change PlayerManager's
                    // current index.
                    int currentIndex = PlayerManager.getInstance().getIndex();
                    PlayerManager.getInstance().removeItem(position);

                    // Delete current item
                    if (currentIndex == position) {
                        // When the playing item is deleted, the highlight moves to the index
                        // PlayerManager now reports and that row is redrawn.
                        adapter.removeItem(currentIndex);
                        adapter.setSelectedPosition(PlayerManager.getInstance().getIndex());
                        adapter.notifyItemChanged(PlayerManager.getInstance().getIndex());
                    } else {
                        // Any other row is removed and the highlight is resynced to
                        // PlayerManager's index.
                        adapter.removeItem(position);
                        adapter.setSelectedPosition(PlayerManager.getInstance().getIndex());
                    }

                    // Refreshes the count label with the playlist size after the removal.
                    playlistCountsTv.setText(String.format(getString(R.string.b0), PlayerManager.getInstance().getPlaylist().size()));
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel closes on any configuration change, such as rotation; dismissAllowingStateLoss
        // avoids the exception that dismiss can throw once state has been saved.
        dismissAllowingStateLoss();
    }
}
