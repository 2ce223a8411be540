/*
 * Tests the full purchase screen in two states: one where billing is not ready, and one where a
 * purchase is delivered through BillingClient.deliverPurchaseForTest. The helper startPurchases
 * records the intent that PurchasesActivity.start sends from a plain caller, then builds the
 * screen from it. The helper purchase builds unsigned Purchase records with a chosen state and
 * time, and VIPActivityTest reuses both helpers.
 */
package com.fenvaro.iab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenvaro.iab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fenvaro.iab.lib.vip.VipChecker;
import params.IabParams;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {

    /** Starts the purchase screen the way its callers do: PurchasesActivity.start for a result. */
    static PurchasesActivity startPurchases(IabParams params) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PurchasesActivity.start(caller, params);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Both PurchasesActivity.start and VIPActivity.start use request code 1365.
        assertEquals(1365, started.requestCode);
        // The screen is built from the recorded intent, so only the extras that start actually set
        // reach it.
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds the Purchase JSON by hand; for example, purchase("monthly_purchase", 0, 0) gives
     * purchaseState 0 and purchaseToken "token-monthly_purchase". The signature is the fixed text
     * "not-signed".
     */
    static Purchase purchase(String sku, int jsonState, long time) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + jsonState
                + ",\"purchaseTime\":" + time + ",\"purchaseToken\":\"token-" + sku + "\"}", "not-signed");
    }

    @Test
    public void notPurchasedShowsPlansAndFeaturesWithoutPricesAndBackReturnsNothing() {
        // setSku("annually_purchase") decides which plan starts selected, so the annual mark is
        // VISIBLE and the monthly one is GONE.
        IabParams params = new IabParams.Builder().setTitle("Go VIP").setSku("annually_purchase")
                .setFeaturesTitle("You get").setFeatures(Arrays.asList("No ads", "Private videos")).build();
        PurchasesActivity activity = startPurchases(params);

        assertEquals("Go VIP", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(activity.getString(R.string.iab_plan_monthly), text(activity, R.id.monthly_plan_text_view));
        assertEquals(activity.getString(R.string.iab_plan_annually), text(activity, R.id.annually_plan_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.annually_selected_image_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.monthly_selected_image_view).getVisibility());
        RecyclerView features = activity.findViewById(R.id.features_recycler_view);
        // Two feature strings give two adapter rows.
        assertEquals(2, features.getAdapter().getItemCount());
        assertEquals("You get", text(activity, R.id.features_title_text_view));

        // Billing is not ready: no price, and neither button can start a purchase.
        assertEquals("", text(activity, R.id.monthly_price_text_view));
        assertEquals("", text(activity, R.id.annually_total_text_view));
        // Both buttons stay disabled while billing has no product details.
        assertFalse(activity.findViewById(R.id.trial_button).isEnabled());
        assertFalse(activity.findViewById(R.id.purchase_button).isEnabled());

        // Picking another plan moves the selection.
        activity.findViewById(R.id.quarterly_plan_radio_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quarterly_selected_image_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.annually_selected_image_view).getVisibility());

        activity.findViewById(R.id.back_image_view).performClick();
        // Back finishes with RESULT_CANCELED and no result intent, and VipChecker stays false.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(new VipChecker(activity).isVip());
    }

    @Test
    public void purchaseSetByTestReturnsPurchasedAndPendingOneFails() throws Exception {
        // Default params with no title, sku or features still produce a working screen.
        PurchasesActivity activity = startPurchases(new IabParams.Builder().build());

        // purchaseState 4 keeps the screen open and shows the iab_purchase_failed toast.
        BillingClient.deliverPurchaseForTest(purchase("monthly_purchase", 4, 0));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.iab_purchase_failed), ShadowToast.getTextOfLatestToast());

        // purchaseState 0 finishes the screen with RESULT_OK, the sku in "purchase_sku" and true
        // in "is_purchased".
        BillingClient.deliverPurchaseForTest(purchase("monthly_purchase", 0, 1_700_000_000_000L));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("monthly_purchase", result.getStringExtra("purchase_sku"));
        assertTrue(result.getBooleanExtra("is_purchased", false));
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String so it can be compared with assertEquals.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
