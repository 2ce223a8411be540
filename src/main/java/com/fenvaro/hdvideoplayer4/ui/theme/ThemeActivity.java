/*
 * Lets the user pick a theme color from a horizontal list and applies it as a skin. A tap on a
 * swatch goes from ThemeColorAdapter to onThemeSelected, which stores the color resource, paints
 * the preview and calls applyTheme. SkinCompatManager then reports back through
 * themeChangeListener. On success the color is published on LiveDataBus and the system bars are
 * recolored. Back and the menu item both open MainActivity and finish this screen.
 */
package com.fenvaro.hdvideoplayer4.ui.theme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

import bus.LiveDataBus;
import theme.ColorUtil;
import skin.support.SkinCompatManager;

@Deprecated
public class ThemeActivity extends AppCompatActivity {

    private int themeColor;
    private AppCompatImageView swatchView;

    @Override
    public AppCompatDelegate getDelegate() {
        // Returns the skin library's delegate, tied to this activity, in place of AppCompat's
        // default one.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity instead of calling super, then finishes so this screen does not stay
        // under it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);

        Window window = getWindow();
        if (window != null) {
            // The flag lets the window paint its own bar backgrounds; without it the two color
            // setters below have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = ColorUtil.getColor(this, R.color.e);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }

        Toolbar toolbar = findViewById(R.id.s3);
        RecyclerView listView = findViewById(R.id.a3);
        swatchView = findViewById(R.id.N0);

        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle(R.string.w0);
        swatchView.setBackgroundColor(ColorUtil.getColor(this, R.color.e));

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ThemeColorAdapter adapter = new ThemeColorAdapter(this);
        listView.setAdapter(adapter);
        // Until this listener is set, row clicks do nothing, since the adapter's onClick checks
        // for a listener first.
        adapter.setListener((view, position) -> onThemeSelected(adapter, view, position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same exit as onBackPressed; the call still falls through to super.
        if (id == R.id.e) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onThemeSelected(ThemeColorAdapter adapter, View view, int position) {
        // themeColor must be set before loadSkin, because onSuccess publishes it. It holds a
        // color resource id, not a color value.
        themeColor = adapter.getColorRes(position);
        swatchView.setBackgroundResource(themeColor);
        applyTheme(adapter.getColorName(position));
    }

    private void applyTheme(String colorName) {
        // "origin" is loaded as an empty skin name with no strategy; every other name is passed
        // through as a built-in skin.
        if (TextUtils.equals(colorName, "origin")) {
            SkinCompatManager.getInstance().loadSkin("", themeChangeListener, SkinCompatManager.SKIN_LOADER_STRATEGY_NONE);
        } else {
            SkinCompatManager.getInstance().loadSkin(colorName, themeChangeListener, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
        }
    }

    /**
     * Shared by both loadSkin branches. onStart and onFailed do nothing, so a failed load leaves
     * the preview painted but the bars and the bus unchanged.
     */
    private SkinCompatManager.SkinLoaderListener themeChangeListener = new SkinCompatManager.SkinLoaderListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            // Sends the stored resource id, not a resolved color, and switches night mode off on
            // the bus; the adapter has already saved is_night as false.
            LiveDataBus.get().with("theme_change", Integer.class).setValue(themeColor);
            LiveDataBus.get().with("is_night_mode", Boolean.class).setValue(false);

            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Here the status bar takes e and the navigation bar takes k, while onCreate set
                // both to e.
                window.setStatusBarColor(ColorUtil.getColor(ThemeActivity.this, R.color.e));
                window.setNavigationBarColor(ColorUtil.getColor(ThemeActivity.this, R.color.k));
            }
        }

        @Override
        public void onFailed(String errMsg) {

        }
    };

}
