package net.fenvaro.android.xmlparser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.fenvaro.android.xmlparser.GiftActivity;

import power.hd.videoplayer.R;

import unnamed.AppUtils;

/**
 * The gift item's action view in the toolbar: a gift icon with a dot while there are gift apps the
 * user has not looked at; a tap opens the gift apps.
 */
public class GiftBadgeActionView extends FrameLayout {
    private final View badge;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gift_badge_action_view, this);
        badge = findViewById(R.id.gift_badge);
        setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), GiftActivity.class));
            refreshBadge();
        });
        // The menu makes a new view each time it is rebuilt: the dot shows from the start.
        refreshBadge();
    }

    public void refreshBadge() {
        boolean show = AppUtils.hasGiftApps(getContext()) && !AppUtils.isGiftClicked(getContext());
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
