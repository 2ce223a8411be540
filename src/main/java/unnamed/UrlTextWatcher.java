/*
 * A TextWatcher in which only afterTextChanged acts: after any edit, it removes the error from the
 * given TextInputLayout.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the stream-URL error as soon as the user edits the address.
 */
public class UrlTextWatcher implements TextWatcher {
    private final TextInputLayout textInputLayout;

    public UrlTextWatcher(Context context, TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Setting the error to null hides the message. Disabling error mode also gives back the
        // space the error line took below the field.
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }
}
