/*
 * Builds the settings screen from R.xml.preferences and attaches handlers to four of its entries.
 * Clicking the clear-data entry opens a dialog whose checkboxes start from static flags; on Clear
 * the choices are stored back into those flags and the matching WebUtils clears run. Clicking
 * restore default asks for confirmation and then calls PreferenceManager.init. Changes to the
 * concurrent-limit and Wi-Fi-only preferences are stored in PreferenceManager and then reported to
 * MyApp. Because the flags are static, the last confirmed choices carry over to every later dialog
 * for as long as the class stays loaded.
 */
package com.fenrelor.snapdownloader.app.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.utils.WebUtils;

/**
 * Settings screen. It wires the clear-data and restore-default dialogs and forwards download
 * setting changes through onPreferenceChange.
 */
public final class SettingsFragment extends BaseSettingsFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Holds one dialog's views. The checkbox fields are filled after build() from the custom view,
     * and they must be set before Clear is pressed, because onPositive reads them.
     */
    static final class ClearDataDialog {

        /**
         * Static, so every ClearDataDialog shares these flags and each new dialog starts from the
         * last confirmed choices. History starts checked; the other four start false as Java
         * defaults.
         */
        static boolean clearHistory = true;

        static boolean clearCachedPages, clearLocationInfo, clearPasswords, clearCookies;

        /**
         * Set from the builder's result; its custom view supplies the checkboxes.
         */
        MaterialDialog dialog;
        Context context;
        CheckBox checkHistory, checkCachedPages, checkLocationInfo, checkPasswords, checkCookies;

        public ClearDataDialog(Context context) {
            this.context = context;
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Throws while the preference manager is still null, naming super.onCreate as the step
        // that must come first.
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null for a key missing from R.xml.preferences, and this call
        // would then throw.
        findPreference("pref_clear_user_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // A new holder is made on each click, with the hosting activity as context.
                final ClearDataDialog clearDialog = new ClearDataDialog(getActivity());
                clearDialog.dialog =
                        new MaterialDialog.Builder(clearDialog.context).title("Clear user data").positiveText("Clear").negativeText("Cancel").customView(R.layout.dialog_clear_data, true)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The choices are saved into the static flags before any
                                        // clearing runs, so the next dialog opens with them.
                                        clearDialog.clearHistory = clearDialog.checkHistory.isChecked();
                                        clearDialog.clearCachedPages = clearDialog.checkCachedPages.isChecked();
                                        clearDialog.clearLocationInfo = clearDialog.checkLocationInfo.isChecked();
                                        clearDialog.clearPasswords = clearDialog.checkPasswords.isChecked();
                                        clearDialog.clearCookies = clearDialog.checkCookies.isChecked();
                                        // Clear data
                                        if (clearDialog.clearHistory) {
                                            WebUtils.clearHistory(clearDialog.context);
                                        }

                                        if (clearDialog.clearCookies) {
                                            WebUtils.clearCookies(clearDialog.context);
                                        }
                                        // The WebView cache is shared by the app's WebViews, so a
                                        // throwaway one clears the pages every tab cached.
                                        if (clearDialog.clearCachedPages) {
                                            WebView webView = new WebView(clearDialog.context);
                                            WebUtils.clearCache(webView);
                                            webView.destroy();
                                        }
                                        if (clearDialog.clearPasswords) {
                                            WebUtils.clearWebStorage();
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            // Cancel runs nothing, so the flags keep their earlier values and any
                            // checkbox changes made in this dialog are dropped.
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        }).build();

                // customView was passed to the builder, so the inflated dialog_clear_data layout
                // is available here, after build() and before show().
                final View view = clearDialog.dialog.getCustomView();

                clearDialog.checkHistory = view.findViewById(R.id.checkHistory);
                clearDialog.checkCachedPages = view.findViewById(R.id.checkCachedPages);
                clearDialog.checkLocationInfo = view.findViewById(R.id.checkLocationInfo);
                clearDialog.checkPasswords = view.findViewById(R.id.checkPasswords);
                clearDialog.checkCookies = view.findViewById(R.id.checkCookies);

                // The checkboxes start from the static flags. For example, after a Clear with only
                // Cookies ticked, the next dialog opens with only Cookies ticked.
                clearDialog.checkHistory.setChecked(clearDialog.clearHistory);
                clearDialog.checkCachedPages.setChecked(clearDialog.clearCachedPages);
                clearDialog.checkLocationInfo.setChecked(clearDialog.clearLocationInfo);
                clearDialog.checkPasswords.setChecked(clearDialog.clearPasswords);
                clearDialog.checkCookies.setChecked(clearDialog.clearCookies);

                clearDialog.dialog.show();
                // true marks the click as handled.
                return true;
            }
        });

        findPreference("pref_restore_default").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // The dialog is built and shown in one chain, and no reference to it is kept.
                new MaterialDialog.Builder(getActivity()).title(R.string.restore_default).content(R.string.restore_default_content).positiveText("Confirm").negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which) {
                                // The reset happens only on Confirm; Cancel leaves every value as
                                // it was.
                                PreferenceManager.getInstance().init();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {}
                }).show();
                return true;
            }
        });
        // This fragment becomes the change listener for the two download preferences; the event
        // is handled in onPreferenceChange.
        findPreference("pref_download_concurrent_limit").setOnPreferenceChangeListener(this);
        findPreference("pref_download_wifi_only").setOnPreferenceChangeListener(this);
    }

    /**
     * Runs before the preference stores the new value, so the value is kept first and then
     * applied to the download client; true lets the preference keep it as well.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A switch on a String throws NullPointerException if the key is null.
        switch (preference.getKey()) {
            case "pref_download_concurrent_limit":
                // The cast means the preference delivers a String. For example, "3" is parsed to
                // 3, and a non-numeric string would throw NumberFormatException.
                PreferenceManager.getInstance().setMultiDownloadCount(Integer.parseInt((String) newValue));
                // The value is stored before MyApp is told of the change, in both branches.
                MyApp.onDownloadSettingsChanged();
                break;
            case "pref_download_wifi_only":
                // The switch delivers a Boolean; unboxing a null value would throw.
                PreferenceManager.getInstance().setDownloadWiFiOnly((Boolean) newValue);
                MyApp.onDownloadSettingsChanged();
                break;
            // Changes to other keys are not handled here.
            default:
                break;
        }
        return true;
    }
}
