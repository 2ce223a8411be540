package com.fenvaro.hdvideoplayer4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * For tests of the home screen: its start by the launcher Intent, its options menu and list rows, and
 * the player it opens.
 */
public final class TestScreens {
    private TestScreens() {
    }

    /** Starts the home screen as the launcher does. */
    public static MainActivity startHome(Application app) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).setup().get();
    }

    /** The app's playback service, bound as Android binds it. */
    public static void bindPlaybackService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                Robolectric.buildService(PlaybackService.class).create().get().onBind(new Intent().putExtra("bind", true)));
    }

    /** Media the player can open, and the playback service it binds to. */
    public static void bindPlayer(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        bindPlaybackService(app);
    }

    /** Runs the main looper, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The home screen's options menu, as its toolbar holds it. */
    public static Menu optionsMenu(MainActivity activity) {
        idle();
        return ((Toolbar) activity.findViewById(com.fenvaro.hdvideoplayer4.R.id.toolbar)).getMenu();
    }

    /** Taps an options menu entry (one in a sub-menu too). */
    public static void menu(MainActivity activity, int id) {
        optionsMenu(activity).performIdentifierAction(id, 0);
        idle();
    }

    public static String menuTitle(MainActivity activity, int id) {
        return optionsMenu(activity).findItem(id).getTitle().toString();
    }

    /** Lays the list out on a phone-sized screen and gives the row at the position. */
    public static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
