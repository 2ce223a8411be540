/*
 * Runs one Robolectric test that builds an activity as Android would launch it and prints its
 * visible view tree. main runs that test through JUnitCore so the class can be started as a
 * program; it prints each failure trace and exits with 1 when any test fails. The playback service
 * is bound before the activity is built. The main looper is idled so that posted work has run
 * before print walks the decor view.
 */
package com.fenvaro.hdvideoplayer4;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app under Robolectric: the Application from the manifest, then the activity named by
 * -Dactivity (default: the manifest's launcher) with the Intent Android would give it; prints each
 * visible view's id, class and text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With no -Dactivity the name is empty, and the manifest's launcher activity is used.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            // resolveActivity returns null when nothing in the package answers MAIN with the
            // LAUNCHER category.
            if (info == null) throw new IllegalStateException("no launcher activity in the manifest: name one with -Dactivity=");
            name = info.activityInfo.name;
        } else {
            // A leading dot marks a name relative to the package, as in the manifest: .ui.Home
            // becomes the package name followed by .ui.Home.
            if (name.startsWith(".")) name = context.getPackageName() + name;
            intent = new Intent();
        }
        intent.setClassName(context, name);
        TestScreens.bindPlaybackService((Application) context);
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Activity: " + name);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree, because this return comes
        // before the loop over children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A TextView always prints, even with empty text, because its text string still holds the
        // quotes; any other view prints only when it has an id.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry makes this lookup throw, so the raw number is printed
            // instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
