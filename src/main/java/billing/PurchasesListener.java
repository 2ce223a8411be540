package billing;

import model.Purchase;

/**
 * Hears each subscription of an InAppBillingConnector that Play reports: held ones and new ones.
 */
public interface PurchasesListener {
    void onPurchaseSuccess(Purchase purchase);

    default void onPurchaseCancelled(Purchase purchase) {
    }
}
