package billing;

import java.util.Map;

import model.ProductDetailsItem;
import model.Purchase;

/**
 * One-time product side of a BillingConnector: owned purchases, prices and the outcome of a purchase flow.
 */
public interface PurchaseListener {
    void onPurchaseQueried(Purchase purchase);

    void onProductDetailsQueried(Map<String, ProductDetailsItem> productDetailsMap);

    void onPurchaseResult(Purchase purchase);
}
