package app.promo.gift;

/** Callback nhận kết quả của dialog thoát. */
public interface ResultCallback {
    /**
     * The callers shown always pass the Integer -1.
     */
    void onResult(Object result);
}
