/*
 * A closed pair of purchase states: the private constructor lets only the two nested classes
 * extend it, and callers use the shared constants.
 */
package state;

/**
 * Whether the user holds a verified purchase.
 */
public abstract class IabState {
    public static final IabState PURCHASED = new Purchased();
    public static final IabState NOT_PURCHASED = new NotPurchased();

    private IabState() {
    }

    public static final class Purchased extends IabState {
    }

    public static final class NotPurchased extends IabState {
    }
}
