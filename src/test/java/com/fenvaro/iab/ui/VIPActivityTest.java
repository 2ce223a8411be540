/*
 * Tests the VIP status screen before and after an annual purchase arrives through
 * BillingClient.deliverPurchaseForTest. The test checks the plan label and the purchase-date
 * dialog. It also checks that the change button opens PurchasesActivity for a result, and that an
 * OK result from that screen is passed on unchanged to this screen's caller.
 */
package com.fenvaro.iab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fenvaro.iab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import params.IabParams;

@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {

    @Test
    public void showsThePurchasedPlanAndDateAndChangeOpensTheUpgrade() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VIPActivity.start(caller, new IabParams.Builder().setFeatures(Arrays.asList("No ads")).build());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Uses the same 1365 request code as PurchasesActivity.start.
        assertEquals(1365, started.requestCode);
        VIPActivity activity = Robolectric.buildActivity(VIPActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView plan = activity.findViewById(R.id.plan_text_view);
        // Before any purchase the plan reads iab_plan_none, and tapping the time view opens no
        // dialog.
        assertEquals(activity.getString(R.string.iab_plan_none), plan.getText().toString());
        activity.findViewById(R.id.purchase_time_text_view).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        long time = 1_700_000_000_000L;
        // Reuses the PurchasesActivityTest helper to build an annual purchase with state 0 at this
        // time in milliseconds.
        BillingClient.deliverPurchaseForTest(PurchasesActivityTest.purchase("annually_purchase", 0, time));
        assertEquals(activity.getString(R.string.iab_plan_annually), plan.getText().toString());
        activity.findViewById(R.id.purchase_time_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text is built from the same Date in Locale.US as yyyy-MM-dd, so it uses the
        // same default time zone as the screen.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)),
                ((TextView) dialog.findViewById(R.id.time_text_view)).getText().toString());

        activity.findViewById(R.id.purchases_change_button).performClick();
        ShadowActivity.IntentForResult upgrade = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchasesActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(1365, upgrade.requestCode);
        // The upgrade screen is opened with the iab_upgrade_subscription title and request code
        // 1365.
        assertEquals(activity.getString(R.string.iab_upgrade_subscription), upgrade.intent.getStringExtra("purchases_title"));

        // A purchase made on the upgrade screen is handed on to this screen's caller.
        Intent data = new Intent().putExtra("is_purchased", true);
        // Feeding an OK result back to the screen makes it finish with RESULT_OK and keep
        // "is_purchased" in the intent it returns.
        shadowOf(activity).receiveResult(upgrade.intent, Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_purchased", false));
    }
}
