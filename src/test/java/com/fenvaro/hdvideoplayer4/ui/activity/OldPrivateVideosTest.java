/*
 * Drives PrivateVideosActivity, whose NavHostFragment moves between a PIN screen, an e-mail screen
 * and the private video list, and checks the stored prefs, the current destination, toasts and
 * dialogs. The recovery-mail tests point Jakarta Mail's mail.smtp.host and mail.smtp.port system
 * properties at a server on this machine. That server is either GreenMail or a small socket server
 * that holds back its final reply, and tearDown clears both properties and resets TestMedia. The
 * list tests first move two scanned videos into private storage through VideoListViewModel, store
 * PIN 1234 and unlock. twins swaps the graph's PIN and e-mail destinations to the ui.fragment
 * classes so that the same flows run on those screens too.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.fragment.PrivateVideoFragment;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;
import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockView;
import com.fenvaro.pinview.pin.TestPin;
import com.google.android.material.textfield.TextInputLayout;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.player.PlayerManager;
import app.ui.PrefsStore;
import app.videolist3.VideoListViewModel;
import app.videostore.TestMedia;
import entity.VideoEntity;
import power.hd.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The older private flow, started as the home screen's drawer item starts it: PIN, recovery e-mail
 * (set, and the PIN sent to it when forgotten) and the old private list (#8 jobs 1-3).
 */
