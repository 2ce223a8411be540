package billing;

import java.util.Map;

import model.Purchase;

/**
 * Hears the one-time products of an InAppBillingConnector: their prices, each purchase Play reports, and
 * those found held when the connection opened (restored).
 */
public interface PurchaseCallback {
    void onProductDetailsLoaded(Map<?, ?> productDetailsMap);

    void onPurchaseChanged(Purchase purchase);

    void onPurchaseRestored(Purchase purchase);
}
