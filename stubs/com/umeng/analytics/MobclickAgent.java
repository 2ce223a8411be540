// Stand-in for Umeng analytics (com.umeng.analytics, not served by Maven Central): it sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Page-session and event analytics: each call is accepted and nothing is recorded or sent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
