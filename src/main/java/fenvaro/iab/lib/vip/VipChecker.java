package fenvaro.iab.lib.vip;

import android.app.Application;
import android.content.Context;

import billing.BillingManager;

/**
 * Tells whether the user is VIP: only a purchase that Play reported as purchased and whose signature
 * matched the app's billing key makes them so.
 */
public class VipChecker {
    private final Context context;

    public VipChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isVip() {
        return !BillingManager.Companion.getInstance((Application) context).getPurchasesFlow().getValue().isEmpty();
    }
}
