package com.fenrelor.snapdownloader.app.ui.main.settings;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;
import com.fenrelor.snapdownloader.app.ui.browser.utils.WebUtils;

/**
 * Settings screen. It wires the clear-data and restore-default dialogs and forwards download
 * setting changes through a(Preference).
 */
public final class SettingsFragment extends BaseSettingsFragment implements Preference.c_2 {
    /**
     * State for one clear-data request. The five choice flags are static, so the last confirmed
     * selection carries over to the next dialog for as long as the process lives. Only history
     * starts out checked.
     */
    static final class ClearDataDialog {

        static boolean clearHistory = true;

        static boolean clearCachedPages, clearLocationInfo, clearPasswords, clearCookies;

        MaterialDialog dialog;
        Context context;
        CheckBox checkHistory, checkCachedPages, checkLocationInfo, checkPasswords, checkCookies;

        public ClearDataDialog(Context ctx_) {
            context = ctx_;
        }
    }

    @Override
    public final void a() {
        // Fails fast while field a is still null; the message names super.onCreate as the step
        // that must come first.
        if (a == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        a(a.a(c, b()));

        // Each click builds a new dialog, whose checkboxes start from the previously confirmed
        // choices.
        a("pref_clear_user_data").m_2 = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference) {
                final ClearDataDialog clearDialog = new ClearDataDialog(getActivity());
                clearDialog.dialog =
                        new MaterialDialog.Builder(clearDialog.context).a("Clear user data").c("Clear").d("Cancel").c()
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The flags are only read back on the positive button, so
                                        // Cancel leaves the earlier choices in place.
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
                                        // The passwords choice is carried out by clearing web
                                        // storage.
                                        if (clearDialog.clearPasswords) {
                                            WebUtils.clearWebStorage();
                                        }
                                    }
                                }).b(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        }).e();

                // The checkboxes come from the built dialog's view. They must be looked up here,
                // before show(), because the positive callback reads them.
                final View view = clearDialog.dialog.e();

                clearDialog.checkHistory = (CheckBox) view.findViewById(R.id.checkHistory);
                clearDialog.checkCachedPages = (CheckBox) view.findViewById(R.id.checkCachedPages);
                clearDialog.checkLocationInfo = (CheckBox) view.findViewById(R.id.checkLocationInfo);
                clearDialog.checkPasswords = (CheckBox) view.findViewById(R.id.checkPasswords);
                clearDialog.checkCookies = (CheckBox) view.findViewById(R.id.checkCookies);

                clearDialog.checkHistory.setChecked(clearDialog.clearHistory);
                clearDialog.checkCachedPages.setChecked(clearDialog.clearCachedPages);
                clearDialog.checkLocationInfo.setChecked(clearDialog.clearLocationInfo);
                clearDialog.checkPasswords.setChecked(clearDialog.clearPasswords);
                clearDialog.checkCookies.setChecked(clearDialog.clearCookies);

                clearDialog.dialog.show();
                return true;
            }
        };

        a("pref_restore_default").m_2 = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference) {
                new MaterialDialog.Builder(getActivity()).a(R.string.restore_default).b().c("Confirm").d("Cancel")
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which) {
                                PreferenceManager.getInstance().init();
                            }
                        }).b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {}
                }).f();
                return true;
            }
        };
        // This fragment becomes the change listener for the concurrent-limit preference; the event
        // is handled in a(Preference).
        a("pref_download_concurrent_limit").l = this;
    }

    @Override
    public final boolean a(Preference preference) {
        // A switch on a String throws NullPointerException if r is null.
        switch (preference.r) {
            case "pref_download_concurrent_limit":
            case "pref_download_wifi_only":
                MyApp.onDownloadSettingsChanged();
                break;
            default:
                break;
        }
        return false;
    }
}