@RunWith(RobolectricTestRunner.class)
public class OldPrivateVideosTest {
    private Application app;
    /**
     * This is null until start runs, and every view helper reads it.
     */
    private PrivateVideosActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // These are process-wide system properties, so clearing them keeps one test's server port
        // from reaching the next test.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        TestMedia.reset(app);
    }

    @Test
    public void firstUseSetsThePinAndACheckedEmailThenOpensTheList() {
        start();
        // With no stored PIN the prompt reads set_pin, and the forgot link is hidden because there
        // is nothing to recover.
        assertEquals(app.getString(R.string.set_pin), text(R.id.tv_input_pin));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_forget_pin).getVisibility());
        // Four digits on first use lead to the e-mail screen, which shows the chosen PIN.
        TestPin.enter(pad(), "1234");
        assertEquals(R.id.fragment_email, destination());
        assertEquals("PIN: 1234", text(R.id.tv_pin));

        input(R.id.et_mail, "me@mail.example");
        // "me@mail" is not a full address, so confirm is disabled and the confirm field shows
        // email_error.
        input(R.id.et_confirm_mail, "me@mail");
        assertFalse(confirm().isEnabled());
        assertEquals(app.getString(R.string.email_error), ((TextInputLayout) activity.findViewById(R.id.ti_confirm_email)).getError());
        // This address is well formed but differs from the first one, so the test gets the
        // email_not_match toast and stays on the e-mail screen. pin_code still returns its
        // default, which shows the PIN is not saved on its own.
        input(R.id.et_confirm_mail, "you@mail.example");
        confirm().performClick();
        assertEquals(app.getString(R.string.email_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.fragment_email, destination());
        assertEquals("", PrefsStore.getObject(app, "pin_code", ""));

        input(R.id.et_confirm_mail, "me@mail.example");
        confirm().performClick();
        // Only a matching pair stores both the PIN and the address and opens the private list.
        TestScreens.idle();
        assertEquals(R.id.fragment_private_video, destination());
        assertEquals("1234", PrefsStore.getObject(app, "pin_code", ""));
        assertEquals("me@mail.example", PrefsStore.getObject(app, "pin_email", ""));
    }

    /** An SMTP server on this machine that the recovery mail is sent to (the mail.smtp.* settings). */
    private static GreenMail mailServer() {
        // Port 0 lets GreenMail take a free port on the loopback address, and that port is read
        // back for mail.smtp.port.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // This adds a user account on the server for the sender address.
        server.setUser("no-reply@mail.example", "YOUR_SMTP_PASSWORD");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
        return server;
    }

    @Test
    public void storedPinUnlocksAndAWrongOneShakesVibratesAndClears() {
        // A stored PIN turns the prompt into enter_pin_code.
        PrefsStore.putObject(app, "pin_code", "1234");
        start();
        assertEquals(app.getString(R.string.enter_pin_code), text(R.id.tv_input_pin));
        IndicatorDots dots = activity.findViewById(R.id.pin_indicator_dots);
        // The wrong code 1243 shakes the dots with a TranslateAnimation, vibrates for 30 ms,
        // clears the dots and stays on the PIN screen.
        TestPin.enter(pad(), "1243");
        assertTrue(dots.getAnimation() instanceof TranslateAnimation);
        assertEquals(R.id.fragment_pin, destination());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, TestPin.filled(dots));
        TestPin.enter(pad(), "1234");
        assertEquals(R.id.fragment_private_video, destination());
    }

    @Test
    public void forgottenPinIsMailedToTheStoredAddressOnlyOnceIn120Seconds() throws Exception {
        GreenMail server = mailServer();
        // The finally block stops the server even when an assertion fails, so its port and threads
        // do not outlive the test.
        try {
            PrefsStore.putObject(app, "pin_code", "4321");
            PrefsStore.putObject(app, "pin_email", "me@mail.example");
            start();
            // The forgot link opens the e-mail screen in send mode: the button reads send and the
            // confirm field is hidden.
            activity.findViewById(R.id.tv_forget_pin).performClick();
            TestScreens.idle();
            assertEquals(R.id.fragment_email, destination());
            assertEquals(app.getString(R.string.send), confirm().getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.et_confirm_mail).getVisibility());

            // An address that differs from the stored one sets email_not_match on ti_email, and
            // nothing is sent.
            input(R.id.et_mail, "other@mail.example");
            confirm().performClick();
            assertEquals(app.getString(R.string.email_not_match), ((TextInputLayout) activity.findViewById(R.id.ti_email)).getError());

            input(R.id.et_mail, "me@mail.example");
            // The matching address sends the mail off the main thread, so the test waits for the
            // result dialog. Exactly one message reaches the stored address with the stored PIN,
            // and last_send_time is set.
            confirm().performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("me@mail.example", received[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(received[0]).contains("password is 4321"));
            assertTrue((Long) PrefsStore.getObject(app, "last_send_time", 0L) > 0);

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestScreens.idle();
            // Confirming the dialog returns to the PIN screen.
            assertEquals(R.id.fragment_pin, destination());
            activity.findViewById(R.id.tv_forget_pin).performClick();
            TestScreens.idle();
            // The pattern matches "Resend (110s)" through "Resend (129s)", so a countdown that
            // began near 120 seconds passes whether or not a second has elapsed. The button stays
            // disabled while the countdown runs.
            assertTrue(confirm().getText().toString().matches("Resend \\(1[12]\\ds\\)"));
            assertFalse(confirm().isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void twinScreensOfUiFragmentSetThePinAndEmailAndMailAForgottenPin() throws Exception {
        // First round: the twin PinFragment takes 2468 and moves on to the twin EmailFragment,
        // which applies the same address checks as the first e-mail screen.
        start();
        twins();
        TestPin.enter(pad(), "2468");
        assertTrue(current() instanceof com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment);
        input(R.id.et_mail, "me@mail.example");
        input(R.id.et_confirm_mail, "me@mail");
        assertFalse(confirm().isEnabled());
        input(R.id.et_confirm_mail, "me@mail.example");
        confirm().performClick();
        assertEquals(R.id.fragment_private_video, destination());
        assertEquals("me@mail.example", PrefsStore.getObject(app, "pin_email", ""));

        GreenMail server = mailServer();
        try {
            // Second round, with 2468 now stored: the wrong 1111 clears the dots, and the twin
            // forgot flow mails 2468. Only the "Resend (" prefix is checked here.
            start();
            twins();
            TestPin.enter(pad(), "1111");
            assertEquals(0, TestPin.filled(activity.findViewById(R.id.pin_indicator_dots)));
            activity.findViewById(R.id.tv_forget_pin).performClick();
            assertTrue(current() instanceof com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment);
            input(R.id.et_mail, "me@mail.example");
            confirm().performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(GreenMailUtil.getBody(server.getReceivedMessages()[0]).contains("password is 2468"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestScreens.idle();
            activity.findViewById(R.id.tv_forget_pin).performClick();
            TestScreens.idle();
            assertTrue(confirm().getText().toString().startsWith("Resend ("));
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingWhileTheForgottenPinIsMailedStillStartsTheResendWait() throws Exception {
        // The first-graph screens are used here, while the next test runs the same steps on the
        // twins.
        leaveWhileMailing(false);
    }

    @Test
    public void leavingTheTwinWhileTheForgottenPinIsMailedStillStartsTheResendWait() throws Exception {
        leaveWhileMailing(true);
    }

    /** The user cancels the progress dialog and goes back; the SMTP server accepts the mail only after that. */
    private void leaveWhileMailing(boolean twin) throws Exception {
        // The latch is released once the user has left, and the server waits on it before
        // accepting the mail's data.
        CountDownLatch left = new CountDownLatch(1);
        // This binds port 0 on loopback with a backlog of one, because a single connection is
        // expected.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after 60 seconds, so a run where the app never connects fails
            // instead of hanging.
            smtp.setSoTimeout(60000);
            // accept blocks, so the server runs on its own thread, and the Future carries back any
            // failure it hits.
            Future<Void> server = Executors.newSingleThreadExecutor().submit(() -> answer(smtp, left));
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort()));
            PrefsStore.putObject(app, "pin_code", "4321");
            PrefsStore.putObject(app, "pin_email", "me@mail.example");
            start();
            if (twin) {
                twins();
            }
            activity.findViewById(R.id.tv_forget_pin).performClick();
            TestScreens.idle();
            input(R.id.et_mail, "me@mail.example");
            confirm().performClick();
            TestScreens.idle();
            // The progress dialog is cancelled and back is pressed while the server is still
            // holding its reply, and the PIN screen must already be showing.
            ShadowDialog.getLatestDialog().cancel();
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(R.id.fragment_pin, destination());
            // Only now is the server allowed to answer the end of the mail's data.
            left.countDown();
            // get waits at most 60 seconds and rethrows any assertion that failed on the server
            // thread.
            server.get(60, TimeUnit.SECONDS);
            // last_send_time is still written after the screen is left, which means the resend
            // wait starts anyway.
            waitFor(() -> (Long) PrefsStore.getObject(app, "last_send_time", 0L) > 0);
        }
    }

    /** A one-mail SMTP server that answers the end of the mail's data once the user has left. */
    private static Void answer(ServerSocket smtp, CountDownLatch left) throws Exception {
        // The server serves one connection and then closes it together with the ServerSocket's
        // caller.
        try (Socket client = smtp.accept()) {
            client.setSoTimeout(60000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            PrintStream out = new PrintStream(client.getOutputStream(), true);
            // Trace: the greeting is 220. EHLO, MAIL FROM and RCPT TO each get 250, and DATA gets
            // 354. The body is read up to a lone ".", and 250 is sent only after the latch opens.
            // QUIT ends the loop with 221.
            out.print("220 ready\r\n");
            for (String line = in.readLine(); !line.startsWith("QUIT"); line = in.readLine()) {
                if (line.equals("DATA")) {
                    out.print("354 go on\r\n");
                    while (!in.readLine().equals(".")) {
                    }
                    // If this assertion fails, the failure reaches the test through Future.get.
                    assertTrue(left.await(10, TimeUnit.SECONDS));
                }
                out.print("250 ok\r\n");
            }
            out.print("221 bye\r\n");
        }
        return null;
    }

    /** Shows the PIN and e-mail twins of ui/fragment in the graph's places, then the PIN screen again. */
    private void twins() {
        // Changing the class name on a destination affects only fragments created after the
        // change. The navigate to fragment_pin that follows therefore rebuilds the PIN screen as
        // the twin, because the one on screen was built from the original class.
        NavGraph graph = host().getNavController().getGraph();
        ((FragmentNavigator.Destination) graph.findNode(R.id.fragment_pin)).setClassName(
                com.fenvaro.hdvideoplayer4.ui.fragment.PinFragment.class.getName());
        ((FragmentNavigator.Destination) graph.findNode(R.id.fragment_email)).setClassName(
                com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment.class.getName());
        host().getNavController().navigate(R.id.fragment_pin);
        assertTrue(current() instanceof com.fenvaro.hdvideoplayer4.ui.fragment.PinFragment);
    }

    @Test
    public void privateListSortsSwitchesLayoutPlaysShowsInfoAndDeletes() throws Exception {
        PrivateVideoFragment list = openPrivateList();
        waitFor(() -> list.adapter.getItemCount() == 2);

        // The first sort by name is ascending and the second flips it to descending, which is
        // stored as "video_title desc".
        menu(R.id.menu_sort_name);
        waitFor(() -> titles(list).equals(Arrays.asList("alpha", "beta")));
        menu(R.id.menu_sort_name);
        waitFor(() -> titles(list).equals(Arrays.asList("beta", "alpha")));
        assertEquals("video_title desc", PrefsStore.getObject(app, "video_sort", ""));
        // menu_view switches to a two-column grid and stores is_list as false.
        menu(R.id.menu_view);
        assertEquals(2, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(false, PrefsStore.getObject(app, "is_list", true));

        // In descending order row 1 is alpha, so alpha becomes the playlist's current entry.
        TestScreens.row(list.recyclerView, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alpha", PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex()).getTitle());

        TimeZone zone = TimeZone.getDefault();
        // The info dialog is built with this zone set, and finally restores the previous default
        // even when a step fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            more(list, 1, R.string.popup_information);
        } finally {
            TimeZone.setDefault(zone);
        }
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alpha", ((TextView) info.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(app.getString(R.string.encrypted), ((TextView) info.findViewById(R.id.tv_file_location)).getText().toString());
        // The location reads encrypted and not a path. Size: 2,097,152 bytes divided by 1,048,576
        // gives "2.0 MB".
        assertEquals("2.0 MB", ((TextView) info.findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals("mp4", ((TextView) info.findViewById(R.id.tv_file_format)).getText().toString());
        assertEquals("00:00", ((TextView) info.findViewById(R.id.tv_file_duration)).getText().toString());

        // The private path is captured before the delete, since the row is gone afterwards.
        File hidden = new File(((VideoEntity) list.adapter.getAllVideos().get(1)).getPrivatePath());
        more(list, 1, R.string.popup_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("beta")));
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(hidden.exists());
        // Deleting a video starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPrivateRowWhoseFileWasRemovedIsGoneWhenTheListOpensAgain() throws Exception {
        PrivateVideoFragment first = openPrivateList();
        waitFor(() -> first.adapter.getItemCount() == 2);
        VideoEntity gone = (VideoEntity) first.adapter.getAllVideos().get(0);
        // The file behind the first row is deleted outside the app, and reopening the list must
        // drop that row.
        assertTrue(new File(gone.getPrivatePath()).delete());
        PrivateVideoFragment list = openList();
        waitFor(() -> titles(list).size() == 1 && !titles(list).contains(gone.getTitle()));
    }

    /** Moves alpha (2 MB) and beta (1 MB) into the private folder, sets the PIN and opens the list. */
    private PrivateVideoFragment openPrivateList() throws Exception {
        TestMedia media = new TestMedia();
        File alpha = media.video("Movies/Trip/alpha.mp4", 2 * 1024 * 1024);
        File beta = media.video("Movies/Trip/beta.mp4", 1024 * 1024);
        VideoListViewModel vm = new VideoListViewModel.Factory(app).create(VideoListViewModel.class);
        for (VideoEntity video : TestMedia.scan(app, 2)) {
            vm.moveVideoToPrivate(video, false);
        }
        // Moving the files is asynchronous, so the test waits until neither original file remains.
        waitFor(() -> !alpha.exists() && !beta.exists());
        // Tapping a row starts the shared player, so its floating and background flags are reset
        // first.
        PlayerManager.getInstance().setInFloatingWindow(false);
        PlayerManager.getInstance().setBackgroundPlayback(false);
        PrefsStore.putObject(app, "pin_code", "1234");
        return openList();
    }

    /**
     * The caller must already have stored PIN 1234, because this enters that code to reach the
     * list.
     */
    private PrivateVideoFragment openList() {
        start();
        TestPin.enter(pad(), "1234");
        return (PrivateVideoFragment) current();
    }

    private void start() {
        // The looper is idled after start so that the nav host has committed its start
        // destination.
        activity = Robolectric.buildActivity(PrivateVideosActivity.class, new Intent(app, PrivateVideosActivity.class)).setup().get();
        TestScreens.idle();
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_private);
    }

    private int destination() {
        // Navigations are committed by posted work, so the looper is idled before the destination
        // is read.
        TestScreens.idle();
        return host().getNavController().getCurrentDestination().getId();
    }

    private Fragment current() {
        TestScreens.idle();
        // The primary navigation fragment is the child fragment currently on screen.
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private PinLockView pad() {
        return activity.findViewById(R.id.pin_view);
    }

    private Button confirm() {
        return activity.findViewById(R.id.btn_confirm);
    }

    private void input(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        // The looper is idled before the menu action so pending fragment work is done, and after
        // it so the action's posted work has run.
        TestScreens.idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        TestScreens.idle();
    }

    private static List<String> titles(PrivateVideoFragment list) {
        // Titles are read in the adapter's data order, which is what the sort checks compare.
        List<String> titles = new ArrayList<>();
        for (Object video : list.adapter.getData()) {
            titles.add(((VideoEntity) video).getTitle());
        }
        return titles;
    }

    private void more(PrivateVideoFragment list, int position, int entry) {
        // The row's u0 view opens the popup. Its listener is then called directly with the chosen
        // item, and the looper is idled so the resulting dialog is showing.
        TestScreens.row(list.recyclerView, position).findViewById(R.id.u0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        TestScreens.idle();
    }
}
