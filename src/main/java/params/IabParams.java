/*
 * Collects the purchase screen's settings through a Builder and fixes them in an IabParams. By
 * default the builder shows the background, uses a light status bar, has an empty feature list and
 * leaves subscription-only off. Fields that are never set stay null. The built object keeps the
 * builder's feature list itself, not a copy.
 */
package params;

import java.util.ArrayList;
import java.util.List;

/**
 * What the purchase screen shows: its title, the plan selected first, the features and how the window
 * looks. Prices always come from Play.
 */
public class IabParams {
    private final String title;
    private final String plan;
    private final String featuresTitle;
    private final boolean bgVisible;
    private final boolean onlySubscribe;
    private final boolean lightStatusBar;
    private final ArrayList<IabFeature> features;

    private IabParams(Builder builder) {
        title = builder.title;
        plan = builder.plan;
        featuresTitle = builder.featuresTitle;
        bgVisible = builder.bgVisible;
        onlySubscribe = builder.onlySubscribe;
        lightStatusBar = builder.lightStatusBar;
        // The list is shared: changes to the list passed to setFeatures(ArrayList), or made
        // through getFeatures, show in every IabParams built from it.
        features = builder.features;
    }

    public String getTitle() {
        return title;
    }

    public String getPlan() {
        return plan;
    }

    public String getFeaturesTitle() {
        return featuresTitle;
    }

    public boolean isBgVisible() {
        return bgVisible;
    }

    public boolean isOnlySubscribe() {
        return onlySubscribe;
    }

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public ArrayList<IabFeature> getFeatures() {
        return features;
    }

    public static final class Builder {
        private String title;
        private String plan;
        private String featuresTitle;
        private boolean bgVisible = true;
        private boolean onlySubscribe;
        private boolean lightStatusBar = true;
        private ArrayList<IabFeature> features = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The plan (subscription product id) selected when the screen opens. */
        public Builder setSku(String sku) {
            this.plan = sku;
            return this;
        }

        public Builder setFeaturesTitle(String featuresTitle) {
            this.featuresTitle = featuresTitle;
            return this;
        }

        /**
         * Keeps the caller's list as it is; passing null makes getFeatures return null.
         */
        public Builder setFeatures(ArrayList<IabFeature> features) {
            this.features = features;
            return this;
        }

        /** Features given as their texts. */
        public Builder setFeatures(List<String> texts) {
            // Replaces any earlier list with a new one that wraps each text in order; a null texts
            // list throws NullPointerException in the loop.
            features = new ArrayList<>();
            for (String text : texts) features.add(new IabFeature(text));
            return this;
        }

        // The older purchase screen showed these fixed prices; this one shows Play's prices only.
        public Builder setMonthlyPrice(float price) {
            // The price is ignored; returning the builder keeps call chains that set it working.
            return this;
        }

        public Builder setMonthlyOriginalPrice(float price) {
            return this;
        }

        public Builder setLifetimePrice(float price) {
            return this;
        }

        public Builder setLifetimeOriginalPrice(float price) {
            return this;
        }

        /**
         * Each call makes a new IabParams, but all of them share the builder's current feature
         * list.
         */
        public IabParams build() {
            return new IabParams(this);
        }
    }
}
