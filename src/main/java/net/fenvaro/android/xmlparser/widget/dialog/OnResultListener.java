package net.fenvaro.android.xmlparser.widget.dialog;

/** Hears what the user chose in a dialog. */
public interface OnResultListener<T> {
    void onResult(T result);
}
