package model;

/**
 * The app's record of one purchase: its product, its Play purchase state (1 = purchased) and when it was
 * made. Older screens read the state as purchaseState.
 */
public class Purchase {
    private final String sku;
    private final int state;
    private final long time;

    public Purchase(String sku, int state, long time) {
        this.sku = sku;
        this.state = state;
        this.time = time;
    }

    public String getSku() {
        return sku;
    }

    public int getState() {
        return state;
    }

    public int getPurchaseState() {
        return state;
    }

    public long getTime() {
        return time;
    }
}
