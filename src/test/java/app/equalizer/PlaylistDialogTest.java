/*
 * Robolectric test that fills the PlayerManager singleton with four entries, makes index 2 current
 * and shows PlaylistDialog over a host activity that records selections. It reads each row's
 * highlight color after forcing a layout, both before and after acting on row 0.
 */
package app.equalizer;

import app.videostore.TestMedia;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player.PlayerManager;
import cover.CoverManagerImpl;
import entity.VideoEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The playlist sheet: deleting a row above the playing one keeps the highlight on the playing one.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogTest {

    public static class Host extends AppCompatActivity implements PlaylistDialog.PlaylistListener {
        /**
         * Every index the dialog passes to onPlaylistItemSelected, in call order.
         */
        final List<Integer> chosen = new ArrayList<>();

        @Override
        public void onPlaylistItemSelected(int index) {
            chosen.add(index);
        }
    }

    @After
    public void tearDown() throws Exception {
        // PlayerManager is a singleton shared between tests, so its player is released through the
        // test helper after each one.
        TestMedia.releasePlayer();
    }

    private void layout(RecyclerView list) {
        // A fixed 1000 by 2000 pixel measure and layout creates the view holders.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private int highlight(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The highlight is the color of the ColorDrawable behind the row's R.id.J view. The cast
        // fails if that background is another drawable type.
        return ((ColorDrawable) row.findViewById(R.id.J).getBackground()).getColor();
    }

    @Test
    public void deletingAnEarlierRowKeepsThePlayingOneHighlighted() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        Host host = controller.get();
        // The theme is set before setup so the activity's views inflate with the app theme.
        host.setTheme(R.style.AppTheme);
        controller.setup();
        List<VideoEntity> videos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            VideoEntity video = new VideoEntity();
            video.setTitle("v" + i);
            video.setPath(new File(host.getFilesDir(), "v" + i + ".mp4").getPath());
            videos.add(video);
        }
        PlayerManager manager = PlayerManager.getInstance();
        manager.setDataStore(new CoverManagerImpl());
        manager.setPlaylist(videos);
        // Index 2 is the current entry, so row 2 should start highlighted.
        manager.setIndex(2);

        PlaylistDialog dialog = PlaylistDialog.newInstance(false);
        dialog.show(host.getSupportFragmentManager(), PlaylistDialog.TAG);
        // Idling the main looper runs the pending fragment transaction, so requireView has a view
        // to return.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.requireView().findViewById(R.id.Z2);
        layout(list);
        // 0x33FFFFFF is white with alpha 0x33, about 20 percent opacity.
        assertEquals(0x33FFFFFF, highlight(list, 2));

        // Acting on row 0, above the current one, sends 0 to the listener. The manager's index
        // drops from 2 to 1, so it still points at the same entry, and the R3 text shows the count
        // 3.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.I0).performClick();
        assertEquals(List.of(0), host.chosen);
        assertEquals(1, manager.getIndex());
        assertEquals(host.getString(R.string.b0, 3),
                ((TextView) dialog.requireView().findViewById(R.id.R3)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // All rows are rebound and laid out again. The highlight then sits on row 1, and row 2
        // reads as color 0.
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals(0x33FFFFFF, highlight(list, 1));
        assertEquals(0, highlight(list, 2));
    }
}
