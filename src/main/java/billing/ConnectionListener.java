package billing;

/**
 * Hears whether the connection to Play Billing is usable, with Play's response code.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean isOk, int code);
}
