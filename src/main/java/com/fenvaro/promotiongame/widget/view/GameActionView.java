/*
 * Builds a clickable game-center entry for an action bar: an animated icon loaded with Glide, a
 * badge area, and a click that logs an analytics event and opens the game list. The event map is
 * shared between the click listener and setEventFrom, so a later setEventFrom changes the "from"
 * value sent on every following click. Badge visibility and clickability come from the first value
 * read from the "fenvaro_game_visible" bus channel.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import bus.LiveDataBus;

@Keep
public class GameActionView extends FrameLayout {
    private Map<String, String> mEventMap;

    public GameActionView(@NonNull Context context) {
        this(context, null);
    }

    public GameActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the layout and makes inflate return this view itself, so
        // contentView, its layout params and its click listener all belong to GameActionView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.promotion_game_layout_game_action_view, this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ConstraintLayout constraintLayout = contentView.findViewById(R.id.layout_game);
        AppCompatImageView ivGame = contentView.findViewById(R.id.iv_game);
        // Loads a bundled animated resource; for WebP animations the optional transform
        // center-crops each frame, and the custom target sets whatever drawable arrives, null
        // included.
        Glide.with(getContext())
                .load(R.drawable.promotion_game_ic_game_center_animation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                .into(new ImageViewTarget<Drawable>(ivGame) {
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        ivGame.setImageDrawable(resource);
                    }
                });
        // Default source tag for analytics, kept until setEventFrom replaces it.
        mEventMap = new HashMap<>();
        mEventMap.put("from", "action_bar");
        // The map is read at click time, so each click sends the "from" value current at that
        // moment.
        contentView.setOnClickListener(v -> {
            MobclickAgent.onEvent(context, "game_center", mEventMap);
            context.startActivity(new Intent(context, GameListActivity.class));
        });
        // Shows or hides the game badge and enables clicks from the "fenvaro_game_visible" flag. A
        // null value changes nothing but still ends observation.
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible != null) {
                    contentView.setEnabled(visible);
                    int visibility = visible ? View.VISIBLE : View.GONE;
                    constraintLayout.setVisibility(visibility);
                }
                // Only the first value is needed, so stop observing afterwards
                LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).removeObserver(this);
            }
        };
        // observeForever registers without a lifecycle owner, so removal depends on the observer's
        // own removeObserver call.
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class)
                .observeForever(observer);
    }

    /**
     * Overwrites the "from" entry read by the click listener; init always creates the map, so the
     * null check only matters if that changes.
     */
    public void setEventFrom(String from) {
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
        mEventMap.put("from", from);
    }
}
