package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page whose address comes in the extra "url", else the app's own.
 */
public class PrivacyActivity extends AppCompatActivity {
    public static final String PRIVACY_POLICY_URL = "https://apps.example/privacy-policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : PRIVACY_POLICY_URL);
    }
}
