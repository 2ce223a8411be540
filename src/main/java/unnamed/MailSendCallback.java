/*
 * Turns the mail sender's start, success and failure calls into UI on the given fragment and
 * progress dialog. The success and failure steps first check that the fragment is still added.
 * Every dialog or toast also checks that the activity is not finishing, so a late result after the
 * user has left shows nothing.
 */
package unnamed;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.fenvaro.hdvideoplayer4.ui.fragment.EmailFragment;

import app.ui.PrefsStore;
import libs.core.mail.smtp.MailSendListener;
import power.hd.videoplayer.R;

/**
 * The recovery mail's progress: a progress dialog while it is sent; once sent, the send time is
 * kept (for the resend wait) and a dialog says so, whose OK goes back; a failure shows a toast.
 */
public class MailSendCallback implements MailSendListener {
    private final EmailFragment fragment;
    private final ProgressDialog progressDialog;

    public MailSendCallback(EmailFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onStart() {
        if (!fragment.requireActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onSuccess() {
        // The send time is saved before the isAdded check, through the dialog's context, so it is
        // recorded even when the screen is gone.
        PrefsStore.putObject(progressDialog.getContext(), "last_send_time", System.currentTimeMillis());
        if (!fragment.isAdded()) {
            return;
        }
        progressDialog.dismiss();
        if (!fragment.requireActivity().isFinishing()) {
            new AlertDialog.Builder(fragment.requireActivity())
                    .setMessage(R.string.email_send_success)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // OK pops the e-mail screen off the navigation stack, then closes the
                        // dialog.
                        NavHostFragment.findNavController(fragment).navigateUp();
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        progressDialog.dismiss();
        if (!fragment.requireActivity().isFinishing()) {
            Toast.makeText(fragment.requireContext().getApplicationContext(), R.string.email_send_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
