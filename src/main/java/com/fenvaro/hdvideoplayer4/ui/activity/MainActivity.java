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
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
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
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.viewmodel.MediaViewModel;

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

import unnamed.NavController;
import unnamed.AppUtils;
import unnamed.MenuActionViews;
import unnamed.PreferenceUtils;
import unnamed.NavDestination;
import unnamed.ActivityTracker;
import unnamed.NavGraph;
import unnamed.PlaybackManager;
import unnamed.AdHelper;
import unnamed.DrawerToggle;
import unnamed.UrlTextWatcher;
import unnamed.BillingManager;
import unnamed.ViewModelProviders;
import unnamed.VideoItem;
import params.IabParams;
import unnamed.SkinManager;
import unnamed.SimpleSQLiteQuery;
import unnamed.PreferenceStore;
import unnamed.KeyboardUtils;
import model.Purchase;
import unnamed.Navigation;
import unnamed.AppListItem;
import unnamed.AppListListener;
import unnamed.ColorUtil;
import unnamed.AppBarConfiguration;
import unnamed.AdsInitializer;
import unnamed.BadgeDrawerArrowDrawable;
import unnamed.AppDialog;
import unnamed.NavigationUI;
import unnamed.BaseActivity;
import unnamed.AppInitializer;
import unnamed.LiveDataBus;
import unnamed.BackgroundTask;
import unnamed.PermissionCompat;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener, AppListListener, SkinManager.SkinLoaderListener, BillingManager.BillingUpdateListener {

    private NavController navController;
    private DrawerLayout drawerLayout;
    private BadgeDrawerArrowDrawable drawerArrowDrawable;

    private ImageView headerImage;
    private GiftBadgeActionView giftBadge;

    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NavigationView navigationView;
    private RelativeLayout promotionLayout;
    private ImageView promotionIcon;
    private TextView promotionInfo;

    private FrameLayout adContainer;
    private MediaViewModel mediaViewModel;
    private Snackbar snackbar;
    private BillingManager billingManager;
    private boolean isPurchased;

    static {
        // This runs once when the class loads, before any onCreate.
        AppInitializer.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // An alpha of 0x21 is 33/255, about 13% black over the layout drawn behind the status
            // bar.
            window.setStatusBarColor(Color.argb(0x21, 0x00, 0x00, 0x00));
            window.setNavigationBarColor(ColorUtil.getColor(this,
                    (boolean) PreferenceStore.get(this, "is_night", false) ? R.color.colorCardBackground : R.color.colorPrimary));
        }

        // Billing starts before findViewById runs, which is why onPurchasesLoaded guards every
        // view it touches.
        billingManager = new BillingManager(this, this);
        billingManager.startSetup();

        AdsInitializer.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AppUtils.loadAppList(this, this, "V2/MediaAppList.xml");
        AppUtils.initPromotion(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        navigationView = findViewById(R.id.navigation_view);
        adContainer = findViewById(R.id.fl_ad_container);
        headerImage = navigationView.b(0).findViewById(R.id.iv_header);

        // setupObservers creates mediaViewModel. It must run before checkStoragePermission at the
        // end of onCreate, which can call loadVideos.
        loadBannerAd();
        setupObservers();

        toolbar.setPopupTheme(R.style.AppTheme_Popup);
        setSupportActionBar(toolbar);
        TextView badge = (TextView) navigationView.getMenu().findItem(R.id.nav_app_recommend).getActionView().findViewById(R.id.tv_badge);
        drawerArrowDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
        // The badge stays hidden until onAppListLoaded decides whether it should show.
        drawerArrowDrawable.setShowBadge(false);
        DrawerToggle drawerListener = new DrawerToggle(this, this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close, badge);
        drawerListener.syncState();
        drawerLayout.a(drawerListener);
        navigationView.setNavigationItemSelectedListener(this);

        // The graph is inflated and set again only when folder view is saved. Otherwise the graph
        // from the layout is kept.
        boolean isFolder = (boolean) PreferenceStore.get(this, "is_folder_view", false);
        navController = Navigation.findNavController(this, R.id.fragment_main);
        if (isFolder) {
            NavGraph graph = navController.getNavInflater().inflate(R.navigation.navigation_main);
            graph.h(R.id.fragment_folder);
            navController.setGraph(graph);
        }
        // Both list screens are top-level, so the toolbar shows the drawer toggle on them instead
        // of an up arrow.
        Set<Integer> ids = new HashSet<>();
        ids.add(R.id.fragment_video);
        ids.add(R.id.fragment_folder);
        AppBarConfiguration configuration = new AppBarConfiguration.Builder(ids)
                .setDrawerLayout(drawerLayout)
                .build();
        NavigationUI.setupWithNavController(toolbar,navController,configuration);
        navController.a((controller, destination, arguments) -> {
            int destinationId = destination.getId();
            switch (destinationId) {
                case R.id.fragment_details:
                    // Details locks the drawer directly and leaves swipe-refresh as it is.
                    // Settings goes through updateDrawerLock, which also disables swipe-refresh.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                case R.id.fragment_settings:
                    updateDrawerLock(true);
                    break;
                default:
                    updateDrawerLock(false);
                    final Handler handler = new Handler();
                    // This runs 500 ms after the destination change, once the other toolbar
                    // updates for that change have already run.
                    handler.postDelayed(() -> drawerListener.setDrawerArrowDrawable(drawerArrowDrawable), 500);
                    break;
            }
        });
        // The initial title matches the list screen chosen from the saved view mode.
        getSupportActionBar().b(isFolder ? R.string.menu_folder : R.string.video);

        // This assigns promotionLayout, which both purchase handlers use without a null check.
        setupNavigationHeader();
        drawerListener.setDrawerArrowDrawable(drawerArrowDrawable);

        boolean isNight = (boolean) PreferenceStore.get(this, "is_night", false);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_night_mode);
        item.setIcon(isNight ? R.drawable.ic_light_mode : R.drawable.ic_night_mode);
        item.setTitle(isNight ? R.string.nav_light_mode : R.string.nav_night_mode);
        // A null tint list keeps the menu icons' own colours.
        navigationView.setItemIconTintList(null);

        // The stored preference holds a colour resource id, not a colour value. Night mode always
        // uses bluePrimary.
        swipeRefreshLayout.setColorSchemeResources(isNight ? R.color.bluePrimary
                : (int) PreferenceStore.get(this, "theme_color_primary", R.color.bluePrimary));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown until getLoadFinished reports back.
        setRefreshing(true);
        checkStoragePermission();
    }

    private void setupObservers() {
        mediaViewModel = ViewModelProviders.of(this,
                new MediaViewModel.Factory(getApplication())).get(MediaViewModel.class);

        // Null lock values from the shared view model are ignored.
        ViewModelProviders.of(this).get(ShareViewModel.class).getDrawerLock().observe(this, shouldUpdate -> {
            if (shouldUpdate != null) {
                updateDrawerLock(shouldUpdate);
            }
        });
        LiveDataBus.get().with("theme_change", Integer.class).observe(this, primary -> {
            if (null != primary) {
                swipeRefreshLayout.setColorSchemeResources(primary);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ColorUtil.getColor(this, R.color.colorPrimary));
                }
            }
        });

        LiveDataBus.get().with("is_night_mode", Boolean.class).observe(this, isNight -> {
            if (null != isNight) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_night_mode);
                if (null != item) {
                    item.setTitle(isNight ? R.string.nav_light_mode : R.string.nav_night_mode);
                    item.setIcon(isNight ? R.drawable.ic_light_mode : R.drawable.ic_night_mode);
                }
            }
        });

        LiveDataBus.get().with("video_sort_changed", String.class).observe(this, sort -> {
            if (sort != null) {
                mediaViewModel.sortVideos(sort);
            }
        });


        LiveDataBus.get().with("is_purchased", Boolean.class).observe(this, ispurchased -> {
            // Only true hides the ads and the VIP upsell. A false value changes nothing.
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

        // The sort order is applied only once storage access is granted. The grant paths in
        // onRequestPermissionsResult and onActivityResult apply it again.
        if (KeyboardUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String videoSort = (String) PreferenceStore.get(this, "video_sort", "date_modified desc");
            String folderSort = (String) PreferenceStore.get(this, "folder_sort", "date_modified desc");
            mediaViewModel.sortVideos(videoSort);
            mediaViewModel.sortFolders(folderSort, videoSort);
        }

        mediaViewModel.getLoadFinished().observe(this, isEmpty -> {
            if (null != isEmpty) {
                // A value of true stops the spinner. A value of false keeps it running.
                setRefreshing(!isEmpty);
            }
        });
    }

    private void checkStoragePermission() {
        if (KeyboardUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadVideos();
        } else {
            // Request code 1 continues in onRequestPermissionsResult with a scan.
            PermissionCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRefresh() {
        checkStoragePermission();
    }

    private void loadVideos() {
        int minSize;
        Set<String> formats;
        SharedPreferences preferences = PreferenceUtils.getDefaultSharedPreferences(this);
        String size = preferences.getString("list_preference_video_size", "0");
        Set<String> defaults = new HashSet<>(Arrays.asList(".mp4", ".flv", ".vob", ".mkv", ".avi", ".rmvb", ".mov", ".f4v", ".wmv"));
        // The default extension set is used only when the preference is absent. A stored empty set
        // is passed on as an empty array.
        formats = preferences.getStringSet("multi_list_preference_video_format", defaults);
        // An unset or empty preference means no minimum size. For example, "0" or "" gives 0 and
        // "100" gives 100.
        minSize = (null == size || TextUtils.isEmpty(size)) ? 0 : Integer.parseInt(size);
        mediaViewModel.scanVideos(minSize, formats == null ? defaults.toArray(new String[0]) : formats.toArray(new String[0]), false);
    }

    private void setRefreshing(boolean refreshing) {
        // Posting runs the change on the UI thread after the view's pending work. When called from
        // onCreate, the refresh view has not been laid out yet.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void playLastVideo() {
        long id = (long) PreferenceStore.get(this, "video_last_play", 0L);
        // An id of 0 means nothing has been played yet.
        if (id == 0) {
            Toast.makeText(this, R.string.watch_video, Toast.LENGTH_SHORT).show();
            return;
        }
        if (KeyboardUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The database lookup and file check run on the disk IO executor. Everything that
            // touches views or starts activities is posted back with runOnUiThread.
            new BackgroundTask().diskIO().execute(() -> {
                MediaDatabase database = MediaDatabase.getInstance(getApplicationContext());
                VideoItem item = database.videoDao().getVideo(id);
                if (null != item && new File(item.getPath()).exists()) {
                    long folderId = (long) PreferenceStore.get(this, "video_last_play_folder", 0L);
                    String orderBy = (String) PreferenceStore.get(this, "video_sort", "date_modified desc");
                    // A folder id of 0 means the last video was played from the full list, so the
                    // playlist is all videos. Otherwise it is that folder's videos. With the
                    // default sort, the query ends in "ORDER BY date_modified desc".
                    final List<VideoItem> items = folderId == 0 ?
                            database.videoDao().queryVideos(new SimpleSQLiteQuery("SELECT * FROM video ORDER BY " + orderBy)) :
                            database.videoDao().queryFolderVideos(new SimpleSQLiteQuery("SELECT * FROM video WHERE folder_id = " + folderId + " ORDER BY " + orderBy));
                    runOnUiThread(() -> {
                        if (items != null && !items.isEmpty()) {
                            // When the item is not found in the list, indexOf returns -1 and that
                            // value is passed on as is.
                            int position = items.indexOf(item);
                            PlaybackManager.getInstance().setPlaylist(items);
                            // If a player is already active in the background or on screen, it
                            // switches track in place. The broadcast is sent only when the player
                            // is visible. With no active player, the position is stored and the
                            // player activity is started.
                            if (PlaybackManager.getInstance().isBackgroundPlaying() || PlaybackManager.getInstance().isPlayerShowing()) {
                                PlaybackManager.getInstance().playAt(position);
                                if (PlaybackManager.getInstance().isPlayerShowing()) {
                                    sendBroadcast(new Intent("power.hd.videoplayer.update_play"));
                                }
                            } else {
                                PlaybackManager.getInstance().setCurrentPosition(position);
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
            // Request code 2 continues in onRequestPermissionsResult by calling this method again.
            PermissionCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes returned here: 16 is the app-details settings page opened from the
        // snackbar, 17 is SettingsActivity and 1365 is the purchase screen. Any other code is
        // ignored.
        if (requestCode == 16) {
            if (KeyboardUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Back from the app settings page with access granted: the old snackbar is
                // dismissed, the sorts are reapplied and a rescan starts through onRefresh.
                if (null != snackbar) {
                    snackbar.c();
                }
                setRefreshing(true);
                if (mediaViewModel != null) {
                    String videoSort = (String) PreferenceStore.get(this, "video_sort", "date_modified desc");
                    String folderSort = (String) PreferenceStore.get(this, "folder_sort", "date_modified desc");
                    mediaViewModel.sortVideos(videoSort);
                    mediaViewModel.sortFolders(folderSort, videoSort);
                }
                onRefresh();
            } else {
                // Still denied after the settings page: the same snackbar leads back there with
                // request 16.
                snackbar = Snackbar.make(coordinatorLayout, R.string.no_permission, Snackbar.LENGTH_INDEFINITE);
                snackbar.f(-1);
                snackbar.setAction(R.string.ok, view -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    this.startActivityForResult(intent, 16);
                });
                snackbar.m();
            }
        } else if (requestCode == 17) {
            // Only RESULT_OK from settings triggers a rescan, which reads the size and format
            // preferences again.
            if (resultCode == Activity.RESULT_OK) {
                setRefreshing(true);
                checkStoragePermission();
            }
        } else if (requestCode == 1365) {
            // Returning from the purchase screen with a successful result
            if (null != data && resultCode == Activity.RESULT_OK) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        // giftBadge is null until the menu is created, so onResume and both purchase handlers
        // check it first.
        giftBadge = (GiftBadgeActionView) MenuActionViews.getActionView(menu.findItem(R.id.ml_menu_gift));
        boolean list = (boolean) PreferenceStore.get(this, "is_list", true);
        menu.findItem(R.id.menu_view).setIcon(list ? R.drawable.ic_grid_white_24dp : R.drawable.ic_list_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != billingManager) {
            billingManager.destroy();
        }
        // Global helpers are released after billing is torn down.
        AppUtils.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.ml_menu_gift);
        // The gift item shows only when gift apps exist, gifts are not disabled and the user is
        // not VIP.
        if (AppUtils.hasGiftApps(this) && !AppUtils.isGiftDisabled() && !AppUtils.isVip(this)) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        boolean isFolderView = (boolean) PreferenceStore.get(this, "is_folder_view", false);
        // The checked view mode follows the saved preference each time the menu is prepared.
        menu.findItem(isFolderView ? R.id.menu_folder : R.id.menu_file).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An interrupted permission request reports empty arrays. Starting from
            // permissions.length > 0 makes that case count as denied instead of granted.
            boolean permissionAllGranted = permissions.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionAllGranted = false;
                    break;
                }
            }
            if (permissionAllGranted) {
                if (null != snackbar) {
                    snackbar.c();
                }
                if (mediaViewModel != null) {
                    String videoSort = (String) PreferenceStore.get(this, "video_sort", "date_modified desc");
                    String folderSort = (String) PreferenceStore.get(this, "folder_sort", "date_modified desc");
                    mediaViewModel.sortVideos(videoSort);
                    mediaViewModel.sortFolders(folderSort, videoSort);
                }
                loadVideos();
            } else {
                setRefreshing(false);
                snackbar = Snackbar.make(coordinatorLayout, R.string.no_permission, Snackbar.LENGTH_INDEFINITE);
                snackbar.f(-1);
                // Only when the rationale should be shown for both permissions does OK ask again
                // through onRefresh. Otherwise the system dialog may no longer appear, so OK opens
                // the app settings page with request 16, which is handled in onActivityResult.
                if (PermissionCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && PermissionCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    snackbar.setAction(R.string.ok, view -> onRefresh());
                } else {
                    snackbar.setAction(R.string.ok, view -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        this.startActivityForResult(intent, 16);
                    });
                }
                snackbar.m();
            }
        } else if (requestCode == 2) {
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

    @Override
    protected void onResume() {
        super.onResume();
        if (null != giftBadge) {
            giftBadge.refreshBadge();
        }
        AppUtils.resumePromotion(this);
        ActivityTracker.onActivityResumed(this);
        if (AppUtils.shouldShowPromotion()) {
            AppUtils.showPromotion(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start promotion is shown to non-VIP users only.
        if (!AppUtils.isVip(this)) {
            AppUtils.showStartPromotion(this);
        }
    }

    @Override
    public void onBillingUpdated(String productId) {

    }

    @Override
    public void onSuccess() {
        boolean isNight = (boolean) PreferenceStore.get(this, "is_night", false);
        swipeRefreshLayout.setColorSchemeResources(isNight ? R.color.bluePrimary
                : (int) PreferenceStore.get(this, "theme_color_primary", R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ColorUtil.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. On details or settings it returns to the previous
        // screen, and anywhere else it asks before leaving the app.
        if (drawerLayout.f(GravityCompat.START)) {
            drawerLayout.a(GravityCompat.START);
        } else if (navController.getCurrentDestination() != null &&
                (navController.getCurrentDestination().getId() == R.id.fragment_details
                        || navController.getCurrentDestination().getId() == R.id.fragment_settings)) {
            super.onBackPressed();
        } else {
            // Top-level screen: ask before leaving the app
            AppUtils.showExitDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
    }

    @Override
    public boolean handleNavigateUp() {
        // The navigation helper is tried first, and the base handling is used only when it returns
        // false.
        return NavigationUI.navigateUp(navController, drawerLayout) || super.handleNavigateUp();
    }

    private void loadBannerAd() {
        // Ads load only for non-VIP users without hidden ads. A new interstitial is requested only
        // when none is loaded.
        if (!AppUtils.isAdHidden(this) && !AppUtils.isVip(this)) {
            // Callers that run before onCreate's lookup would otherwise pass a null container.
            if (null == adContainer) {
                adContainer = findViewById(R.id.fl_ad_container);
            }
            AdHelper.getInstance().loadBanner(this, adContainer, false);
            if (!AdHelper.getInstance().isInterstitialLoaded()) {
                AdHelper.getInstance().loadInterstitial(this, 5, false);
            }
        }
    }
    private void setupNavigationHeader() {
        ConstraintLayout constraintLayout = (ConstraintLayout) navigationView.b(0);
        promotionLayout = constraintLayout.findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = constraintLayout.findViewById(R.id.promotion_play_icon_layout_icon);
        promotionInfo = constraintLayout.findViewById(R.id.promotion_play_icon_layout_app_info);
        if (!AppUtils.isVip(this)) {
            navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_title));
            navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promotionIcon.getLayoutParams();
            // A size of 20 dp becomes pixels through density; at density 2.0 it is 40 px. The same
            // layout params object also gets the margin below.
            promotionIcon.getLayoutParams().width = (int) (20.0f * getResources().getDisplayMetrics().density);
            promotionIcon.getLayoutParams().height = (int) (20.0f * getResources().getDisplayMetrics().density);
            layoutParams.setMargins((int) (20.0f * getResources().getDisplayMetrics().density), 0, 0, 0);
            promotionInfo.setTextSize(14);
            promotionInfo.setTextColor(Color.parseColor("#212121"));
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) promotionInfo.getLayoutParams();
            // A 30 dp left margin is 90 px at density 3.0.
            layoutParams1.setMargins((int) (30.0f * getResources().getDisplayMetrics().density), 0, 0, 0);
        } else {
            navigationView.getMenu().findItem(R.id.nav_upgrade_vip).setTitle(this.getString(R.string.purchases_vip));
            navigationView.getMenu().findItem(R.id.nav_app_recommend).setVisible(false);
        }
    }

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

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_network_stream:
                boolean isNight = (boolean) PreferenceStore.get(this, "is_night", false);
                int themeColor = (int) PreferenceStore.get(this, "theme_color_primary", R.color.colorPrimary);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_network_stream, null, false);
                final TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                final AppCompatEditText urlEdit = dialogView.findViewById(R.id.et_network_stream);
                urlEdit.setText("http://");
                if (null != urlEdit.getText()) {
                    urlEdit.setSelection(urlEdit.getText().toString().length());
                }

                KeyboardUtils.tintEditText(urlEdit, themeColor, isNight);
                if (isNight) {
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextInputLayoutHintTextAppearance);
                }
                urlEdit.addTextChangedListener(new UrlTextWatcher(this, textInputLayout));

                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setCancelable(true)
                        .setTitle(R.string.nav_network_stream)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            KeyboardUtils.hideKeyboard(this, urlEdit);
                            dialog.dismiss();
                        });
                final AppDialog dialog = builder.create();
                dialog.show();
                // The keyboard is requested 200 ms later so that the dialog window is already
                // showing.
                urlEdit.postDelayed(() -> KeyboardUtils.showKeyboard(this, urlEdit), 200);
                // The button is fetched after dialog.show() on purpose; the handler below relies
                // on that order.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(v -> {
                    String url = urlEdit.getText().toString().trim();
                    Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[fF][tT][pP]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~/])+$");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        // A network stream plays as a one-item playlist at position 0, with the
                        // network flag set.
                        List<VideoItem> videoItemList = new ArrayList<>(1);
                        VideoItem videoItem = new VideoItem();
                        videoItem.setPath(url);
                        // The display name is the text after the last "/". For example,
                        // ".../movie.mp4" gives "movie.mp4", and a URL ending in "/" gives an
                        // empty name.
                        videoItem.setDisplayName(url.substring(url.lastIndexOf("/") + 1));
                        videoItemList.add(videoItem);
                        PlaybackManager.getInstance().setPlaylist(videoItemList);
                        PlaybackManager.getInstance().setCurrentPosition(0);
                        PlaybackManager.getInstance().setNetworkStream(true);
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        startActivity(intent);
                        KeyboardUtils.hideKeyboard(this, urlEdit);
                        dialog.dismiss();
                        drawerLayout.b();
                    } else {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(this.getString(R.string.url_error));
                    }
                });
                break;
            case R.id.nav_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 17);
                // The interstitial is shown right after SettingsActivity is started.
                AdHelper.getInstance().showInterstitial();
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
                ArrayList<String> priceTexts = new ArrayList<>();
                priceTexts.add(this.getString(R.string.purchases_remove_ads));
                priceTexts.add(this.getString(R.string.purchases_free_trial));
                priceTexts.add(this.getString(R.string.purchases_unlock_encrypt_features));
                IabParams params = new IabParams.Builder()
                        .setTitle(this.getString(R.string.purchases_title))
                        .setSku("monthly_purchase")
                        .setMonthlyPrice(0.99f)
                        .setMonthlyOriginalPrice(1.99f)
                        .setLifetimePrice(4.99f)
                        .setLifetimeOriginalPrice(6.99f)
                        .setFeaturesTitle(this.getString(R.string.purchases_features))
                        .setFeatures(priceTexts)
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
                boolean isNight1 = (boolean) PreferenceStore.get(this, "is_night", false);
                if (isNight1) {
                    // The stored theme colour resource picks the skin to restore when leaving
                    // night mode. A colour not listed here loads no skin, but the title, icon and
                    // flag still flip.
                    switch ((int) PreferenceStore.get(this, "theme_color_primary", R.color.colorPrimary)) {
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
                // Observers see the new value before it is written to preferences. Code reading
                // "is_night" from preferences still gets the old value until the put below runs.
                LiveDataBus.get().with("is_night_mode", Boolean.class).setValue(!isNight1);
                PreferenceStore.put(this, "is_night", !isNight1);
            }
            break;
            case R.id.nav_last_play:
                playLastVideo();
                break;
        }
        // The drawer is closed for every item. Returning false leaves the tapped item
        // unhighlighted.
        drawerLayout.a(Gravity.START);
        return false;
    }

    public void updateDrawerLock(boolean lock) {
        NavDestination destination = navController.getCurrentDestination();
        // On the details screen the drawer stays locked closed even when lock is false. Unlocking
        // from there goes through the destination listener once the user leaves that screen.
        boolean open = null != destination && destination.getId() == R.id.fragment_details;
        swipeRefreshLayout.setEnabled(!lock);
        drawerLayout.setDrawerLockMode(lock || open ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> records) {
        // A null list leaves isPurchased and the VIP flag unchanged. An empty list resets both to
        // not purchased.
        if (null != records) {
            isPurchased = false;
            for (Purchase record : records) {
                // A record with state 1 marks the user as purchased, and one such record is
                // enough.
                if (record.getState() == 1) {
                    isPurchased = true;
                    break;
                }
            }
            AppUtils.setVip(this, isPurchased);
            if (isPurchased) {
                // These views are null-checked because billing setup starts in onCreate before the
                // views are looked up.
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
                // Not purchased: the banner is reloaded and the non-VIP header and menu titles are
                // applied again.
                loadBannerAd();
                setupNavigationHeader();
            }
        }
    }

    @Override
    public void onSkinLoadFailed(String skinName, int resultCode) {

    }

    @Override
    public void onAppListLoaded(ArrayList<AppListItem> arrayList) {
        // VIP users get no app list, no drawer badge and no gift menu refresh.
        if (!AppUtils.isVip(this)) {
            AppUtils.setAppList(arrayList);
            AppUtils.refreshAppList(this);
            drawerArrowDrawable.setShowBadge(!AppUtils.isGiftDisabled() && !AppUtils.isGiftClicked(this));
            invalidateOptionsMenu();
        }
    }
}
