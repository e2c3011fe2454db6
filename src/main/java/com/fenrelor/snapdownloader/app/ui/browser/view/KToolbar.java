/*
 * Custom horizontal toolbar that inflates its buttons and passes each tap to one
 * OnToolbarItemListener; taps made with no listener set are dropped. The owner pushes state back
 * into the bar: the tab count and incognito style on the tab button, and the enabled state of back
 * and forward, which both start disabled.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;

/**
 * The browser's bottom toolbar: back, forward, home, the tab count (tab switcher) and the menu.
 */
public class KToolbar extends LinearLayout implements View.OnClickListener {

    public interface OnToolbarItemListener {
        void onHome();

        void onBackward();

        void onForward();

        void onMultiWindow();

        void onMenu(View view);
    }

    /**
     * Kept as fields so the owner can change their state after init; home and menu need no later
     * updates.
     */
    private ToolbarButton buttonBack;
    private ToolbarButton buttonForward;
    private ToolbarTextButton buttonTabs;
    private OnToolbarItemListener listener;

    public KToolbar(Context context) {
        super(context);
        init();
    }

    public KToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.browser_toolbar, this);
        buttonBack = findViewById(R.id.toolbarBack);
        buttonForward = findViewById(R.id.toolbarForward);
        buttonTabs = findViewById(R.id.toolbarTabs);
        buttonBack.setOnClickListener(this);
        buttonForward.setOnClickListener(this);
        buttonTabs.setOnClickListener(this);
        findViewById(R.id.toolbarHome).setOnClickListener(this);
        findViewById(R.id.toolbarMenu).setOnClickListener(this);
        // Nothing to go back or forward to until a page is loaded.
        buttonBack.setEnabled(false);
        buttonForward.setEnabled(false);
    }

    public void setOnToolbarItemListener(OnToolbarItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.toolbarBack) {
            listener.onBackward();
        } else if (id == R.id.toolbarForward) {
            listener.onForward();
        } else if (id == R.id.toolbarHome) {
            listener.onHome();
        } else if (view == buttonTabs) {
            listener.onMultiWindow();
        } else if (id == R.id.toolbarMenu) {
            // The menu view itself is passed so the owner can anchor a popup to it.
            listener.onMenu(view);
        }
    }

    public void setIncognitoMode(boolean isIncognito) {
        // Only changes how the tab button looks; which tab list is shown is left to the owner.
        buttonTabs.setIncognito(isIncognito);
    }

    public void setTabCount(int count) {
        // The count is shown as plain text, so 3 becomes "3"; no upper limit is applied.
        buttonTabs.setText(String.valueOf(count));
    }

    public void setBackwardEnabled(boolean enabled) {
        buttonBack.setEnabled(enabled);
    }

    public void setForwardEnabled(boolean enabled) {
        buttonForward.setEnabled(enabled);
    }
}
