package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment;

import power.hd.videoplayer.R;

/**
 * Watches the e-mail field of the recovery e-mail screen: a malformed address shows an error, and
 * the confirm button is enabled only for a well-formed address (and, when setting the e-mail, a
 * filled confirmation field).
 */
public class EmailInputWatcher implements TextWatcher {
    private final EmailFragment fragment;

    public EmailInputWatcher(EmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EmailFragment.getEmailLayout(fragment).setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean valid = EmailFragment.getEmailPattern(fragment).matcher(editable.toString()).matches();
        if (!valid) {
            EmailFragment.getEmailLayout(fragment).setErrorEnabled(true);
            EmailFragment.getEmailLayout(fragment).setError(fragment.getResources().getString(R.string.email_error));
        }
        Editable email = EmailFragment.getEmailInput(fragment).getText();
        Editable confirm = EmailFragment.getConfirmEmailInput(fragment).getText();
        if (EmailFragment.isRetrieveMode(fragment)) {
            EmailFragment.getConfirmButton(fragment).setEnabled(valid && email != null && email.length() != 0);
        } else {
            EmailFragment.getConfirmButton(fragment).setEnabled(valid && email != null && email.length() != 0
                    && confirm != null && confirm.length() != 0);
        }
    }
}
