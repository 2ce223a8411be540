/*
 * Builds a one-field form in code; tapping OK hands the typed text to a mail app addressed to the
 * contact email from the application's config, then closes the screen. start passes the feedback
 * type along as an int extra.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfigProvider;

/**
 * Feedback screen: the text typed here is handed to the user's mail app, addressed to the app's
 * contact, with the feedback type in the subject.
 */
public class FeedbackActivity extends AppCompatActivity {

    public static void start(Activity activity, int type) {
        // onCreate reads this extra back under the same key, getting 0 when it is absent.
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText text = new EditText(this);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(v -> {
            // The application must implement AppConfigProvider, or this cast throws when the
            // button is tapped.
            String to = ((AppConfigProvider) getApplication()).getContactInfo().getEmail();
            // With type 2 the subject is the package name followed by " feedback 2".
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                    .putExtra(Intent.EXTRA_SUBJECT, getPackageName() + " feedback " + getIntent().getIntExtra("type", 0))
                    .putExtra(Intent.EXTRA_TEXT, text.getText().toString()));
            finish();
        });
    }
}
