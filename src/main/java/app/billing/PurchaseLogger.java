/*
 * Schedules the logging of in-app purchase events. logPurchases checks three things before
 * scheduling: the Android billing library's Purchase class must be present, BillingManager must
 * return an instance, and its enabled flag must be set. It then hands a flush callback to that
 * instance under the "inapp" key, through runOnResume or runOnPause depending on
 * PurchaseEvents.isEnabled(). Both callbacks go through the singleton's flush, which logs the
 * companion's pending and logged collections and then empties pending. Each entry point returns
 * early when CrashReporter reports the class or instance as disabled, and routes any Throwable to
 * CrashReporter.handleError instead of throwing.
 */
package app.billing;

import android.content.Context;

import crash.CrashReporter;
import checks.Intrinsics;

public final class PurchaseLogger
{
    public static final PurchaseLogger INSTANCE;
    
    static {
        INSTANCE = new PurchaseLogger();
    }
    
    private PurchaseLogger() {
    }
    
    private final void flush() {
        if (CrashReporter.isDisabled((Object)this)) {
            return;
        }
        try {
            final PurchaseEvents instance = PurchaseEvents.INSTANCE;
            final BillingManager.Companion companion = BillingManager.companion;
            // Pending is cleared only after logEvents returns; if logEvents throws, control jumps
            // to the catch and the pending entries are kept.
            PurchaseEvents.logEvents(companion.getPending(), companion.getLogged());
            companion.getPending().clear();
        }
        catch (final Throwable e) {
            CrashReporter.handleError(e, this);
        }
    }
    
    public static final void logPurchases(final Context context) {
        if (CrashReporter.isDisabled((Object)PurchaseLogger.class)) {
            return;
        }
        try {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            // When the billing library's Purchase class cannot be found, nothing is scheduled and
            // the method returns quietly.
            if (ClassChecker.findClass("com.android.billingclient.api.Purchase") == null) {
                return;
            }
            final BillingManager.Companion companion = BillingManager.companion;
            final BillingManager instance = companion.getInstance(context);
            if (instance == null) {
                return;
            }
            if (companion.getEnabled().get()) {
                if (PurchaseEvents.isEnabled()) {
                    instance.runOnResume("inapp", () -> flushOnResume());
                }
                else {
                    instance.runOnPause("inapp", () -> flushOnPause());
                }
            }
        }
        catch (final Throwable e) {
            CrashReporter.handleError(e, PurchaseLogger.class);
        }
    }
    
    private static final void flushOnResume() {
        if (CrashReporter.isDisabled((Object)PurchaseLogger.class)) {
            return;
        }
        try {
            PurchaseLogger.INSTANCE.flush();
        }
        catch (final Throwable e) {
            CrashReporter.handleError(e, PurchaseLogger.class);
        }
    }
    
    private static final void flushOnPause() {
        if (CrashReporter.isDisabled((Object)PurchaseLogger.class)) {
            return;
        }
        try {
            PurchaseLogger.INSTANCE.flush();
        }
        catch (final Throwable e) {
            CrashReporter.handleError(e, PurchaseLogger.class);
        }
    }
}
