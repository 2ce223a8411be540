/*
 * Provides a navigation-bar entry for the game center whose intentToGame action logs an analytics
 * event tagged with a "from" source and opens the game list.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@Keep
public class GameNavigationItemView extends FrameLayout {
    private Map<String, String> mEventMap;

    public GameNavigationItemView(Context context) {
        this(context, null);
    }

    public GameNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With this as root the layout is attached to this view and inflate returns this view, so
        // the layout params below apply to GameNavigationItemView itself.
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.promotion_game_layout_game_navigation, this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEventMap = new HashMap<>();
        // Default source tag, kept until setEventFrom replaces it; intentToGame sends whatever
        // value is current.
        mEventMap.put("from", "navigation_bar");
    }

    /**
     * Logs the event before starting the activity; nothing here wires this to a click, so the
     * caller decides when it runs.
     */
    public void intentToGame(Context context) {
        MobclickAgent.onEvent(context, "game_center", mEventMap);
        Intent intent = new Intent(context, GameListActivity.class);
        context.startActivity(intent);
    }

    public void setEventFrom(String from) {
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
        mEventMap.put("from", from);
    }
}
