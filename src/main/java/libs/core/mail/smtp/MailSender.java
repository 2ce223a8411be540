/*
 * Builds one message from the values given through the setters and sends it on a new thread for
 * each send call, posting start, success or failure through a main-looper handler. The fields are
 * read on that thread when the message is built, after send has returned. Each send opens its own
 * session with password login and fixed 15-second connect and read timeouts.
 */
package libs.core.mail.smtp;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends one HTML mail over SMTP on a background thread and tells its listener on the main thread.
 * The settings mail.smtp.host and mail.smtp.port (system properties), when set, name the server in
 * place of the one the caller gives, so a run can point the mail at a server on its own machine.
 */
public class MailSender {
    private String fromAddress;
    private String fromName;
    private String password;
    private String host;
    private int port;
    private boolean useTls;
    private String toAddress;
    private String subject;
    private String body;
    private MailSendListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUseTls(boolean useTls) {
        this.useTls = useTls;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setListener(MailSendListener listener) {
        this.listener = listener;
    }

    public void send() {
        // onStart is posted before the thread starts, and the handler runs posts in order, so it
        // reaches the listener before success or failure.
        post(() -> listener.onStart());
        new Thread(() -> {
            try {
                Transport.send(buildMessage());
                post(() -> listener.onSuccess());
            } catch (Exception e) {
                // Any failure ends here, including a bad recipient address or encoding while
                // building; String.valueOf turns a missing message into "null".
                post(() -> listener.onFailure(String.valueOf(e.getMessage())));
            }
        }, "MailSender").start();
    }

    private MimeMessage buildMessage() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", host));
        // A port never set stays 0 and is sent as "0" unless the system property names one.
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", String.valueOf(port)));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", String.valueOf(useTls));
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        // The authenticator logs in with the sender address as user name; Session.getInstance
        // makes a new session on every call, so settings never carry over between sends.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(fromAddress, password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(fromAddress, fromName, "UTF-8"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
        message.setSubject(subject, "UTF-8");
        message.setContent(body, "text/html; charset=UTF-8");
        return message;
    }

    /**
     * With no listener nothing is posted, so send still runs without one.
     */
    private void post(Runnable callback) {
        if (listener != null) {
            mainHandler.post(callback);
        }
    }
}
