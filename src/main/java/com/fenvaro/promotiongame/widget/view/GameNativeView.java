/*
 * Shows a promotional banner for one game chosen at random from a list, in one of three layout
 * sizes, with actions that open the game list or that game's detail page while logging analytics
 * events. Callers fill the list with setRandomGames and then call randomDrawable, which picks
 * mRandomIndex and loads that game's ad image; intentToGameDetail later opens the game at that
 * same index. The constructor's own randomDrawable call does nothing because the list is still
 * empty then. Content visibility follows the first value on the "fenvaro_game_visible" bus
 * channel.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import bus.LiveDataBus;

@Keep
public class GameNativeView extends FrameLayout {
    /**
     * Size codes matched in init against the size attribute; any other value falls back to the
     * large layout.
     */
    public static final int SIZE_LARGE = 100;
    public static final int SIZE_NORMAL = 101;
    public static final int SIZE_MINI = 102;

    private List<Game> mGameList;

    private AppCompatImageView mGameBgImageView;

    private Random mRandom;

    private Map<String, String> mGameCenterEventMap;

    private Map<String, String> mNativeGameEventMap;

    private Map<String, String> mTopGameEventMap;

    private int mSize;

    /**
     * Index into mGameList of the game whose image was last shown; it starts at 0 and only
     * randomDrawable updates it, so it can point past a newer, shorter list.
     */
    private int mRandomIndex;

    public GameNativeView(Context context) {
        this(context, null);
    }

    public GameNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGameList = new ArrayList<>();
        mRandom = new Random(System.currentTimeMillis());
        mGameCenterEventMap = new HashMap<>();
        mGameCenterEventMap.put("from", "native_view");
        mNativeGameEventMap = new HashMap<>();
        mTopGameEventMap = new HashMap<>();
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.GameNativeView, defStyleAttr, 0);
        mSize = attrArray.getInt(R.styleable.GameNativeView_size, SIZE_LARGE);
        attrArray.recycle();
        init(context);
    }

    private void init(Context context) {
        int layoutId;
        if (mSize == SIZE_MINI) {
            layoutId = R.layout.promotion_game_layout_game_native_mini;
        } else if (mSize == SIZE_NORMAL) {
            layoutId = R.layout.promotion_game_layout_game_native_normal;
        } else {
            layoutId = R.layout.promotion_game_layout_game_native_large;
        }
        // The layout is inflated unattached and added as a child filling the width, so the
        // visibility observer hides only this child and setSize can drop it with removeAllViews.
        View contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGameBgImageView = contentView.findViewById(R.id.iv_bg_game_center);
        randomDrawable();
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible != null) {
                    int visibility = visible ? View.VISIBLE : View.GONE;
                    contentView.setVisibility(visibility);
                }
                // Only the first value is needed, so stop observing afterwards
                LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).removeObserver(this);
            }
        };
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).observeForever(observer);
    }

    /**
     * Returns a value in [0, bound); e.g. size 3 gives 0, 1 or 2. bound must be positive or
     * nextInt throws, which randomDrawable ensures by returning on an empty list.
     */
    private int makeRandomNumber(int bound) {
        return mRandom.nextInt(bound) % (bound + 1);
    }

    public void intentToGameDetail(Context context) {
        if (!mGameList.isEmpty()) {
            // Guards against an index left over from an earlier, longer list, since setRandomGames
            // does not reset it.
            if (mRandomIndex < 0 || mRandomIndex >= mGameList.size()) {
                return;
            }
            MobclickAgent.onEvent(context, "game_center", mGameCenterEventMap);
            Intent listIntent = new Intent(context, GameListActivity.class);
            Intent detailIntent = new Intent(context, GameActivity.class);
            Game game = mGameList.get(mRandomIndex);
            detailIntent.putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", game);
            // Starting both intents together puts the list under the detail screen, so going back
            // from the detail lands on the list.
            context.startActivities(new Intent[]{listIntent, detailIntent});
            // The same title goes into both maps, replacing any title from an earlier tap.
            mNativeGameEventMap.put("game_title", game.getTitle());
            mTopGameEventMap.put("game_title", game.getTitle());
            MobclickAgent.onEvent(context, "native_game", mNativeGameEventMap);
            MobclickAgent.onEvent(context, "top_games", mTopGameEventMap);
        }
    }

    public void intentToGameList(Context context) {
        MobclickAgent.onEvent(context, "game_center", mGameCenterEventMap);
        context.startActivity(new Intent(context, GameListActivity.class));
    }

    public void randomDrawable() {
        int randomIndex;
        String imgUrl;
        if (mGameList.size() == 0) {
            return;
        }
        // With 4 games, for example, the index is 0 to 3, and it is stored so a later detail tap
        // opens the pictured game.
        randomIndex = makeRandomNumber(mGameList.size());
        mRandomIndex = randomIndex;
        imgUrl = mGameList.get(randomIndex).getAdUrl();
        // If the ad image fails to load, the bundled failure drawable is shown instead.
        Glide.with(getContext())
                .load(imgUrl)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                .error(R.drawable.promotion_drawable_game_pic_load_failed)
                .into(mGameBgImageView);
    }

    public void setEventFrom(String from) {
        if (mGameCenterEventMap == null) {
            mGameCenterEventMap = new HashMap<>();
        }
        mGameCenterEventMap.put("from", from);
    }

    /**
     * A null list leaves the current games in place; otherwise the games are copied into the
     * view's own list, and the image is not refreshed until randomDrawable runs.
     */
    public void setRandomGames(List<Game> games) {
        if (games == null) {
            return;
        }
        mGameList.clear();
        mGameList.addAll(games);
    }

    /**
     * Rebuilds the content for the new size: the old child is removed, a new layout is inflated, a
     * new image is picked and a new one-shot visibility observer is registered.
     */
    public void setSize(int size) {
        mSize = size;
        removeAllViews();
        init(getContext());
    }
}
