package libs.core.mail.smtp;

/**
 * Told on the main thread how a {@link MailSender#send()} goes: it starts, then it succeeds or fails.
 */
public interface MailSendListener {
    void onStart();

    void onSuccess();

    void onFailure(String message);
}
