/*
 * Robolectric tests for the rating and feedback fragment, the exit dialog and the update and promo
 * dialogs, all shown over a plain AppCompatActivity. A gift is a one-entry app list set through
 * AppUtils and cleared after each test. With a gift present, dialogs offer a download link to that
 * package. Most checks read the next started activity intent, the latest toast or the latest
 * dialog through Robolectric shadows.
 */
package app.promo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.update.UpdateResult;
import net.fenvaro.promotionsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppListItem;
import unnamed.AppUtils;

/** #11 job 3: the rate and feedback dialog, the exit dialog, the update and promo dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RateAndPromoDialogsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @After
    public void noGifts() {
        // Clears the app list so a gift set in one test doesn't carry into the next.
        AppUtils.release();
    }

    private static void gift() {
        ArrayList<AppListItem> apps = new ArrayList<>();
        // The one listed app is the gift candidate the dialogs link to.
        apps.add(new AppListItem("com.example.cam", "Cam", "Photos", null, null));
        AppUtils.setAppList(apps);
    }

    private View rate(String giftName) {
        GiftFeedbackFragment.showForGift(activity.getSupportFragmentManager(), "help@example.com", giftName);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tag is "U7.n" without a gift name and "U7.n_" plus the name with one, so
        // each variant is looked up separately.
        String tag = giftName == null ? "U7.n" : "U7.n_" + giftName;
        // The cast needs the fragment to have been added under that tag by the time the looper is
        // idle.
        return ((GiftFeedbackFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fewStarsOfferTheGiftAndFeedbackFiveStarsOpenTheStore() {
        gift();
        View dialog = rate("com.example.cam");
        // With a gift, the feedback button starts hidden. Three stars select only stars up to 3
        // and show the gift box.
        assertEquals(View.GONE, dialog.findViewById(R.id.feedback_button).getVisibility());
        dialog.findViewById(R.id.star_3).performClick();
        assertTrue(dialog.findViewById(R.id.star_3).isSelected());
        assertFalse(dialog.findViewById(R.id.star_4).isSelected());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gift_container).getVisibility());

        dialog.findViewById(R.id.gift_download).performClick();
        // The download link is a store URI for the gift package with a URL-encoded referrer naming
        // the source and the click medium.
        assertEquals("market://details?id=com.example.cam&referrer=utm_source%3Dacme_exit_rate_ad_VideoPlayer4%26utm_medium%3Dclick_download",
                started().getData().toString());

        dialog.findViewById(R.id.feedback_button).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT: SENDTO to a bare mailto URI,
        // the address first in EXTRA_EMAIL, a feedback subject and a body that includes the
        // package name.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback to "));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Package Name: " + activity.getPackageName()));

        dialog.findViewById(R.id.rate_button).performClick();
        // Rating at three stars shows the low-rating toast and opens nothing. It sets APP_RATE in
        // the default preferences, and after idling the fragment is gone.
        assertEquals(activity.getString(R.string.rate_low_toast), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("U7.n_com.example.cam"));

        // Without a gift name, the plain tag is used.
        dialog = rate(null);
        // #28 find 22: asked again while it is open, the dialog stays as it is.
        assertEquals(dialog, rate(null));
        // Five stars hide the gift box, and rating opens the store page of the app's own package.
        dialog.findViewById(R.id.star_5).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.gift_container).getVisibility());
        dialog.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), started().getData().toString());
    }

    @Test
    public void exitDialogWithAGiftOrNone() {
        List<Object> results = new ArrayList<>();
        PromoDialogs.showExitDialog(activity, "com.example.cam", results::add);
        // With no app list, the callback receives -1 at once and no dialog is created.
        assertEquals(List.of(-1), results);
        assertNull(ShadowDialog.getLatestDialog());

        gift();
        PromoDialogs.showExitDialog(activity, "com.example.other", results::add);
        // With a gift listed and another package passed in, the dialog shows, and its download
        // link points at the listed package.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.gift_download).performClick();
        assertTrue(started().getData().toString().startsWith("market://details?id=com.example.cam&referrer="));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button also reports -1, so the results are now two -1 values.
        assertEquals(List.of(-1, -1), results);
    }

    @Test
    public void updateAndPromoDialogs() {
        AlertDialog update = PromoDialogs.createUpdateDialog(activity, new UpdateResult("Moved", "com.example.new"));
        update.show();
        idle();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a package in the result, the button opens that package's store page. The dialog
        // stays open and cannot be cancelled.
        assertEquals("market://details?id=com.example.new", started().getData().toString());
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());

        AlertDialog plain = PromoDialogs.createUpdateDialog(activity, new UpdateResult("Up to date", null));
        plain.show();
        idle();
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Without a package, the positive button just closes the dialog.
        assertFalse(plain.isShowing());

        boolean[] confirmed = {false};
        Dialog promo = PromoDialogs.createPromoDialog(activity, () -> confirmed[0] = true);
        promo.show();
        idle();
        // The close view dismisses without confirming. The same dialog can be shown again, and
        // then its positive button runs the callback and closes it.
        promo.findViewById(R.id.promo_close).performClick();
        idle();
        assertFalse(confirmed[0]);
        assertFalse(promo.isShowing());
        promo.show();
        idle();
        ((AlertDialog) promo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
        assertFalse(promo.isShowing());
    }
}
