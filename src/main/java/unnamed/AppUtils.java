package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import androidx.appcompat.app.AlertDialog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.ui.PrefsStore;
import fenvaro.iab.lib.vip.VipChecker;
import power.hd.videoplayer.R;

/**
 * The promotion SDK's facade as the home screen uses it: gift (recommended) apps, promotions, the VIP
 * state and the exit dialog. The gift apps come from the promotion server, whose address is the setting
 * promotion.server; no promotion shows; the VIP state is the billing manager's.
 */
public final class AppUtils {
    private static ArrayList<AppListItem> appList = new ArrayList<>();

    private AppUtils() {
    }

    /**
     * Loads the app list named by path from the promotion server and reports it on the main thread; an
     * unreachable server or a list it cannot read gives an empty list. The list is XML:
     * {@code <apps><app package="..." title="..." description="..." descriptionKey="..." icon="url"/></apps>}.
     */
    public static void loadAppList(Activity activity, AppListListener listener, String path) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<AppListItem> list = fetchAppList(path);
            main.post(() -> listener.onAppListLoaded(list));
        }, "app-list").start();
    }

    private static ArrayList<AppListItem> fetchAppList(String path) {
        ArrayList<AppListItem> list = new ArrayList<>();
        try {
            URL url = new URL(new URL(System.getProperty("promotion.server", "http://promo.example/")), path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                        list.add(new AppListItem(parser.getAttributeValue(null, "package"),
                                parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "description"),
                                parser.getAttributeValue(null, "descriptionKey"), parser.getAttributeValue(null, "icon")));
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.w("AppUtils", "app list not loaded: " + path, e);
            list.clear();
        }
        return list;
    }

    public static void initPromotion(Activity activity) {
    }

    public static void resumePromotion(Activity activity) {
    }

    public static boolean shouldShowPromotion() {
        return false;
    }

    public static void showPromotion(Activity activity) {
    }

    public static void showStartPromotion(Activity activity) {
    }

    public static boolean hasGiftApps(Context context) {
        return !appList.isEmpty();
    }

    /** Gifts are off while the promotion server lists no app. */
    public static boolean isGiftDisabled() {
        return appList.isEmpty();
    }

    public static boolean isGiftClicked(Context context) {
        return (boolean) PrefsStore.getObject(context, "gift_clicked", false);
    }

    public static void setGiftClicked(Context context) {
        PrefsStore.putObject(context, "gift_clicked", true);
    }

    public static void setAppList(ArrayList<AppListItem> list) {
        appList = list;
    }

    public static ArrayList<AppListItem> getAppList() {
        return appList;
    }

    public static void refreshAppList(Activity activity) {
    }

    public static boolean isVip(Context context) {
        return new VipChecker(context).isVip();
    }

    /** The VIP state is read from the billing manager's verified purchases, so nothing is kept here. */
    public static void setVip(Context context, boolean vip) {
    }

    /** Opens the app's store page to rate it. */
    public static void rate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /** Whether the "purchases restored" toast is kept back; nothing here keeps it back. */
    public static boolean isPurchaseToastSuppressed(Context context) {
        return false;
    }

    public static boolean isAdHidden(Context context) {
        return false;
    }

    public static void release() {
        appList = new ArrayList<>();
    }

    /** Asks before leaving the app; OK finishes the activity. */
    public static void showExitDialog(Activity activity, int styleRes) {
        new AlertDialog.Builder(activity, styleRes)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Shares the app's store page through the chooser. */
    public static void share(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + activity.getPackageName()), null));
    }
}
