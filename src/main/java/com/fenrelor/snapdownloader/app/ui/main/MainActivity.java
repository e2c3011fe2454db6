package com.fenrelor.snapdownloader.app.ui.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ads.AdManager;
import com.fenrelor.snapdownloader.app.ads.BannerAd;
import com.fenrelor.snapdownloader.app.ads.InterstitialAdHolder;
import com.fenrelor.snapdownloader.app.core.base.BaseAdActivity;
import com.fenrelor.snapdownloader.app.drawable.ThemeDrawable;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.ui.bookmark.BookmarkActivity;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.fenrelor.snapdownloader.app.ui.main.home.HomeFragment;
import com.fenrelor.snapdownloader.app.utils.MarketLauncher;

/**
 * Hosts the navigation drawer, the theme switch and the home list. Back always asks for
 * confirmation before finishing.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Each onCreate overwrites this with the newest activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity instance;
    ThemeDrawable themeDrawable;
    float drawerOffset;
    private DrawerLayout drawerLayout;
    private boolean handled = false;
    private InterstitialAdHolder interstitialAd;
    private final Object subscriber = new Object() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The layout is set first, because requestStoragePermissions may call showHomeFragment at
        // once when permissions are already granted.
        StoragePermissions.requestStoragePermissions(this);
        instance = this;

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // theme switch button
        View header = navigationView.c.b.getChildAt(0);
        SwitchCompat switchTheme = header.findViewById(R.id.switchTheme);
        // The theme at creation time is captured, so switching back to it before a recreate
        // changes nothing.
        final boolean initDark = AppSettings.isDarkTheme();
        switchTheme.setChecked(AppSettings.isDarkTheme());
        switchTheme.setOnCheckedChangeListener((v, dark) -> onThemeSwitched(initDark, v, dark));

        // init home button
        final ImageView homeButton = findViewById(R.id.ivHome);
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so typedValue.data holds the final accent color for the drawable's
        // paint.
        this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        drawerLayout = findViewById(R.id.drawer_layout);
        themeDrawable = new ThemeDrawable(getResources());
        themeDrawable.paint.setColor(typedValue.data);
        themeDrawable.invalidateSelf();
        homeButton.setImageDrawable(themeDrawable);
        homeButton.setOnClickListener(this::toggleDrawer);
        // The value passed in is stored as drawerOffset and drives the drawable's progress.
        drawerLayout.setDrawerListener(new DrawerLayout.f_2() {
            @Override
            public final void a(float v) {
                drawerOffset = v;
                // Flipping only happens near 1 or 0. In between, the drawable keeps its last flip
                // state, so it does not flip back and forth during a drag.
                if (v >= 0.995) {
                    themeDrawable.setFlipped(true);
                } else if (v <= 0.005) {
                    themeDrawable.setFlipped(false);
                }
                // Values outside 0..1 throw before progress is updated.
                if (drawerOffset > 1.0F || drawerOffset < 0.0F) {
                    throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
                }
                themeDrawable.progress = drawerOffset;
                themeDrawable.invalidateSelf();
            }
        });

        // register for event bus events
        MyApp.getBus().register(subscriber);
    }

    /**
     * The start-gravity view is looked up twice. If it is absent and a() was not taken, the second
     * lookup throws and names the gravity.
     */
    private void toggleDrawer(View v) {
        View drawer = drawerLayout.a(Gravity.START);
        if (drawer != null && DrawerLayout.g(drawer)) {
            drawerLayout.a();
            return;
        }
        View startDrawer = drawerLayout.a(Gravity.START);
        if (startDrawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.b(Gravity.START));
        }
        drawerLayout.e(startDrawer);
    }

    /**
     * Every item, including ids not handled here, ends with a() and returns true.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_bookmarks:
                startActivity(BookmarkActivity.newIntent(mContext, 0L));
                // interstitialAd may be null. The ad is only offered after the target activity has
                // been started.
                if (interstitialAd != null) {
                    interstitialAd.showIfReady();
                }
                break;
            case R.id.nav_history:
                startActivity(HistoryActivity.class);
                if (interstitialAd != null) {
                    interstitialAd.showIfReady();
                }
                break;
            case R.id.nav_rate_us:
                MarketLauncher.openMarketPage(mContext, "com.fenrelor.snapdownloader");
                break;
            case R.id.nav_share: {
                Context context = mContext;
                String subject = getString(R.string.app_name);
                String text = getString(R.string.share_desc) + " http://play.google.com/store/apps/details?id=com.fenrelor.snapdownloader";
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(intent, "Share"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        drawerLayout.a();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced. Only the Exit button calls finish(), and Cancel
        // does nothing.
        new MaterialDialog.Builder(this)
                .a("Exit")
                .b("Are you sure you want to exit app?")
                .c("Exit")
                .d("Cancel")
                .a(this::onExitConfirmed)
                .b(MainActivity::onCancel)
                .f();
    }

    // change theme if switch is different from app theme
    private void onThemeSwitched(final boolean initDark, CompoundButton v, boolean dark) {
        if (initDark != dark) {
            AppSettings.setDarkTheme(dark);
            recreate();
        }
    }

    private void onExitConfirmed(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    private static void onCancel(MaterialDialog dialog, DialogAction which) {
    }

    /**
     * Each call builds a new HomeFragment tagged "0". Every fragment already in the manager first
     * goes through its own transaction.
     */
    protected final void showHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HomeFragment fragment = new HomeFragment();
        for (Fragment f : fragmentManager.c()) {
            fragmentManager.a().b(f).b();
        }
        fragmentManager.a().b(fragment, "0").c(fragment).b();
        fragmentManager.a().d(fragment).b();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The same subscriber instance registered in onCreate must be passed here, so it is kept
        // in a final field.
        MyApp.getBus().unregister(subscriber);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public BannerAd getAdBanner() {
        return AdManager.getBannerAd("main");
    }
}
