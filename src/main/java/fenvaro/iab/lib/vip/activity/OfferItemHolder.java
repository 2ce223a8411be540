package fenvaro.iab.lib.vip.activity;

import android.view.View;
import android.widget.TextView;

import fenvaro.iab.lib.vip.R;
import offer.Offer;

/**
 * Binds one offer row: its name (with the product id in debug mode) and its price; the row is drawn
 * selected while it is the offer to buy.
 */
public class OfferItemHolder {
    private final View view;
    private final Offer offer;

    public OfferItemHolder(View view, Offer offer, boolean debugMode) {
        this.view = view;
        this.offer = offer;
        TextView title = view.findViewById(R.id.offer_title);
        title.setText(debugMode ? offer.getTitle() + " (" + offer.getProductId() + ")" : offer.getTitle());
        ((TextView) view.findViewById(R.id.offer_price)).setText(offer.getPrice());
    }

    public Offer getOffer() {
        return offer;
    }

    public boolean isSelected() {
        return view.isSelected();
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }
}
