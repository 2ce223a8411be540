package billing;

import java.util.Map;

import model.ProductDetailsItem;
import model.Purchase;

/**
 * Subscription side of a BillingConnector: prices, the subscriptions the user holds, and the outcome of
 * a subscription flow.
 */
public interface ProductDetailsListener {
    void onProductDetailsQueried(Map<String, ProductDetailsItem> productDetailsMap);

    void onSubscriptionQueried(Purchase purchase);

    void onSubscriptionResult(Purchase purchase);
}
