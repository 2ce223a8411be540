package offer;

/**
 * An offer that renews each period until cancelled.
 */
public class SubscriptionOffer extends Offer {
    public SubscriptionOffer(String productId, String title, String price, int duration, boolean vip) {
        super(productId, title, price, duration, vip);
    }
}
