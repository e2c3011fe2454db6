/*
 * Runs the app's main screen. Creating it first hands control to StoragePermissions, which places
 * a HomeFragment in the container either at once or after the user grants storage access. The
 * start drawer's items open the bookmark and history screens, the store page or a share chooser. A
 * switch in the drawer header stores a dark-theme choice and rebuilds the activity. A
 * ThemeDrawable on the home button follows the drawer's slide offset. An anonymous subscriber,
 * registered on the app bus in onCreate and unregistered in onDestroy, turns unclaimed
 * open-in-new-tab events into BrowserActivity launches.
 */
package com.fenrelor.snapdownloader.app.ui.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.bus.BrowserEvents;
import com.fenrelor.snapdownloader.app.ui.history.HistoryActivity;
import com.fenrelor.snapdownloader.app.ui.main.home.HomeFragment;
import com.fenrelor.snapdownloader.app.utils.MarketLauncher;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Each onCreate overwrites this with the newest activity; its onDestroy clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity instance;
    /**
     * Built in onCreate and shared with the drawer listener, which feeds it the slide progress and
     * flip state on every slide.
     */
    ThemeDrawable themeDrawable;
    /**
     * Latest slide offset from the drawer listener: 0 when the drawer is closed, 1 when fully
     * open.
     */
    float drawerOffset;
    private DrawerLayout drawerLayout;
    private boolean handled = false;
    private InterstitialAdHolder interstitialAd;
    /**
     * Held in a field so the same object that is registered on the bus in onCreate is the one
     * unregistered in onDestroy.
     */
    private final Object subscriber = new Object() {
        // A bookmark or history entry tapped while no browser is registered reaches no other
        // subscriber, so Otto hands it on as a DeadEvent; a live browser opens it itself.
        @Subscribe
        public void loadUrlInNewTab(DeadEvent event) {
            if (event.event instanceof BrowserEvents.OpenUrlInNewTab) {
                BrowserEvents.OpenUrlInNewTab open = (BrowserEvents.OpenUrlInNewTab) event.event;
                Intent intent = new Intent(mContext, BrowserActivity.class);
                // BrowserActivity opens an "incognito" extra in an incognito tab, a "url" in a normal one.
                intent.putExtra(open.location == BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO ? "incognito" : "url", open.url);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Placed after setContentView so R.id.container exists if permissions are already held and
        // showHomeFragment adds the fragment during this call.
        StoragePermissions.requestStoragePermissions(this);
        instance = this;

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // theme switch button
        View header = navigationView.getHeaderView(0);
        SwitchCompat switchTheme = header.findViewById(R.id.switchTheme);
        // Read once per activity instance, so the listener compares each toggle with the theme
        // this instance was built with. For example, starting light (false) and switching on gives
        // dark = true, which differs, so the new setting is saved and the activity recreated.
        // Switching back before that happens changes nothing.
        final boolean initDark = AppSettings.isDarkTheme();
        switchTheme.setChecked(AppSettings.isDarkTheme());
        switchTheme.setOnCheckedChangeListener((v, dark) -> onThemeSwitched(initDark, v, dark));

        // init home button
        final ImageView homeButton = findViewById(R.id.ivHome);
        // Resolves colorAccent from the current theme, following references, so the home button
        // drawable takes the accent color of whichever theme is active.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        drawerLayout = findViewById(R.id.drawer_layout);
        themeDrawable = new ThemeDrawable(getResources());
        themeDrawable.paint.setColor(typedValue.data);
        themeDrawable.invalidateSelf();
        homeButton.setImageDrawable(themeDrawable);
        homeButton.setOnClickListener(this::toggleDrawer);
        // Drives the drawable's animation from the drawer; progress is copied straight from the
        // slide offset.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public final void onDrawerSlide(View drawerView, float slideOffset) {
                drawerOffset = slideOffset;
                // Flip state changes only near the ends: it turns true from 0.995 up and false
                // from 0.005 down. Offsets in between keep whatever the last end set, so a
                // half-open drawer keeps the direction it started with.
                if (slideOffset >= 0.995) {
                    themeDrawable.setFlipped(true);
                } else if (slideOffset <= 0.005) {
                    themeDrawable.setFlipped(false);
                }
                // An offset outside 0 to 1 throws here, after the flip check but before the
                // drawable's progress is updated.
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
     * An open start drawer is closed, otherwise it is opened; openDrawer throws and names the
     * gravity when there is no start drawer.
     */
    private void toggleDrawer(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Every item, including ids not handled here, closes the drawers and returns true.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_bookmarks:
                // The bookmark screen gets its intent from BookmarkActivity.createIntent with 0L
                // as the second argument.
                startActivity(BookmarkActivity.createIntent(mContext, 0L));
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
                // Opens the store page for the app's own package id.
                MarketLauncher.openMarketPage(mContext, "com.fenrelor.snapdownloader");
                break;
            case R.id.nav_share: {
                String subject = getString(R.string.app_name);
                // The shared text is the share_desc string followed by a space and the app's store
                // link; the app name becomes the subject.
                String text = getString(R.string.share_desc) + " http://play.google.com/store/apps/details?id=com.fenrelor.snapdownloader";
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // A chooser lets the user pick the target app; if no activity can take it, the
                    // exception is only printed and the menu still closes.
                    mContext.startActivity(Intent.createChooser(intent, "Share"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. It shows a confirmation dialog: Exit calls finish, and
        // Cancel runs onCancel, which does nothing, so the dialog just closes.
        new MaterialDialog.Builder(this)
                .title("Exit")
                .content("Are you sure you want to exit app?")
                .positiveText("Exit")
                .negativeText("Cancel")
                .onPositive(this::onExitConfirmed)
                .onNegative(MainActivity::onCancel)
                .show();
    }

    // change theme if switch is different from app theme
    private void onThemeSwitched(final boolean initDark, CompoundButton v, boolean dark) {
        if (initDark != dark) {
            AppSettings.setDarkTheme(dark);
            // The rebuilt activity reads the saved setting in onCreate, so both the theme and the
            // new initDark reflect the change.
            recreate();
        }
    }

    private void onExitConfirmed(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    private static void onCancel(MaterialDialog dialog, DialogAction which) {
    }

    /**
     * Called by StoragePermissions when storage access is present or has just been granted.
     */
    protected final void showHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HomeFragment fragment = new HomeFragment();
        // Removes every existing fragment first, for example one restored after recreate, so
        // repeated calls leave a single HomeFragment in the container. Each removal is its own
        // transaction.
        for (Fragment f : fragmentManager.getFragments()) {
            fragmentManager.beginTransaction().remove(f).commit();
        }
        // The fragment is added hidden under the tag "0", and a second transaction then shows it.
        // The commits are queued and run in this order.
        fragmentManager.beginTransaction().add(R.id.container, fragment, "0").hide(fragment).commit();
        fragmentManager.beginTransaction().show(fragment).commit();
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
        // Unregistering before super stops the bus from delivering events to a subscriber whose
        // activity is being torn down.
        MyApp.getBus().unregister(subscriber);
        // A newer activity may already have taken the field; only this one's own reference goes.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so a grant made in the system dialog can show the home fragment.
        StoragePermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public BannerAd getAdBanner() {
        // The banner for this screen is looked up under the key "main".
        return AdManager.getBannerAd("main");
    }
}
