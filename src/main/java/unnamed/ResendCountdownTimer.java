package unnamed;

import android.os.CountDownTimer;
import android.text.Editable;

import com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment;

import power.hd.videoplayer.R;

/**
 * The recovery mail's resend wait: the confirm button counts the seconds down, then offers to send
 * again (enabled for a well-formed address) and starts watching the e-mail field.
 */
public class ResendCountdownTimer extends CountDownTimer {
    private final EmailFragment fragment;

    public ResendCountdownTimer(EmailFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        EmailFragment.getConfirmButton(fragment).setText(
                String.format(fragment.getString(R.string.resend), millisUntilFinished / 1000 + "s"));
    }

    @Override
    public void onFinish() {
        EmailFragment.getConfirmButton(fragment).setText(R.string.send);
        Editable email = EmailFragment.getEmailInput(fragment).getText();
        if (email != null) {
            boolean valid = EmailFragment.getEmailPattern(fragment).matcher(email.toString()).matches();
            EmailFragment.getConfirmButton(fragment).setEnabled(valid && email.length() != 0);
        }
        EmailFragment.getEmailInput(fragment).addTextChangedListener(EmailFragment.getTextWatcher(fragment));
    }
}
