/*
 * Custom horizontal bar that inflates its address field and buttons, then sends every tap to the
 * single listener set by setOnAddressBarListener. Go can come from the Go button or from the
 * keyboard action. The refresh button's activated state, set by setLoading, decides whether a tap
 * on it means refresh or stop. With no listener set, all taps and keyboard Go are ignored.
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;

/**
 * The address bar: the address field with Go, the bookmark star and the refresh/stop button.
 */
public class KAddressBar extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by the owner. onBookmarkClicked receives the star view, so the owner can anchor
     * a popup to it.
     */
    public interface OnAddressBarListener {
        void onBookmarkClicked(View imageBookmark);

        void onGoClicked();

        void onRefreshClicked();

        void onStopLoadingClicked();
    }

    private EditText textAddress;
    private View buttonBookmark;
    private View buttonRefresh;
    private OnAddressBarListener listener;

    public KAddressBar(Context context) {
        super(context);
        init();
    }

    public KAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // The layout must be inflated before the findViewById calls below; otherwise they return
        // null and setOnClickListener throws.
        inflate(getContext(), R.layout.browser_address_bar, this);
        textAddress = findViewById(R.id.addressText);
        buttonBookmark = findViewById(R.id.addressBookmark);
        buttonRefresh = findViewById(R.id.addressRefresh);
        buttonBookmark.setOnClickListener(this);
        buttonRefresh.setOnClickListener(this);
        findViewById(R.id.addressGo).setOnClickListener(this);
        // The keyboard's Go (or Enter) does what the Go button does.
        textAddress.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the IME Go action or a hardware Enter key-down; the key-up of that
            // press falls through to false.
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (listener != null) {
                    listener.onGoClicked();
                }
                // True consumes the action even when no listener is set, so the keyboard takes no
                // default step.
                return true;
            }
            return false;
        });
    }

    public void setOnAddressBarListener(OnAddressBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.addressBookmark) {
            listener.onBookmarkClicked(view);
        } else if (id == R.id.addressGo) {
            listener.onGoClicked();
        } else if (id == R.id.addressRefresh) {
            // Activated means a page is loading, so the same button stops the load instead of
            // reloading.
            if (buttonRefresh.isActivated()) {
                listener.onStopLoadingClicked();
            } else {
                listener.onRefreshClicked();
            }
        }
    }

    /**
     * Returns what the user has typed, untrimmed and possibly empty.
     */
    public String getText() {
        return textAddress.getText().toString();
    }

    public void setText(String text) {
        textAddress.setText(text);
    }

    /**
     * While a page loads the refresh button shows, and acts as, stop.
     */
    public void setLoading(boolean loading) {
        buttonRefresh.setActivated(loading);
    }

    public void showLoadingButton(boolean visible) {
        // GONE also frees the button's space in the bar, unlike INVISIBLE.
        buttonRefresh.setVisibility(visible ? VISIBLE : GONE);
    }

    public void updateBookmarkButton(boolean bookmarked) {
        // The selected state tells the star whether the current page is bookmarked.
        buttonBookmark.setSelected(bookmarked);
    }
}
