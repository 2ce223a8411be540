/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 7.x API), which no
 * reachable registry serves. It answers unpaid: setup reports BILLING_UNAVAILABLE, the client is never
 * ready, queries answer SERVICE_DISCONNECTED with no product and no purchase, and no purchase flow starts.
 * Only a test's own call, deliverPurchaseForTest, hands a purchase to the connected clients.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE_USE, ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Set<BillingClient> CONNECTED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is dropped, while Play's builder rejects a null context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener, which Play's builder rejects.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Google Play Billing is not connected");
    }

    public boolean isReady() {
        return false;
    }

    /** Like Play's client, answers on the main thread after the call returns. */
    public void startConnection(BillingClientStateListener stateListener) {
        CONNECTED.add(this);
        new Handler(Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(
                result(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Billing is not available")));
    }

    public void endConnection() {
        CONNECTED.remove(this);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return disconnected();
    }

    /**
     * Calls the listener before returning and on the caller's thread, while Play's client answers
     * asynchronously. The same holds for the query, consume and acknowledge calls below.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        l.onProductDetailsResponse(disconnected(), new ArrayList<>());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        l.onConsumeResponse(disconnected(), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        l.onAcknowledgePurchaseResponse(disconnected());
    }

    /** For tests only: hands an OK update with this purchase to every connected client's listener. */
    public static void deliverPurchaseForTest(Purchase purchase) {
        List<BillingClient> clients;
        synchronized (CONNECTED) {
            clients = new ArrayList<>(CONNECTED);
        }
        for (BillingClient client : clients) {
            if (client.listener != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                client.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        }
    }
}
