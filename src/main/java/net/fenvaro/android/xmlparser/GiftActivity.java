/*
 * Shows the gift apps listed by AppUtils, one inflated row each, or a plain note when the list is
 * empty. onCreate first shows the note and marks the gifts as seen, then replaces the note with a
 * scrolling list when apps exist. Icons come from GiftImageLoader: a cached one is set at once,
 * others when their download finishes.
 */
package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import gifts.GiftImageLoader;
import gifts.GiftManager;

import net.fenvaro.android.xmlparser.gift.GiftTextHelper;

import power.hd.videoplayer.R;

import store.StoreLauncher;

import unnamed.AppListItem;
import unnamed.AppUtils;

/**
 * The recommended (gift) apps screen: the apps of the promotion server's list, or a note that there are
 * none; opening it counts as having looked at the gifts.
 */
public class GiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_app_recommend);
        TextView empty = new TextView(this);
        empty.setText(R.string.gift_empty);
        setContentView(empty);
        // Marked before the list is checked, so the gifts count as seen even when there are none.
        AppUtils.setGiftClicked(this);
        if (!AppUtils.getAppList().isEmpty()) {
            showApps();
        }
    }

    /** One row per gift app; a tap opens its store page. */
    private void showApps() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (AppListItem app : AppUtils.getAppList()) {
            // Inflating against the list without attaching gives the row the list's layout params;
            // the row is added at the end of the loop.
            View row = getLayoutInflater().inflate(R.layout.h11_gift_row, list, false);
            GiftTextHelper.showTitle(row.findViewById(R.id.gift_title), GiftTextHelper.getTitleData(this),
                    app.getTitle(), app.getPackageName());
            GiftTextHelper.showDescription(row.findViewById(R.id.gift_description),
                    GiftTextHelper.getDescriptionData(this), app.getDescription(), app.getDescriptionKey());
            ImageView icon = row.findViewById(R.id.gift_icon);
            // The callback runs on the main thread and sets this row's own icon; a null result
            // leaves the icon as inflated.
            Bitmap bitmap = new GiftImageLoader().loadImage(GiftManager.imageCachePath, app, (name, loaded) -> {
                if (loaded != null) {
                    icon.setImageBitmap(loaded);
                }
            });
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            }
            // One listener serves both the row and its download button, so either opens the same
            // store page.
            View.OnClickListener open = v -> StoreLauncher.openStore(this, app.getPackageName());
            row.setOnClickListener(open);
            row.findViewById(R.id.gift_download).setOnClickListener(open);
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
