/*
 * Runs the app's main screen: a navigation drawer around a navigation-component fragment host,
 * with pull to refresh, a banner ad and VIP state. onCreate sets up the window, billing, ads and
 * drawer, registers LiveData observers, and then checks storage permission. A granted check starts
 * a video scan through VideoListViewModel, and the scan's result on getUriSetLiveData stops the
 * refresh spinner. Permission answers return under request codes 1 (scan) and 2 (replay the last
 * video), and screen results under 16, 17 and 1365. Purchase state comes from BillingManager, the
 * purchase screen result or the is_purchased bus event, and each of these paths hides the ad
 * container and the recommendation item.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.hdvideoplayer4.ShareViewModel;
import com.fenvaro.iab.ui.PurchasesActivity;
import com.fenvaro.iab.ui.VIPActivity;
import com.fenvaro.videostorecompat.db.VideoStoreDatabase;
import app.videolist3.VideoListViewModel;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.view.GiftBadgeActionView;

import power.hd.videoplayer.R;

import androidx.navigation.NavController;
import unnamed.AppUtils;
import androidx.core.view.MenuItemCompat;
import androidx.preference.PreferenceManager;
import androidx.navigation.NavDestination;
import com.umeng.analytics.MobclickAgent;
import androidx.navigation.NavGraph;
import app.player.PlayerManager;
import ads.appopen.AppOpenAdManager;
import app.ui.AdsHelper;
import unnamed.DrawerToggle;
import unnamed.UrlTextWatcher;
import unnamed.BillingManager;
import androidx.lifecycle.ViewModelProvider;
import entity.VideoEntity;
import params.IabParams;
import unnamed.SkinManager;
import androidx.sqlite.db.SimpleSQLiteQuery;
import app.ui.PrefsStore;
import app.ui.EditTextHelper;
import app.ui.PermissionUtils;
import model.Purchase;
import androidx.navigation.Navigation;
import unnamed.AppListItem;
import unnamed.AppListListener;
import theme.ColorUtil;
import androidx.navigation.ui.AppBarConfiguration;
import com.google.android.gms.ads.MobileAds;
import unnamed.BadgeDrawerArrowDrawable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.ui.NavigationUI;
import unnamed.BaseActivity;
import androidx.appcompat.app.AppCompatDelegate;
import bus.LiveDataBus;
import unnamed.BackgroundTask;
import androidx.core.app.ActivityCompat;

/**
 * The activity is its own listener for pull to refresh, drawer item clicks, app-list loading, skin
 * loading and billing callbacks, so each of these arrives as a method call on this class and can
 * use its fields directly.
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener, AppListListener, SkinManager.SkinLoaderListener, BillingManager.BillingUpdateListener {

    /**
     * Set in onCreate. The destination listener, onBackPressed, handleNavigateUp and
     * updateDrawerLock all read its current destination.
     */
    private NavController navController;
    private DrawerLayout drawerLayout;
    /**
     * Toolbar arrow with a badge dot. The badge starts hidden, is shown only by onAppListLoaded
     * for non-VIP users, and is hidden again when a purchase is reported.
     */
    private BadgeDrawerArrowDrawable drawerArrowDrawable;

    private ImageView headerImage;
    /**
     * Action view of the gift menu item. It stays null until onCreateOptionsMenu runs, so every
     * use checks it for null first.
     */
    private GiftBadgeActionView giftBadge;

    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NavigationView navigationView;
    /**
     * These three header views are set only in setupNavigationHeader and are returned by the
     * public getters further down.
     */
    private RelativeLayout promotionLayout;
    private ImageView promotionIcon;
    private TextView promotionInfo;

    private FrameLayout adContainer;
    /**
     * Created in setupObservers. It takes the scan request and the sort orders, and its uri-set
     * LiveData reports when a scan finishes.
     */
    private VideoListViewModel mediaViewModel;
    /**
     * Holds the last permission snackbar so that a later grant can dismiss it. Each new denial
     * replaces it with a new indefinite snackbar.
     */
    private Snackbar snackbar;
    private BillingManager billingManager;
    /**
     * Becomes true when a loaded purchase record has state 1 or the purchase screen reports
     * success. It decides between VIPActivity and PurchasesActivity in the drawer.
     */
    private boolean isPurchased;

    static {
        // Lets vector drawables load from resources through AppCompat. The static block runs once
        // per class load, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // From Lollipop on, the layout extends under the status bar, which gets a black tint with
        // alpha 0x21 (33 of 255, about 13%). The navigation bar uses the card background in night
        // mode and the primary color otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0x21, 0x00, 0x00, 0x00));
            window.setNavigationBarColor(ColorUtil.getColor(this,
                    (boolean) PrefsStore.getObject(this, "is_night", false) ? R.color.colorCardBackground : R.color.colorPrimary));
        }

        // Billing setup starts before the views are looked up. For that reason onPurchasesLoaded
        // checks adContainer, navigationView and headerImage for null before using them.
        billingManager = new BillingManager(this, this);
        billingManager.startSetup();

        // Ads are initialized for every user. Whether a banner is actually shown is decided later
        // in loadBannerAd.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Because this activity is passed as the listener, the loaded list arrives in
        // onAppListLoaded.
        AppUtils.loadAppList(this, this, "V2/MediaAppList.xml");
        AppUtils.initPromotion(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        navigationView = findViewById(R.id.navigation_view);
        adContainer = findViewById(R.id.fl_ad_container);
        // The header at index 0 holds the image that switches to the VIP picture when a purchase
        // is reported.
        headerImage = navigationView.getHeaderView(0).findViewById(R.id.iv_header);

        loadBannerAd();
        // setupObservers creates mediaViewModel. loadVideos needs it, so this call has to come
        // before checkStoragePermission at the end of onCreate.
        setupObservers();

        toolbar.setPopupTheme(R.style.AppTheme_Popup);
        setSupportActionBar(toolbar);
        // The badge text view inside the recommend item's action view is passed to DrawerToggle
        // along with the toolbar and drawer.
        TextView badge = navigationView.getMenu().findItem(R.id.nav_app_recommend).getActionView().findViewById(R.id.tv_badge);
        drawerArrowDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
        drawerArrowDrawable.setShowBadge(false);
        DrawerToggle drawerListener = new DrawerToggle(this, this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close, badge);
        drawerListener.syncState();
        drawerLayout.addDrawerListener(drawerListener);
        navigationView.setNavigationItemSelectedListener(this);

        // When the folder view was last chosen, the graph is inflated again with the folder
        // fragment as its start destination. Otherwise the controller keeps the graph it already
        // has.
        boolean isFolder = (boolean) PrefsStore.getObject(this, "is_folder_view", false);
        navController = Navigation.findNavController(this, R.id.fragment_main);
        if (isFolder) {
            NavGraph graph = navController.getNavInflater().inflate(R.xml.navigation_main);
            graph.setStartDestination(R.id.fragment_folder);
            navController.setGraph(graph);
        }
        // Both list screens are top-level destinations, so the toolbar shows the drawer icon on
        // them instead of an up arrow.
        Set<Integer> ids = new HashSet<>();
        ids.add(R.id.fragment_video);
        ids.add(R.id.fragment_folder);
        AppBarConfiguration configuration = new AppBarConfiguration.Builder(ids)
                .setDrawerLayout(drawerLayout)
                .build();
        NavigationUI.setupWithNavController(toolbar,navController,configuration);
        // On details, the drawer is locked closed directly and pull to refresh is left as it is.
        // On settings, updateDrawerLock(true) also turns refresh off. Any other destination
        // unlocks both and, 500 ms later, sets the badge drawable on the toggle again.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            int destinationId = destination.getId();
            switch (destinationId) {
                case R.id.fragment_details:
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                case R.id.fragment_settings:
                    updateDrawerLock(true);
                    break;
                default:
                    updateDrawerLock(false);
                    new Handler().postDelayed(() -> drawerListener.setDrawerArrowDrawable(drawerArrowDrawable), 500);
                    break;
            }
        });
        // The title matches the start destination chosen above: the folder title for folder view,
        // otherwise the video title.
        getSupportActionBar().setTitle(isFolder ? R.string.menu_folder : R.string.video);

        // Fills the promotion fields and sets the VIP-dependent drawer titles before the badge
        // drawable is attached.
        setupNavigationHeader();
        drawerListener.setDrawerArrowDrawable(drawerArrowDrawable);

        // The night-mode item shows the opposite mode. While night mode is on it offers light
        // mode, and the other way round.
        boolean isNight = (boolean) PrefsStore.getObject(this, "is_night", false);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_night_mode);
        item.setIcon(isNight ? R.drawable.ic_light_mode : R.drawable.ic_night_mode);
        item.setTitle(isNight ? R.string.nav_light_mode : R.string.nav_night_mode);
        // A null tint list keeps the drawer icons in their own colors.
        navigationView.setItemIconTintList(null);

        // In night mode the spinner is always blue. Otherwise it uses the stored theme color
        // resource id, which falls back to bluePrimary here.
        swipeRefreshLayout.setColorSchemeResources(isNight ? R.color.bluePrimary
                : (int) PrefsStore.getObject(this, "theme_color_primary", R.color.bluePrimary));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown until the scan reports back.
        setRefreshing(true);
        // Either starts the scan now, or asks for storage permission. The answer then continues in
        // onRequestPermissionsResult under code 1.
        checkStoragePermission();
    }

    /**
     * Creates the media view model and subscribes to shared view-model and bus events. Every
     * observer is bound to this activity's lifecycle, so LiveData removes it on destroy.
     */
    private void setupObservers() {
        mediaViewModel = new ViewModelProvider(this,
                new VideoListViewModel.Factory(getApplication())).get(VideoListViewModel.class);

        // A drawer lock request from a fragment. Null values are ignored.
        new ViewModelProvider(this).get(ShareViewModel.class).getDrawerLock().observe(this, lock -> {
            if (lock != null) {
                updateDrawerLock(lock);
            }
        });
        // A list's permission row asks for the media permissions; the answer continues as request 1.
        new ViewModelProvider(this).get(ShareViewModel.class).getPermissionRequest().observe(this, permissions ->
                ActivityCompat.requestPermissions(this, permissions, 1));
        // A theme change carries the new primary color resource id for the spinner. The navigation
        // bar is repainted from colorPrimary.
        LiveDataBus.get().with("theme_change", Integer.class).observe(this, primary -> {
            if (null != primary) {
                swipeRefreshLayout.setColorSchemeResources(primary);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ColorUtil.getColor(this, R.color.colorPrimary));
                }
            }
        });

        // Keeps the night-mode item's title and icon in step with the mode. This activity also
        // posts this event itself from onNavigationItemSelected.
        LiveDataBus.get().with("is_night_mode", Boolean.class).observe(this, isNight -> {
            if (null != isNight) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_night_mode);
                if (null != item) {
                    item.setTitle(isNight ? R.string.nav_light_mode : R.string.nav_night_mode);
                    item.setIcon(isNight ? R.drawable.ic_light_mode : R.drawable.ic_night_mode);
                }
            }
        });

        // A new sort order applies to the video list only. The folder sort orders are not touched
        // here.
        LiveDataBus.get().with("video_sort_changed", String.class).observe(this, sort -> {
            if (sort != null) {
                mediaViewModel.setSortOrder(sort);
            }
        });


        // Only a true value acts. A false or null event leaves ads and menus as they are.
        LiveDataBus.get().with("is_purchased", Boolean.class).observe(this, ispurchased -> {
            if (ispurchased != null && ispurchased) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                if (null != headerImage) {
                    headerImage.setImageResource(R.drawable.ic_header_vip);
                }
                if (null != giftBadge) {
                    giftBadge.setVisibility(View.GONE);
                }
                promotionLayout.setVisibility(View.GONE);
                drawerArrowDrawable.setShowBadge(false);
                navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_vip));
                invalidateOptionsMenu();
            }
        });

        // Sort orders are applied here only if both storage permissions are already granted.
        // Otherwise the permission-result and settings-return paths apply them after a grant. Both
        // keys default to date_modified desc.
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            String videoSort = (String) PrefsStore.getObject(this, "video_sort", "date_modified desc");
            String folderSort = (String) PrefsStore.getObject(this, "folder_sort", "date_modified desc");
            mediaViewModel.setSortOrder(videoSort);
            mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
        }

        mediaViewModel.getUriSetLiveData().observe(this, scanResult -> {
            if (null != scanResult) {
                // The scan's result (added, removed, revoked) stops the spinner.
                setRefreshing(false);
            }
        });
    }

    /**
     * Shared by the first start, pull to refresh, reloadVideos and the settings return. With both
     * storage permissions it scans; without them it asks under request code 1.
     */
    private void checkStoragePermission() {
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * A pull runs the same permission check as the first start. The swipe gesture has already
     * shown the spinner.
     */
    @Override
    public void onRefresh() {
        checkStoragePermission();
    }

    /**
     * Reads the scan filters from the default preferences and passes them to requestUriSetUpdate
     * with an empty set and false. The minimum size is stored as a string: "0" or an empty string
     * gives 0, and "10" gives 10.
     */
    private void loadVideos() {
        int minSize;
        Set<String> formats;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String size = preferences.getString("list_preference_video_size", "0");
        // This default set is used only when the preference was never saved. A saved empty set
        // stays empty.
        Set<String> defaults = new HashSet<>(Arrays.asList(".mp4", ".flv", ".vob", ".mkv", ".avi", ".rmvb", ".mov", ".f4v", ".wmv"));
        formats = preferences.getStringSet("multi_list_preference_video_format", defaults);
        minSize = (null == size || TextUtils.isEmpty(size)) ? 0 : Integer.parseInt(size);
        mediaViewModel.requestUriSetUpdate(new HashSet<>(), minSize, false, formats);
    }

    /**
     * Posting puts the change on the view's message queue, which runs on the UI thread. It
     * therefore also works when called from onCreate before layout.
     */
    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * A stored id of 0 means nothing has been played yet, so only a toast appears. With
     * permission, the entity and playlist load on the disk thread. Without permission, request
     * code 2 is used, and a grant calls this method again.
     */
    private void playLastVideo() {
        long id = (long) PrefsStore.getObject(this, "video_last_play", 0L);
        if (id == 0) {
            Toast.makeText(this, R.string.watch_video, Toast.LENGTH_SHORT).show();
            return;
        }
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // The database queries and the file check run on the disk I/O executor. Toasts, the
            // player and startActivity are reached through runOnUiThread.
            new BackgroundTask().diskIO().execute(() -> {
                VideoStoreDatabase database = VideoStoreDatabase.getInstance(getApplicationContext());
                VideoEntity item = database.videoDao().getVideo(id);
                // The row must still exist and its file must still be on disk. A missing row or a
                // deleted file both show video_not_exist.
                if (null != item && new File(item.getPath()).exists()) {
                    String folderPath = (String) PrefsStore.getObject(this, "video_last_play_folder", "");
                    String orderBy = (String) PrefsStore.getObject(this, "video_sort", "date_modified desc");
                    // An empty folder path means the last video was played from the full list, so
                    // the playlist is all videos. Otherwise it is that folder's videos. With the
                    // default sort, the query ends in "ORDER BY date_modified desc".
                    final List<VideoEntity> items = TextUtils.isEmpty(folderPath) ?
                            database.videoDao().queryVideos(new SimpleSQLiteQuery("SELECT * FROM video ORDER BY " + orderBy)) :
                            database.videoDao().queryVideos(new SimpleSQLiteQuery("SELECT * FROM video WHERE folder_path = ? ORDER BY " + orderBy, new Object[]{folderPath}));
                    runOnUiThread(() -> {
                        if (items != null && !items.isEmpty()) {
                            // indexOf relies on VideoEntity equality to find the last video in the
                            // fresh list, and returns -1 when no element equals it.
                            int position = items.indexOf(item);
                            PlayerManager.getInstance().setPlaylist(items);
                            // A player already running in the background or a floating window
                            // switches track in place. The floating window also gets the
                            // update_play broadcast.
                            if (PlayerManager.getInstance().isBackgroundPlayback() || PlayerManager.getInstance().isInFloatingWindow()) {
                                PlayerManager.getInstance().playIndex(position);
                                if (PlayerManager.getInstance().isInFloatingWindow()) {
                                    sendBroadcast(new Intent("power.hd.videoplayer.update_play"));
                                }
                            } else {
                                // Otherwise only the index is set, and VideoPlayActivity starts
                                // playback from it.
                                PlayerManager.getInstance().setIndex(position);
                                Intent intent = new Intent(this, VideoPlayActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    runOnUiThread(() -> Toast.makeText(this, R.string.video_not_exist, Toast.LENGTH_SHORT).show());
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes returned here: 16 is the app-details settings page opened from the
        // snackbar, 17 is SettingsActivity and 1365 is the purchase screen. Any other code is
        // ignored.
        if (requestCode == 16) {
            // On return from the app-details page, permission is checked again. If granted, this
            // runs the same sort setup and scan as a permission grant. If not, the settings
            // snackbar is shown again.
            if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                if (null != snackbar) {
                    snackbar.dismiss();
                }
                setRefreshing(true);
                if (mediaViewModel != null) {
                    String videoSort = (String) PrefsStore.getObject(this, "video_sort", "date_modified desc");
                    String folderSort = (String) PrefsStore.getObject(this, "folder_sort", "date_modified desc");
                    mediaViewModel.setSortOrder(videoSort);
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                }
                // onRefresh goes through checkStoragePermission, which now finds the permission
                // and starts the scan.
                onRefresh();
            } else {
                snackbar = Snackbar.make(coordinatorLayout, R.string.no_permission, Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setAction(R.string.ok, view -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    this.startActivityForResult(intent, 16);
                });
                snackbar.show();
            }
        } else if (requestCode == 17) {
            // Only RESULT_OK from SettingsActivity triggers a rescan with the current scan
            // preferences.
            if (resultCode == Activity.RESULT_OK) {
                setRefreshing(true);
                checkStoragePermission();
            }
        } else if (requestCode == 1365) {
            // Returning from the purchase screen with a successful result
            if (null != data && resultCode == Activity.RESULT_OK) {
                // A true extra applies the same changes as the is_purchased observer, and also
                // stores VIP through AppUtils.setVip and sets isPurchased.
                boolean purchased = data.getBooleanExtra("is_purchased", false);
                if (purchased) {
                    isPurchased = true;
                    AppUtils.setVip(this, true);
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                    if (null != headerImage) {
                        headerImage.setImageResource(R.drawable.ic_header_vip);
                    }
                    if (null != giftBadge) {
                        giftBadge.setVisibility(View.GONE);
                    }
                    promotionLayout.setVisibility(View.GONE);
                    drawerArrowDrawable.setShowBadge(false);
                    navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_vip));
                    invalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * Keeps the gift action view for onResume and onPurchasesLoaded paths. The layout toggle shows
     * the grid icon in list mode (the default) and the list icon otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        giftBadge = (GiftBadgeActionView) MenuItemCompat.getActionView(menu.findItem(R.id.ml_menu_gift));
        boolean list = (boolean) PrefsStore.getObject(this, "is_list", true);
        menu.findItem(R.id.menu_view).setIcon(list ? R.drawable.ic_grid_white_24dp : R.drawable.ic_list_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases billing and the AppUtils state after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != billingManager) {
            billingManager.destroy();
        }
        AppUtils.release();
    }

    /**
     * Analytics pause, paired with MobclickAgent.onResume in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs again after each invalidateOptionsMenu. The gift item shows only with gift apps
     * present, gifts enabled and no VIP. The checked view item follows is_folder_view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.ml_menu_gift);
        if (AppUtils.hasGiftApps(this) && !AppUtils.isGiftDisabled() && !AppUtils.isVip(this)) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        boolean isFolderView = (boolean) PrefsStore.getObject(this, "is_folder_view", false);
        menu.findItem(isFolderView ? R.id.menu_folder : R.id.menu_file).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Code 1 comes from scanning and from a list's permission row. Code 2 comes from replaying the
     * last video. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty permissions array, which the platform sends when the request is
            // interrupted, counts as not granted. Otherwise a single denied result makes the flag
            // false.
            boolean permissionAllGranted = permissions.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionAllGranted = false;
                    break;
                }
            }
            if (permissionAllGranted) {
                if (null != snackbar) {
                    snackbar.dismiss();
                }
                if (mediaViewModel != null) {
                    String videoSort = (String) PrefsStore.getObject(this, "video_sort", "date_modified desc");
                    String folderSort = (String) PrefsStore.getObject(this, "folder_sort", "date_modified desc");
                    mediaViewModel.setSortOrder(videoSort);
                    mediaViewModel.setFolderVideoSortOrders(folderSort, videoSort);
                }
                loadVideos();
            } else {
                // A denial stops the spinner that onCreate or a refresh started.
                setRefreshing(false);
                snackbar = Snackbar.make(coordinatorLayout, R.string.no_permission, Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(Color.WHITE);
                // If the system would still explain both permissions, OK simply asks again.
                // Otherwise, for example after a permanent denial, OK opens this app's details
                // page in system settings under code 16.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    snackbar.setAction(R.string.ok, view -> onRefresh());
                } else {
                    snackbar.setAction(R.string.ok, view -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        this.startActivityForResult(intent, 16);
                    });
                }
                snackbar.show();
            }
        } else if (requestCode == 2) {
            // The same all-granted check as code 1. A grant replays the last video; a denial only
            // shows a toast.
            boolean permissionAllGranted = permissions.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionAllGranted = false;
                    break;
                }
            }
            if (permissionAllGranted) {
                playLastVideo();
            } else {
                Toast.makeText(this, R.string.no_permission_to_play, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The gift badge exists only after the options menu is built, hence the null check. The
     * promotion is shown only when AppUtils reports it as due.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != giftBadge) {
            giftBadge.refreshBadge();
        }
        AppUtils.resumePromotion(this);
        MobclickAgent.onResume(this);
        if (AppUtils.shouldShowPromotion()) {
            AppUtils.showPromotion(this);
        }
    }

    /**
     * Non-VIP users may see the start promotion each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!AppUtils.isVip(this)) {
            AppUtils.showStartPromotion(this);
        }
    }

    @Override
    public void onBillingUpdated(String productId) {

    }

    /**
     * Called after a skin loads. It re-applies the spinner color from the stored preferences and
     * repaints the navigation bar from colorPrimary. Here the theme color falls back to
     * colorPrimary, unlike bluePrimary in onCreate.
     */
    @Override
    public void onSuccess() {
        boolean isNight = (boolean) PrefsStore.getObject(this, "is_night", false);
        swipeRefreshLayout.setColorSchemeResources(isNight ? R.color.bluePrimary
                : (int) PrefsStore.getObject(this, "theme_color_primary", R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ColorUtil.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * The order matters. An open drawer closes first. Details and settings go back normally. The
     * list screens show the exit dialog instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (navController.getCurrentDestination() != null &&
                (navController.getCurrentDestination().getId() == R.id.fragment_details
                        || navController.getCurrentDestination().getId() == R.id.fragment_settings)) {
            super.onBackPressed();
        } else {
            // Top-level screen: ask before leaving the app
            AppUtils.showExitDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
    }

    /**
     * On a top-level list screen, NavigationUI opens the drawer; elsewhere it pops the back stack.
     * The superclass handles what NavigationUI does not.
     */
    @Override
    public boolean handleNavigateUp() {
        return NavigationUI.navigateUp(navController, drawerLayout) || super.handleNavigateUp();
    }

    /**
     * Called from onCreate, and again from onPurchasesLoaded when no purchase is active.
     */
    private void loadBannerAd() {
        // Ads load only for non-VIP users without hidden ads: the banner, and an interstitial for
        // later.
        if (!AppUtils.isAdHidden(this) && !AppUtils.isVip(this)) {
            if (null == adContainer) {
                adContainer = findViewById(R.id.fl_ad_container);
            }
            AdsHelper.showBannerAd(this, adContainer);
            AppOpenAdManager.getInstance(getApplication()).loadInterstitialAd(this, null);
        }
    }
    /**
     * Non-VIP users get the purchase title, the recommend item and a promotion row sized in dp: a
     * 20 dp icon with a 20 dp left margin and a 30 dp text margin. At density 2.0, 20 dp is 40 px.
     * VIP users get the VIP title and no recommend item.
     */
    private void setupNavigationHeader() {
        View header = navigationView.getHeaderView(0);
        promotionLayout = header.findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = header.findViewById(R.id.promotion_play_icon_layout_icon);
        promotionInfo = header.findViewById(R.id.promotion_play_icon_layout_app_info);
        if (!AppUtils.isVip(this)) {
            navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_title));
            navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(true);
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) promotionIcon.getLayoutParams();
            promotionIcon.getLayoutParams().width = (int) (20.0f * getResources().getDisplayMetrics().density);
            promotionIcon.getLayoutParams().height = (int) (20.0f * getResources().getDisplayMetrics().density);
            iconParams.setMargins((int) (20.0f * getResources().getDisplayMetrics().density), 0, 0, 0);
            promotionInfo.setTextSize(14);
            promotionInfo.setTextColor(Color.parseColor("#212121"));
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) promotionInfo.getLayoutParams();
            infoParams.setMargins((int) (30.0f * getResources().getDisplayMetrics().density), 0, 0, 0);
        } else {
            navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_vip));
            navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(false);
        }
    }

    /**
     * These getters return null until setupNavigationHeader has run in onCreate.
     */
    public RelativeLayout getPromotionLayout() {
        return promotionLayout;
    }

    public ImageView getPromotionIcon() {
        return promotionIcon;
    }

    public TextView getPromotionInfo() {
        return promotionInfo;
    }

    public BadgeDrawerArrowDrawable getDrawerArrowDrawable() {
        return drawerArrowDrawable;
    }

    /**
     * Each drawer item runs its action, and then the drawer closes. Returning false leaves the
     * item unselected in the drawer.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_network_stream:
                boolean isNight = (boolean) PrefsStore.getObject(this, "is_night", false);
                int themeColor = (int) PrefsStore.getObject(this, "theme_color_primary", R.color.colorPrimary);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_network_stream, null, false);
                final TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                final AppCompatEditText urlEdit = dialogView.findViewById(R.id.et_network_stream);
                urlEdit.setText("http://");
                if (null != urlEdit.getText()) {
                    urlEdit.setSelection(urlEdit.getText().toString().length());
                }

                EditTextHelper.styleEditText(urlEdit, ColorUtil.getColor(this, themeColor), isNight);
                if (isNight) {
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextInputLayoutHintTextAppearance);
                }
                urlEdit.addTextChangedListener(new UrlTextWatcher(this, textInputLayout));

                // The positive button gets a null listener here and its real listener after
                // show(). That way a wrong URL shows an error without closing the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true)
                        .setTitle(R.string.nav_network_stream)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            EditTextHelper.hideKeyboard(this, urlEdit);
                            dialog.dismiss();
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
                urlEdit.postDelayed(() -> EditTextHelper.showKeyboard(this, urlEdit), 200);
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(v -> {
                    String url = urlEdit.getText().toString().trim();
                    Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[fF][tT][pP]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~/])+$");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        List<VideoEntity> videoItemList = new ArrayList<>(1);
                        VideoEntity videoItem = new VideoEntity();
                        videoItem.setPath(url);
                        // The display name and title are the text after the last slash. For a path
                        // ending in /movie.mp4, both are movie.mp4.
                        videoItem.setDisplayName(url.substring(url.lastIndexOf("/") + 1));
                        videoItem.setTitle(videoItem.getDisplayName());
                        videoItemList.add(videoItem);
                        PlayerManager.getInstance().setPlaylist(videoItemList);
                        PlayerManager.getInstance().setIndex(0);
                        // The one-item playlist is marked as a network stream before the player
                        // opens at index 0.
                        PlayerManager.getInstance().setNetworkStream(true);
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        startActivity(intent);
                        EditTextHelper.hideKeyboard(this, urlEdit);
                        dialog.dismiss();
                        drawerLayout.closeDrawers();
                    } else {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(this.getString(R.string.url_error));
                    }
                });
                break;
            case R.id.nav_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // The settings result comes back under code 17, and an interstitial is requested
                // on the way.
                startActivityForResult(settingsIntent, 17);
                AdsHelper.showInterstitialAd(this);
                break;
            case R.id.nav_app_recommend:
                Intent intent = new Intent(this, GiftActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_private_video:
                intent = new Intent(this, PrivateVideosActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_upgrade_vip:
                // The SKU and prices are fixed values passed to whichever purchase screen opens.
                // Its result is handled under code 1365 in onActivityResult.
                ArrayList<String> features = new ArrayList<>();
                features.add(this.getString(R.string.purchases_remove_ads));
                features.add(this.getString(R.string.purchases_free_trial));
                features.add(this.getString(R.string.purchases_unlock_encrypt_features));
                IabParams params = new IabParams.Builder()
                        .setTitle(this.getString(R.string.purchases_title))
                        .setSku("monthly_purchase")
                        .setMonthlyPrice(0.99f)
                        .setMonthlyOriginalPrice(1.99f)
                        .setLifetimePrice(4.99f)
                        .setLifetimeOriginalPrice(6.99f)
                        .setFeaturesTitle(this.getString(R.string.purchases_features))
                        .setFeatures(features)
                        .build();
                // isPurchased is set by onPurchasesLoaded or by a successful 1365 result. It picks
                // the VIP screen over the purchase screen.
                if (isPurchased) {
                    VIPActivity.start(this, params);
                } else {
                    PurchasesActivity.start(this, params);
                }
                break;
            case R.id.nav_night_mode: {
                // Leaving night mode loads the skin for the stored theme color, or restores the
                // default theme for colorPrimary. A color not listed loads nothing. Entering night
                // mode loads the night skin.
                boolean wasNight = (boolean) PrefsStore.getObject(this, "is_night", false);
                if (wasNight) {
                    switch ((int) PrefsStore.getObject(this, "theme_color_primary", R.color.colorPrimary)) {
                        case R.color.colorPrimary:
                            SkinManager.getInstance().restoreDefaultTheme();
                            break;
                        case R.color.bluePrimary:
                            SkinManager.getInstance().loadSkin("skin_blue.skin", this, 0);
                            break;
                        case R.color.greenPrimary:
                            SkinManager.getInstance().loadSkin("skin_green.skin", this, 0);
                            break;
                        case R.color.purplePrimary:
                            SkinManager.getInstance().loadSkin("skin_purple.skin", this, 0);
                            break;
                        case R.color.orangePrimary:
                            SkinManager.getInstance().loadSkin("skin_orange.skin", this, 0);
                            break;
                        case R.color.pinkPrimary:
                            SkinManager.getInstance().loadSkin("skin_pink.skin", this, 0);
                            break;
                        case R.color.redPrimary:
                            SkinManager.getInstance().loadSkin("skin_red.skin", this, 0);
                            break;
                    }
                    menuItem.setTitle(R.string.nav_night_mode);
                    menuItem.setIcon(R.drawable.ic_night_mode);
                } else {
                    SkinManager.getInstance().loadSkin("skin_night.skin", this, 0);
                    menuItem.setTitle(R.string.nav_light_mode);
                    menuItem.setIcon(R.drawable.ic_light_mode);
                }
                // The bus value is posted before the preference is saved. This activity's own
                // observer then sets the same title and icon again.
                LiveDataBus.get().with("is_night_mode", Boolean.class).setValue(!wasNight);
                PrefsStore.putObject(this, "is_night", !wasNight);
            }
            break;
            case R.id.nav_last_play:
                playLastVideo();
                break;
        }
        // Closes the drawer after every item, including the stream dialog, whose success path also
        // closes all drawers.
        drawerLayout.closeDrawer(Gravity.START);
        return false;
    }

    /** Rescans the videos with the current scan settings and asks the lists to refresh. */
    public void reloadVideos() {
        setRefreshing(true);
        checkStoragePermission();
        // ShareViewModel.refresh is called even when the permission check only asks for
        // permission.
        new ViewModelProvider(this).get(ShareViewModel.class).refresh();
    }

    /** Pull to refresh works only while the list is scrolled to its top. */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Pull to refresh follows the lock, but the drawer stays locked on the details screen even
     * when lock is false. For example, lock=false on details leaves refresh on and the drawer
     * locked closed.
     */
    public void updateDrawerLock(boolean lock) {
        NavDestination destination = navController.getCurrentDestination();
        boolean onDetails = null != destination && destination.getId() == R.id.fragment_details;
        swipeRefreshLayout.setEnabled(!lock);
        drawerLayout.setDrawerLockMode(lock || onDetails ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * A null list changes nothing. An empty list resets isPurchased and VIP to false, then loads
     * the banner and non-VIP header again. Any record with state 1 counts as purchased.
     */
    @Override
    public void onPurchasesLoaded(List<Purchase> records) {
        if (null != records) {
            isPurchased = false;
            for (Purchase record : records) {
                if (record.getState() == 1) {
                    isPurchased = true;
                    break;
                }
            }
            AppUtils.setVip(this, isPurchased);
            if (isPurchased) {
                if (null != adContainer) {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                }
                if (null != navigationView) {
                    navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_vip));
                    navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(false);
                }
                if (null != headerImage)
                    headerImage.setImageResource(R.drawable.ic_header_vip);
            } else {
                // When nothing is purchased, ads and the non-VIP header are set up again,
                // repeating the work onCreate did.
                loadBannerAd();
                setupNavigationHeader();
            }
        }
    }

    @Override
    public void onSkinLoadFailed(String skinName, int resultCode) {

    }

    @Override
    public void onAppListLoaded(ArrayList<AppListItem> appList) {
        if (!AppUtils.isVip(this)) {
            AppUtils.setAppList(appList);
            AppUtils.refreshAppList(this);
            drawerArrowDrawable.setShowBadge(!AppUtils.isGiftDisabled() && !AppUtils.isGiftClicked(this));
            invalidateOptionsMenu();
        }
    }
}
