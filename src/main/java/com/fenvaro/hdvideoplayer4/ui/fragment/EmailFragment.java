/*
 * Collects an email address for a PIN-protected area and works in one of two modes, chosen by
 * whether a "pin_code" argument arrived. In setup mode the user types the address twice; on a
 * match the PIN and address are saved to preferences and the screen moves on to the private area.
 * In retrieve mode a single address is checked against the saved one, and on a match the saved PIN
 * is mailed to it over SMTP. A 120-second resend countdown limits retrieval sends. Helper
 * watchers, the timer and the mail callback each take this fragment and read its state through the
 * static accessors at the end.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import app.ui.EditTextHelper;
import app.ui.PrefsStore;
import bus.LiveDataBus;
import libs.core.mail.smtp.MailSender;
import power.hd.videoplayer.R;
import unnamed.BaseFragment;
import unnamed.EmailInputWatcher;
import unnamed.ResendCountdownTimer;
import unnamed.ConfirmEmailWatcher;
import unnamed.MailSendCallback;

public class EmailFragment extends BaseFragment implements View.OnClickListener {
    public TextInputEditText emailInput;
    public TextInputEditText confirmEmailInput;
    public TextInputLayout emailLayout;
    public TextInputLayout confirmEmailLayout;
    public AppCompatButton confirmButton;
    /**
     * Stays null unless a resend countdown was started, which is why onDestroyView checks it
     * before cancelling.
     */
    public CountDownTimer resendTimer;
    /**
     * Compiled in onViewCreated, so it is null until the view exists; the email watcher reaches it
     * through getEmailPattern.
     */
    public Pattern emailPattern;

    /**
     * Null when no arguments arrived, and empty when the bundle lacks the key; either case selects
     * retrieve mode.
     */
    public String pinCode;
    public boolean isRetrieveMode;
    /**
     * Built with the fragment itself, but attached to emailInput only on the paths in
     * onViewCreated that do not start a countdown.
     */
    public TextWatcher textWatcher = new EmailInputWatcher(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pinCode = bundle.getString("pin_code", "");
        }

        // Example: opened with no arguments, pinCode stays null, isEmpty returns true, and the
        // screen retrieves instead of setting up.
        isRetrieveMode = TextUtils.isEmpty(pinCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        AppCompatTextView emailHintTv = view.findViewById(R.id.tv_email_hint);
        AppCompatTextView pinTv = view.findViewById(R.id.tv_pin);
        emailLayout = view.findViewById(R.id.ti_email);
        confirmEmailLayout = view.findViewById(R.id.ti_confirm_email);
        emailInput = view.findViewById(R.id.et_mail);
        confirmEmailInput = view.findViewById(R.id.et_confirm_mail);
        confirmButton = view.findViewById(R.id.btn_confirm);
        emailPattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

        if (isRetrieveMode) {
            // The 0L default stands for "never sent", which makes remaining negative, so sending
            // is enabled at once.
            long lastSendTime = (Long) PrefsStore.getObject(requireContext(), "last_send_time", 0L);
            long resendWait = 120000L; // 间隔（120秒内再次发送显示倒计时）
            // Example: a send 30000 ms ago leaves 120000 − 30000 = 90000 ms, so the timer runs for
            // 90 one-second ticks.
            long remaining = resendWait - (System.currentTimeMillis() - lastSendTime);
            if (remaining > 0) {
                // In this branch the button text is not set and the email watcher is not attached
                // here; both are left to ResendCountdownTimer, which is given this fragment.
                resendTimer = new ResendCountdownTimer(this, remaining, 1000L);
                resendTimer.start();
            } else {
                confirmButton.setText(R.string.send);
                emailInput.addTextChangedListener(textWatcher);
            }
        } else {
            confirmButton.setText(R.string.ok);
            emailInput.addTextChangedListener(textWatcher);
        }

        confirmButton.setOnClickListener(this);
        // The confirm watcher is attached in both modes, even though its field is hidden in
        // retrieve mode.
        confirmEmailInput.addTextChangedListener(new ConfirmEmailWatcher(this));

        if (isRetrieveMode) {
            emailHintTv.setText(R.string.retrieve_email);
            pinTv.setVisibility(View.GONE);
            // Only the edit text is hidden, not confirmEmailLayout around it.
            confirmEmailInput.setVisibility(View.GONE);
        } else {
            emailHintTv.setText(R.string.set_email);
            pinTv.setText("PIN: " + pinCode);
        }

        EditTextHelper.showKeyboard(requireContext(), emailInput);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar Up arrow by closing the keyboard before leaving; the super call
        // still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            EditTextHelper.hideKeyboard(requireContext(), emailInput);
            NavHostFragment.findNavController(this).navigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            if (isRetrieveMode) {
                // Clears any earlier mismatch error so it shows again only if this attempt also
                // fails.
                emailLayout.setErrorEnabled(false);
                if (emailInput.getText() == null) {
                    return;
                }
                String email = emailInput.getText().toString().trim();
                String storedEmail = (String) PrefsStore.getObject(requireContext(), "pin_email", "");
                // The trimmed input must equal the stored address exactly, including case, before
                // the stored PIN is sent.
                if (TextUtils.equals(email, storedEmail)) {
                    String storedPin = (String) PrefsStore.getObject(requireContext(), "pin_code", "");
                    sendPasswordEmail(email, storedPin);
                } else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getResources().getString(R.string.email_not_match));
                }
                EditTextHelper.hideKeyboard(requireContext(), emailInput);
            } else {
                // Both fields are needed in setup mode; a null Editable in either one ends the
                // click without feedback.
                if (emailInput.getText() == null || confirmEmailInput.getText() == null) {
                    return;
                }
                String email = emailInput.getText().toString().trim();
                String confirmEmail = confirmEmailInput.getText().toString().trim();
                if (TextUtils.equals(email, confirmEmail)) {
                    // Observers of "pin_setup" are notified before the PIN and address are written
                    // to preferences, and navigation comes last.
                    LiveDataBus.get().with("pin_setup", Boolean.class).setValue(true);
                    PrefsStore.putObject(requireContext(), "pin_code", pinCode);
                    PrefsStore.putObject(requireContext(), "pin_email", email);
                    NavHostFragment.findNavController(this).navigate(R.id.action_email_to_private);
                } else {
                    Toast.makeText(requireContext(), R.string.email_not_match, Toast.LENGTH_SHORT).show();
                }
                // Only the focused field owns the open keyboard, so each field is checked and the
                // keyboard is hidden through that field.
                if (emailInput.isFocused()) { // 键盘弹起状态
                    EditTextHelper.hideKeyboard(requireContext(), emailInput);
                }
                if (confirmEmailInput.isFocused()) {
                    EditTextHelper.hideKeyboard(requireContext(), confirmEmailInput);
                }
            }
        }
    }

    /**
     * Builds an HTML body with the PIN embedded, where line breaks are br tags, and hands it to
     * MailSender over port 587 with TLS. The outcome is passed to MailSendCallback together with
     * the progress dialog, which gets its message here but is not shown here.
     */
    public final void sendPasswordEmail(String mailReceiver, String password) {
        final ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage(getString(R.string.sending));
        String subject = "Retrieve password - Video Player";
        final String message = "Your Video Player password is " + password + ". Please use it to access the private folder.<br>If we send the wrong address, please ignore it, thank you.<br><br>The Video Player Team";
        MailSender sender = new MailSender();
        sender.setFromAddress("no-reply@mail.example");
        sender.setFromName("Video Player");
        sender.setPassword("YOUR_SMTP_PASSWORD");
        sender.setHost("smtp.mailgun.org");
        sender.setPort(587);
        sender.setUseTls(true);
        sender.setToAddress(mailReceiver);
        sender.setSubject(subject);
        sender.setBody(message);
        sender.setListener(new MailSendCallback(this, progressDialog));
        sender.send();
    }

    /**
     * These static accessors let the helper classes, which are given only the fragment, read its
     * views and state.
     */
    public static TextInputLayout getEmailLayout(EmailFragment fragment) {
        return fragment.emailLayout;
    }

    public static Pattern getEmailPattern(EmailFragment fragment) {
        return fragment.emailPattern;
    }

    public static boolean isRetrieveMode(EmailFragment fragment) {
        return fragment.isRetrieveMode;
    }

    public static TextInputEditText getEmailInput(EmailFragment fragment) {
        return fragment.emailInput;
    }

    public static AppCompatButton getConfirmButton(EmailFragment fragment) {
        return fragment.confirmButton;
    }

    public static TextInputEditText getConfirmEmailInput(EmailFragment fragment) {
        return fragment.confirmEmailInput;
    }

    public static TextWatcher getTextWatcher(EmailFragment fragment) {
        return fragment.textWatcher;
    }

    public static TextInputLayout getConfirmEmailLayout(EmailFragment fragment) {
        return fragment.confirmEmailLayout;
    }
}
