package model;

import java.util.List;

/**
 * Maps a Play Billing purchase to the app's record: its first product, its state and its time.
 */
public final class PurchaseMapper {
    private PurchaseMapper() {
    }

    public static Purchase map(com.android.billingclient.api.Purchase purchase) {
        List<String> products = purchase.getProducts();
        return new Purchase(products.isEmpty() ? "" : products.get(0), purchase.getPurchaseState(),
                purchase.getPurchaseTime());
    }
}
