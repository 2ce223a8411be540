package offer;

/**
 * One product on sale in the VIP store: its Play product id, name, price text and length in months.
 * isVip marks the one the user already holds.
 */
public class Offer {
    private final String productId;
    private final String title;
    private final String price;
    private final int duration;
    private final boolean vip;

    public Offer(String productId, String title, String price, int duration, boolean vip) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.duration = duration;
        this.vip = vip;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isVip() {
        return vip;
    }
}
