/*
 * Uses a JDK HttpServer on a free local port as the promotion server, points the app at it through
 * the promotion.server property, and checks how the home screen and GiftActivity present the XML
 * app list it serves. The list shows up in the gift menu item, its dot, the drawer badge and the
 * gift rows. Each test serves its list before home() starts the home screen and waits for the
 * app-list thread. @After stops the server, clears the property and calls AppUtils.release(), so
 * the next test does not start with the last test's list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.fenvaro.android.xmlparser.GiftActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import power.hd.videoplayer.R;

/** #11 job 2: the gift apps listed by a promotion server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GiftAppsTest {
    private HttpServer server;

    /** A promotion server whose app list is the given XML. */
    private void serve(String xml) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/V2/MediaAppList.xml", exchange -> {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            // Sends the exact body length, so the response ends with the body and has no chunked
            // encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL ends in a slash, and the list is served under /V2/MediaAppList.xml from
        // that base.
        System.setProperty("promotion.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("promotion.server");
        // Drops the list AppUtils keeps between screens, because the next test expects it to start
        // empty.
        AppUtils.release();
    }

    /** Starts the home screen and waits until it has the promotion server's answer. */
    private static MainActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = TestScreens.startHome(app);
        // Polls at most 200 times at 20 ms, about four seconds, while any thread named app-list is
        // alive; if no such thread is running, the loop ends at once. TestScreens.idle() then lets
        // the main thread apply the results.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("app-list")); i++) {
            Thread.sleep(20);
        }
        TestScreens.idle();
        return home;
    }

    private static boolean drawerBadgeShown(MainActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Closing and reopening the drawer without animation rebinds its menu, so the badge
        // reflects the current list.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        TestScreens.idle();
        View badge = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_app_recommend).getActionView().findViewById(R.id.tv_badge);
        return badge.getVisibility() == View.VISIBLE;
    }

    @Test
    public void listedAppsFillTheBadgeAndTheGiftScreen() throws Exception {
        serve("<apps><app package=\"com.example.cam\" title=\"Cam\" description=\"Photos\"/>"
                + "<app package=\"com.example.note\" title=\"Note\" description=\"Notes\"/></apps>");
        MainActivity home = home();
        assertEquals(2, AppUtils.getAppList().size());
        assertTrue(TestScreens.optionsMenu(home).findItem(R.id.ml_menu_gift).isVisible());
        assertTrue(drawerBadgeShown(home));

        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) gifts.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // Row 1 is Note because the rows keep the order of the XML, where Cam comes first.
        assertEquals("Note", ((TextView) rows.getChildAt(1).findViewById(R.id.gift_title)).getText().toString());
        rows.getChildAt(1).performClick();
        // Clicking a row opens the store page for that row's package.
        assertEquals("market://details?id=com.example.note",
                shadowOf(gifts).getNextStartedActivity().getData().toString());
        // Looking at the gifts takes the badge away.
        assertFalse(drawerBadgeShown(home));
    }

    @Test
    public void theGiftItemsDotShowsAsSoonAsTheListIsLoaded() throws Exception {
        serve("<apps><app package=\"com.example.cam\" title=\"Cam\" description=\"Photos\"/></apps>");
        MainActivity home = home();
        View gift = TestScreens.optionsMenu(home).findItem(R.id.ml_menu_gift).getActionView();
        // The dot on the gift item's action view shows after a single listed app.
        assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_badge).getVisibility());
    }

    @Test
    public void anEmptyOrUnreachableListHidesThem() throws Exception {
        serve("<apps/>");
        MainActivity home = home();
        assertTrue(AppUtils.getAppList().isEmpty());
        assertFalse(TestScreens.optionsMenu(home).findItem(R.id.ml_menu_gift).isVisible());
        assertFalse(drawerBadgeShown(home));

        // With the server stopped, the second home screen gets no answer, and the list, menu item
        // and badge have to stay empty and hidden just as with an empty list.
        server.stop(0);
        server = null;
        MainActivity again = home();
        assertTrue(AppUtils.getAppList().isEmpty());
        assertFalse(TestScreens.optionsMenu(again).findItem(R.id.ml_menu_gift).isVisible());
        assertFalse(drawerBadgeShown(again));
    }
}
