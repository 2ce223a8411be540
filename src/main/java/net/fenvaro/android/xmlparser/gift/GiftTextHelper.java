package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;

import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

/** Shows a gift app's texts, falling back where the list gives none. */
public final class GiftTextHelper {

    private GiftTextHelper() {
    }

    /** What the title is resolved against: the context. */
    public static Object getTitleData(Context context) {
        return context;
    }

    public static Object getDescriptionData(Context context) {
        return context;
    }

    public static void showTitle(MarqueeTextView view, Object titleData, String title, String fallback) {
        view.setText(TextUtils.isEmpty(title) ? fallback : title);
    }

    /** Without a description, the string resource named by key (in the user's language) is shown. */
    public static void showDescription(MarqueeTextView view, Object descriptionData, String description, String key) {
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(key)) {
            Context context = (Context) descriptionData;
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                description = context.getString(id);
            }
        }
        view.setText(description);
    }
}
