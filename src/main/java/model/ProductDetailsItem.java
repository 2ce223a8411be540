package model;

import kotlin.Pair;

/**
 * A product's price as the purchase screens show it: the amount and the currency code put in front of it,
 * or null when Play gave no price.
 */
public class ProductDetailsItem {
    private final Pair<Double, String> priceAndCurrency;

    public ProductDetailsItem(Pair<Double, String> priceAndCurrency) {
        this.priceAndCurrency = priceAndCurrency;
    }

    public Pair<Double, String> getPriceAndCurrency() {
        return priceAndCurrency;
    }
}
