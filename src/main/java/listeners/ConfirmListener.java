package listeners;

/** Hears that the user confirmed a dialog. */
public interface ConfirmListener {
    void onConfirm();
}
