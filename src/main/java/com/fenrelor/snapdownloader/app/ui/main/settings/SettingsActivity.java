/*
 * Opens the settings screen: it sets the layout and a titled action bar with up navigation, writes
 * three PreferenceManager values back with their own current values, then shows a SettingsFragment
 * in the container.
 */
package com.fenrelor.snapdownloader.app.ui.main.settings;

import android.os.Bundle;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.core.base.BaseActivity;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar(getString(R.string.string_settings), true);

        // Each setter is handed what its getter returns, so whatever value the getter reports is
        // written back before the fragment added below reads the preferences.
        PreferenceManager.getInstance().setFlashSupport(PreferenceManager.getInstance().getFlashSupport());
        PreferenceManager.getInstance().setTextSize(PreferenceManager.getInstance().getTextSize());
        PreferenceManager.getInstance().setMultiDownloadCount(PreferenceManager.getInstance().getMultiDownloadCount());
        // replace removes any fragment already in R.id.container, so only one SettingsFragment is
        // shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }
}
