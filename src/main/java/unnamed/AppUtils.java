package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.ui.PrefsStore;
import fenvaro.iab.lib.vip.VipChecker;
import power.hd.videoplayer.R;

/**
 * The promotion SDK's facade as the home screen uses it: gift (recommended) apps, promotions, the VIP
 * state and the exit dialog. There is no promotion server here, so the app list loads empty and no
 * promotion shows; the VIP state is the billing manager's.
 */
public final class AppUtils {
    private static ArrayList<AppListItem> appList = new ArrayList<>();

    private AppUtils() {
    }

    /** Loads the app list named by path from the promotion server and reports it on the main thread. */
    public static void loadAppList(Activity activity, AppListListener listener, String path) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAppListLoaded(new ArrayList<>()));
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

    public static boolean isGiftDisabled() {
        return false;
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
}
