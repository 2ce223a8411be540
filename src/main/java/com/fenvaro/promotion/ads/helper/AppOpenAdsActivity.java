/*
 * A bare activity whose only content is an empty FrameLayout that the app open ad manager fills
 * with its ad. It checks readiness first and finishes at once when no ad is ready. Otherwise it
 * stays until the manager reports that showing failed or the ad ended, and then it finishes.
 */
package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import ads.appopen.AppOpenAdManager;
import callback.AdOutcomeCallback;

/**
 * Shows a ready app open ad full screen and closes when it ends or fails; with no ad ready it
 * closes at once.
 */
public class AppOpenAdsActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AppOpenAdsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The container becomes the content before the readiness check, so the view the ad is
        // shown into is already attached.
        setContentView(content);
        AppOpenAdManager manager = AppOpenAdManager.getInstance(getApplication());
        if (!manager.isAppOpenReady(this)) {
            finish();
            return;
        }
        manager.showAppOpenAdInView(this, content, new AdOutcomeCallback() {
            @Override
            public void onShowFailed(String errorMsg) {
                finish();
            }

            @Override
            public void onShowStarted() {
            }

            @Override
            public void onShowEnded() {
                finish();
            }
        });
    }
}
