/*
 * Builds the SDK's three dialogs: an update prompt, a promotional confirm dialog, and an exit
 * dialog. The exit dialog shows an app-open ad if one is loaded, otherwise one gift card. Each
 * method stands alone and shares no state. Only the exit dialog reports back, through
 * ResultCallback, and it calls back at once with -1 when it has neither an ad nor a gift to show.
 */
package app.promo.gift;

import ads.appopen.AppOpenAdManager;

import gifts.GiftImageLoader;
import gifts.GiftManager;

import listeners.ConfirmListener;

import store.StoreLauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.promotion.ads.widget.view.MarqueeButton;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

import java.util.List;

import unnamed.AppListItem;

import net.fenvaro.android.xmlparser.gift.GiftTextHelper;
import net.fenvaro.android.xmlparser.update.UpdateResult;
import net.fenvaro.promotionsdk.R;

/** Các dialog của promotion-sdk. */
public abstract class PromoDialogs {

    /** Dialog cập nhật. */
    public static AlertDialog createUpdateDialog(final Activity activity, final UpdateResult result) {
        // The dialog can be cancelled only when there is no new package name, so a forced update
        // cannot be dismissed with the back key.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(TextUtils.isEmpty(result.getNewPackageName()))
                .setTitle(R.string.update_title)
                .setMessage(result.getMessage())
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> { })
                .create();
        // The button exists only once the dialog is shown; replacing its click listener here stops
        // the default auto-dismiss, so a forced-update dialog stays open after opening the store.
        dialog.setOnShowListener(dialog1 -> {
            Button updateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            updateButton.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(result.getNewPackageName())) {
                    StoreLauncher.openStore(activity, result.getNewPackageName());
                } else {
                    dialog.dismiss();
                }
            });
        });
        return dialog;
    }

    /** Dialog quảng bá. */
    public static AlertDialog createPromoDialog(final Context context, final ConfirmListener confirmListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_promo, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.PromoDialogStyle)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.promo_confirm, (dialog1, which) -> {
                    // The listener runs before the dialog is dismissed.
                    confirmListener.onConfirm();
                    dialog1.dismiss();
                })
                .create();
        // The color is applied on show because the button is not yet created before then.
        dialog.setOnShowListener(dialog1 -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#2C72FF")));
        // The close view dismisses without calling confirmListener.
        dialogView.findViewById(R.id.promo_close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /** Dialog thoát: hiện quảng cáo nếu có, nếu không thì hiện một gift. */
    public static void showExitDialog(final Activity activity, String giftName, final ResultCallback callback) {
        FrameLayout adLayout = AppOpenAdManager.getInstance(activity.getApplication()).getAppOpenAdContainer();
        List<AppListItem> giftItems = GiftManager.getGifts();
        Integer noResult = -1;
        // && binds tighter than ||, so a dialog is built when the ad container has children or the
        // gift list is non-empty.
        if (adLayout != null && adLayout.getChildCount() != 0 || giftItems != null && !giftItems.isEmpty()) {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_exit, null, false);
            View giftLayout = dialogView.findViewById(R.id.exit_gift_layout);
            // A loaded ad takes priority, and the gift card is used only when the container is
            // missing or empty.
            if (adLayout == null || adLayout.getChildCount() <= 0) {
                if (giftItems == null || giftItems.isEmpty()) {
                    callback.onResult(noResult);
                    return;
                }
                giftLayout.setVisibility(View.VISIBLE);
                final AppCompatImageView giftImageView = dialogView.findViewById(R.id.gift_icon);
                MarqueeTextView tv_name = dialogView.findViewById(R.id.gift_title);
                MarqueeTextView tv_description = dialogView.findViewById(R.id.gift_description);
                MarqueeButton bt_download = dialogView.findViewById(R.id.gift_download);
                // The first gift is the fallback; a package name equal to giftName replaces it,
                // and a null giftName matches no package.
                AppListItem gift = giftItems.get(0);
                for (AppListItem giftItem : giftItems) {
                    if (TextUtils.equals(giftItem.getPackageName(), giftName)) {
                        gift = giftItem;
                        break;
                    }
                }
                GiftTextHelper.showTitle(tv_name, GiftTextHelper.getTitleData(activity), gift.getTitle(), gift.getTitle());
                GiftTextHelper.showDescription(tv_description, GiftTextHelper.getDescriptionData(activity),
                        gift.getDescription(), gift.getDescriptionKey());
                Bitmap bitmap = new GiftImageLoader().loadImage(GiftManager.imageCachePath, gift, (name, loaded) -> {
                    if (loaded != null) {
                        giftImageView.setImageBitmap(loaded);
                    }
                });
                if (bitmap != null) {
                    giftImageView.setImageBitmap(bitmap);
                }
                final AppListItem selectedGift = gift;
                // The URL appends the percent-encoded referrer to the gift's package name; the
                // whole card and its button share this listener.
                View.OnClickListener downloadListener = v -> StoreLauncher.openStore(activity,
                        selectedGift.getPackageName() + "&referrer=utm_source%3Dacme_exit_rate_ad_"
                                + GiftManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
                giftLayout.setOnClickListener(downloadListener);
                bt_download.setOnClickListener(downloadListener);
            } else {
                giftLayout.setVisibility(View.GONE);
                FrameLayout adContainer = dialogView.findViewById(R.id.exit_ad_container);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                // A view can have only one parent, so the ad's previous parent is emptied before
                // the ad is added here.
                if (adLayout.getParent() != null) {
                    ((ViewGroup) adLayout.getParent()).removeAllViews();
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = android.view.Gravity.CENTER;
                adContainer.addView(adLayout, params);
            }
            // Cancel only dismisses and never calls the callback; the confirm button reports -1,
            // the same value used when no dialog is shown.
            Dialog dialog = new AlertDialog.Builder(activity, R.style.ExitDialogStyle)
                    .setView(dialogView)
                    .setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                    .setPositiveButton(R.string.exit_confirm, (dialog1, which) -> {
                        callback.onResult(-1);
                        dialog1.dismiss();
                    })
                    .create();
            // An outside tap cannot close the dialog, so the user must choose a button or press
            // back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        // With neither an ad nor a gift, the caller gets -1 at once and no dialog is shown.
        callback.onResult(noResult);
    }
}
