/*
 * A toolbar control made of three stacked children in a RelativeLayout: a ToolbarButton with the
 * multi-tab icon, a small centered count label, and an incognito overlay image that starts hidden.
 * Taps are handled by the inner button, which fills the layout. It passes them to the listener
 * stored through setOnClickListener, with this layout as the clicked view. setIncognito swaps the
 * button icon and shows or hides the overlay. setText replaces the label, which starts as "1".
 */
package com.fenrelor.snapdownloader.app.ui.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.utils.ResourceUtils;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

public class ToolbarTextButton extends RelativeLayout {
    private static final String TAG = "ToolbarButton";
    private ToolbarButton button;
    private TextView text;
    private ImageView imageIncognito;
    private boolean incognitoMode;
    /**
     * Set by the overridden setOnClickListener and read by the inner button's click handler; null
     * until a listener is supplied.
     */
    OnClickListener onClickListener;
    Handler handler = new Handler();


    public ToolbarTextButton(Context context) {
        super(context);
        init();
    }

    public ToolbarTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        button = new ToolbarButton(getContext());
        text = new TextView(getContext());
        imageIncognito = new ImageView(getContext());

        // p0 makes the button and the overlay fill the layout so the overlay sits exactly over the
        // button. p1 wraps the label and centers it.
        LayoutParams p0 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        LayoutParams p1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        p1.addRule(CENTER_IN_PARENT);
        // The order of addView sets the drawing order: the button at the bottom, then the label,
        // then the overlay on top.
        addView(button, p0);
        addView(text, p1);
        addView(imageIncognito, p0);

        button.setImageResource(R.drawable.ic_browser_multi_tab);
        button.setColorFilter(ResourceUtils.getThemeColor(getContext()));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundColor(Color.parseColor("#00000000"));
        // Zero padding lets the icon use the whole area of the layout.
        button.setPadding(0, 0, 0, 0);
        // The listener receives ToolbarTextButton.this rather than the inner button, so callers
        // see the view they registered on.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(ToolbarTextButton.this);
                }
            }
        });

        // The padding is in pixels, converted from 4 dp for both top and right.
        text.setPadding(0, Utils.dpToPx(4), Utils.dpToPx(4), 0);
        // TextView.setTextSize(float) takes scaled pixels, so this is 10 sp.
        text.setTextSize(10);
        text.setTextColor(ResourceUtils.getThemeColor(getContext()));
        setText("1");

        // The overlay stays hidden until setIncognito(true) is called.
        imageIncognito.setVisibility(GONE);
        imageIncognito.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageIncognito.setImageResource(R.drawable.ic_browser_multi_tab_private);
    }


    @Override
    public void setEnabled(boolean enabled) {

    }

    public void setIncognitoMode(boolean incognitoMode) {
    }

    /**
     * Both the icon and the overlay depend on the single flag, so calling this with false undoes a
     * previous true.
     */
    public void setIncognito(boolean isIncognito) {
        button.setImageResource(
                (isIncognito) ?
                        R.drawable.ic_browser_multi_tab_incognito :
                        R.drawable.ic_browser_multi_tab);
        imageIncognito.setVisibility( (isIncognito) ? VISIBLE : GONE );
    }

    /**
     * The listener is kept here instead of being registered on the layout itself; only the inner
     * button's click handler calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
    }

    public void setText(String s) {
        text.setText(s);
    }

}
