/*
 * Collects an e-mail address in one of two modes, chosen from the fragment arguments. With a PIN
 * argument, the user types the address twice; on a match, the PIN and address are stored in
 * preferences, true is posted on the "pin_setup" bus channel and the app navigates to the private
 * screen. Without a PIN argument, the user types the address once, and it is compared with the
 * stored address; on a match, the stored PIN is mailed through the SMTP sender. A successful send
 * records its time, and a two-minute countdown then gates the send button on later visits.
 * onCreate sets the mode flag that onViewCreated relies on when wiring views and listeners.
 */
package com.fenvaro.hdvideoplayer4.ui.privacy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.ui.EditTextHelper;
import app.ui.PrefsStore;
import bus.LiveDataBus;
import libs.core.mail.smtp.MailSendListener;
import libs.core.mail.smtp.MailSender;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import power.hd.videoplayer.R;

public class EmailFragment extends Fragment implements View.OnClickListener{
    /**
     * Compiled in onViewCreated and shared by both text watchers and the timer's onFinish, so none
     * of them can run before the view is built.
     */
    private Pattern emailPattern;
    /**
     * Set only from the "pin_code" argument; it stays null without arguments, which isRetrieveMode
     * treats the same as empty.
     */
    private String pinCode;
    private TextInputLayout emailLayout;
    private TextInputLayout confirmEmailLayout;
    private TextInputEditText emailInput;
    private TextInputEditText confirmEmailInput;
    private AppCompatButton sendButton;
    /**
     * Created only in retrieve mode while the cooldown is still running; cancelled in
     * onDestroyView so its callbacks stop touching views that no longer exist.
     */
    private CountDownTimer resendTimer;
    // No PIN passed in: the user is recovering a forgotten PIN by e-mail
    private boolean isRetrieveMode;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resendTimer != null){
            resendTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            if (isRetrieveMode){
                emailLayout.setErrorEnabled(false);
                if (emailInput.getText() == null)return;
                String email = emailInput.getText().toString().trim();
                String pinEmail = (String) PrefsStore.getObject(requireActivity(), "pin_email", "");
                if (TextUtils.equals(email, pinEmail)){
                    sendPasswordEmail(email, (String) PrefsStore.getObject(requireActivity(), "pin_code", ""));
                }else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getResources().getString(R.string.email_not_match));
                }
                EditTextHelper.hideKeyboard(requireActivity(), emailInput);
            } else {
                if (emailInput.getText() == null || confirmEmailInput.getText() == null)return;
                String email = emailInput.getText().toString().trim();
                String confirmEmail = confirmEmailInput.getText().toString().trim();
                // Setup mode: nothing is saved unless both trimmed entries are identical.
                if (TextUtils.equals(email, confirmEmail)) {
                    // Announces completed setup on the bus, then saves the PIN together with the
                    // address that retrieve mode later compares against.
                    LiveDataBus.get().with("pin_setup", Boolean.class).setValue(true);
                    PrefsStore.putObject(requireActivity(), "pin_code", pinCode);
                    PrefsStore.putObject(requireActivity(), "pin_email", email);
                    NavHostFragment.findNavController(this).navigate(R.id.action_email_to_private);
                } else {
                    Toast.makeText(requireActivity(), R.string.email_not_match, Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden from whichever field has focus, whether or not the
                // addresses matched.
                if (emailInput.isFocused()){
                    EditTextHelper.hideKeyboard(requireActivity(), emailInput);
                }
                if (confirmEmailInput.isFocused()){
                    EditTextHelper.hideKeyboard(requireActivity(), confirmEmailInput);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is closed before leaving, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            EditTextHelper.hideKeyboard(requireActivity(), emailInput);
            NavHostFragment.findNavController(this).navigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PinFragment opens this screen with a bundle when setting a PIN and without one from its
        // forgot-PIN link.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pinCode = bundle.getString("pin_code", "");
        }
        isRetrieveMode = TextUtils.isEmpty(pinCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onOptionsItemSelected receives the toolbar home button.
        setHasOptionsMenu(true);
        AppCompatTextView emailHintTv = view.findViewById(R.id.tv_email_hint);
        AppCompatTextView pinTv = view.findViewById(R.id.tv_pin);
        emailLayout = view.findViewById(R.id.ti_email);
        confirmEmailLayout = view.findViewById(R.id.ti_confirm_email);
        emailInput = view.findViewById(R.id.et_mail);
        confirmEmailInput = view.findViewById(R.id.et_confirm_mail);
        sendButton = view.findViewById(R.id.btn_confirm);
        String regex =
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        emailPattern = Pattern.compile(regex);
        if (isRetrieveMode){
            // Reads the time of the last successful send. The default 0 makes elapsed huge, so the
            // send state is shown; a send 45 s ago leaves 120000 - 45000 = 75000 ms to count down.
            long lastSendTime = (long) PrefsStore.getObject(requireActivity(), "last_send_time", 0L);
            long delay = 2  * 60 * 1000;
            long elapsed = System.currentTimeMillis() - lastSendTime;
            if (elapsed >= delay) {// 2 min
                sendButton.setText(R.string.send);
                // The watcher is attached only once sending is allowed, so typing during the
                // countdown cannot change whether the button is enabled.
                emailInput.addTextChangedListener(emailTextWatcher);
            } else {
                // Still in the resend cooldown: count down before allowing another send
                resendTimer = new CountDownTimer(delay - elapsed, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Fires every second and shows whole seconds left; for example, 75000 ms
                        // is shown as "75s" through the resend format string.
                        sendButton.setText(String.format(getString(R.string.resend), millisUntilFinished / 1000 + "s"));
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setText(R.string.send);
                        // Re-validates the current text, since anything typed during the countdown
                        // had no watcher to check it.
                        if (emailInput.getText() != null) {
                            boolean valid = emailPattern.matcher(emailInput.getText().toString()).matches();
                            sendButton.setEnabled(valid && emailInput.getText().length() != 0);
                        }
                        emailInput.addTextChangedListener(emailTextWatcher);
                    }
                };
                resendTimer.start();
            }
        }else {
            sendButton.setText(android.R.string.ok);
            emailInput.addTextChangedListener(emailTextWatcher);
        }
        sendButton.setOnClickListener(this);
        // Attached in both modes, even though this field is hidden in retrieve mode. It checks
        // only its own validity; the e-mail field's watcher validates that field.
        confirmEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmEmailLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean valid = emailPattern.matcher(editable.toString()).matches();
                if (!valid) {
                    confirmEmailLayout.setErrorEnabled(true);
                    confirmEmailLayout.setError(getResources().getString(R.string.email_error));
                }
                sendButton.setEnabled(valid && emailInput.getText() != null && emailInput.getText().length() != 0 &&
                        confirmEmailInput.getText() != null && confirmEmailInput.getText().length() != 0);
            }
        });
        // Retrieve mode hides the PIN label and the confirm field, so only the single address
        // field remains.
        if (isRetrieveMode){
            emailHintTv.setText(R.string.retrieve_email);
            pinTv.setVisibility(View.GONE);
            confirmEmailInput.setVisibility(View.GONE);
        }else {
            emailHintTv.setText(R.string.set_email);
            pinTv.setText("PIN: " + pinCode);
        }
        EditTextHelper.showKeyboard(requireActivity(), emailInput);
    }

    /**
     * Clears the error while the user types and re-validates after each change. In retrieve mode
     * only this field counts; in setup mode the confirm field must also be non-empty.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean valid = emailPattern.matcher(editable.toString()).matches();
            if (!valid) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources().getString(R.string.email_error));
            }
            if (isRetrieveMode){
                sendButton.setEnabled(valid && emailInput.getText() != null && emailInput.getText().length() != 0);
            }else {
                sendButton.setEnabled(valid && emailInput.getText() != null && emailInput.getText().length() != 0 &&
                        confirmEmailInput.getText() != null && confirmEmailInput.getText().length() != 0);
            }
        }
    };

    /**
     * Builds a body with <br> line breaks containing the PIN and configures the sender for TLS on
     * port 587. The progress dialog is created here but shown only from the listener's onStart.
     */
    private void sendPasswordEmail(String email, String password){
        ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(getString(R.string.sending));
        String emailBody = "Your Video Player password is " + password + ". Please use it to access the private folder.<br>If we send the wrong address, please ignore it, thank you.<br><br>The Video Player Team";
        MailSender mail = new MailSender();
        mail.setFromAddress("no-reply@mail.example");
        mail.setFromName("Video Player");
        mail.setPassword("YOUR_SMTP_PASSWORD");
        mail.setHost("smtp.mailgun.org");
        mail.setPort(587);
        mail.setUseTls(true);
        mail.setToAddress(email);
        mail.setSubject("Retrieve password - Video Player");
        mail.setBody(emailBody);
        mail.setListener(new MailSendListener() {
            @Override
            public void onStart() {
                // Skips the dialog if the activity is already finishing.
                if (!requireActivity().isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess() {
                // The send time is saved before the isAdded check, using the dialog's context, so
                // the cooldown is recorded even if the fragment has already left the screen.
                PrefsStore.putObject(progressDialog.getContext(), "last_send_time", System.currentTimeMillis());
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if (!requireActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(R.string.email_send_success);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Confirming the success message returns to the previous screen.
                        NavHostFragment.findNavController(EmailFragment.this).navigateUp();
                        dialog.dismiss();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(String message) {
                // No send time is stored on failure, so the user can retry without waiting for the
                // cooldown.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if (!requireActivity().isFinishing()) {
                    Toast.makeText(requireContext().getApplicationContext(), R.string.email_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mail.send();
    }
}
