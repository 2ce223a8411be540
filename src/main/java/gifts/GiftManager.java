package gifts;

import android.content.Context;

import config.AppConfigProvider;

import java.io.File;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import unnamed.AppListItem;
import unnamed.AppUtils;

/** The gift (recommended) apps the promotion server listed, as the rate and exit dialogs show them. */
public final class GiftManager {
    /** Where the gift icons are kept: a folder in the app's cache. */
    public static String imageCachePath = new File(AbstractApplication.getApplication().getCacheDir(), "gifts").getPath();

    private GiftManager() {
    }

    public static List<AppListItem> getGifts() {
        return AppUtils.getAppList();
    }

    /** VIP users and lists without apps show no gift. */
    public static boolean isGiftHidden(Context context) {
        return AppUtils.isVip(context) || AppUtils.isGiftDisabled();
    }

    /** The app's tag, which store referrers carry. */
    public static String getReferrerTag() {
        Object app = AbstractApplication.getApplication();
        return app instanceof AppConfigProvider ? ((AppConfigProvider) app).getAppTag() : "";
    }
}
