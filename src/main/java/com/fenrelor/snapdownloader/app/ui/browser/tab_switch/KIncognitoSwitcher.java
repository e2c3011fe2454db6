/*
 * Tab switcher overlay that shows either the browser's normal or its incognito tabs in a
 * TabGallery, with a toggle view that slides between the two sets. The host calls setTabManager
 * and setUIController, then show(), which inflates the layout and waits for the first layout pass
 * before init() sizes the gallery and starts its entry animation. A single ValueAnimator reports
 * back here, and this object is also handed to the gallery and the switch view as their animation
 * listeners. Each frame or end event is routed by the current State through
 * StateSwitchMap.stateList, so state must be set before an animation starts. Tab selection and
 * close-all are forwarded to the UIController, removeAll() tears the overlay down, and the
 * incognito flag is static.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.controller.UIController;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;

import java.util.ArrayList;

/**
 * Acts as its own gallery listener and adapter, serving tab counts, titles and screenshots from
 * the two lists copied in setTabManager.
 */
public class KIncognitoSwitcher extends RelativeLayout
        implements TabGallery.Listener, TabGallery.Adapter, Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener {
    private static final String TAG = "KIncognitoSwitcher";

    protected IncognitoModeSwitchView incognitoSwitchView;
    protected ZoomAnimatorView createTabAnimatorView;
    protected TabGallery tabGallery;
    protected ImageView incognitoModeIcon;
    protected TextView incognitoTipText;
    protected RelativeLayout incognitoTipView;
    protected TextView normalPopTips;
    protected TextView incognitoPopTips;
    protected RelativeLayout multiWindowTips;

    private Context mContext;
    private UIController mUIController;
    private TabsManager tabManager;
    /**
     * Copies of the manager's tab lists taken in setTabManager; the adapter methods read these
     * rather than the manager, so tab changes made elsewhere afterwards are not seen here.
     */
    private ArrayList<LightningView> normalViewList;
    private ArrayList<LightningView> incognitoViewList;

    private ValueAnimator valueAnimator = null;
    /**
     * Selected tab position, kept separately per mode; tabChanged and tabSelected write the one
     * for the current mode, and selectTab reports it.
     */
    private int normalIndex = 0;
    private int incognitoIndex = 0;
    /**
     * Milliseconds, used both for animator lengths and for the delay in hide(), so the view goes
     * GONE only after a 300 ms animation has had time to finish.
     */
    private int duration = 300;
    /**
     * Decides which branch onAnimationUpdate and onAnimationEnd take; addValueAnimator also reads
     * it to pick the interpolator.
     */
    private State state;

    /**
     * Static, so the current mode is shared by all instances and survives show/removeAll cycles;
     * onClick toggles it.
     */
    private static boolean incognitoMode;
    protected RelativeLayout sectorMultiwindow;
    private RelativeLayout rootView;
    private CloseAllWindowArrow closeAllWindowArrow;
    private CloseAllWindowTips closeAllWindowTips;

    public KIncognitoSwitcher(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    /**
     * Sets the tips container to the given height and adds the close-all arrow centred at its top
     * edge.
     */
    private void addTipInMultiTips(View tip, int height) {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.height = height;
        this.multiWindowTips.setLayoutParams(containerParams);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        this.multiWindowTips.addView(this.closeAllWindowArrow, tipParams);
    }

    /**
     * Sizes the container to height and pins the tip to its bottom centre, raised by bottomMargin
     * pixels.
     */
    private void addTipInMultiTips(View tip, int height, int bottomMargin) {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.height = height;
        this.multiWindowTips.setLayoutParams(containerParams);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        tipParams.bottomMargin = bottomMargin;
        this.multiWindowTips.addView(tip, tipParams);
    }

    /**
     * Stops the tip's animation before detaching it so nothing keeps animating a removed view;
     * nulling the field makes repeat calls no-ops.
     */
    private void closeAllTips() {
        if (this.closeAllWindowTips != null) {
            this.closeAllWindowTips.cancelAnimation();
            this.multiWindowTips.removeView(this.closeAllWindowTips);
            this.closeAllWindowTips = null;
        }
    }

    /**
     * Clears any existing tip and arrow first, so the container holds at most one of them. The
     * height is the gallery's title offset truncated to int (for example 84.7 becomes 84), and the
     * same value is passed to startAnimation.
     */
    private void createCloseArrow() {
        closeAllTips();
        removeCloseArrow();

        int i = (int) this.tabGallery.getTitleOffsetY();
        this.closeAllWindowArrow = new CloseAllWindowArrow(this.mContext);
        addTipInMultiTips(this.closeAllWindowArrow, i);
        this.closeAllWindowArrow.startAnimation(i);
    }

    /**
     * Sets the state first because the gallery's callbacks are routed by it. The gallery then gets
     * the 300 ms duration and the window bounds before this object is passed as its listeners.
     */
    private void drawGallery() {
        this.state = State.Entering;
        this.tabGallery.setDuration(300L, getWindowRect());
        this.tabGallery.setAnimator(this, this);
    }

    /**
     * Spans from the origin to sectorMultiwindow's right and bottom edges in parent coordinates,
     * so it matches the section's size only when the section sits at the top-left.
     */
    private RectF getWindowRect() {
        Rect r = new Rect();
        r.left = 0;
        r.top = 0;
        r.bottom = this.sectorMultiwindow.getBottom();
        r.right = this.sectorMultiwindow.getRight();
        return new RectF(r);
    }

    private void hideIncognitoTip() {
        if (this.incognitoPopTips.getVisibility() == View.VISIBLE) {
            this.incognitoPopTips.setVisibility(View.GONE);
        }
    }

    private void hideNormalTip() {
        if (this.normalPopTips.getVisibility() == View.VISIBLE) {
            this.normalPopTips.setVisibility(View.GONE);
        }
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Inflating with this view as root makes rootView this switcher itself; the fields are fetched
     * again on every show, which restores what removeAll nulled.
     */
    private void initView() {
        this.rootView = ((RelativeLayout) inflate(this.mContext, R.layout.browser_tab_incognito_switcher_layout, this));
        this.incognitoModeIcon = this.rootView.findViewById(R.id.incognito_mode_icon);
        this.incognitoTipText = this.rootView.findViewById(R.id.ewewcreate_new_tab_text);
        this.incognitoTipView = this.rootView.findViewById(R.id.incognito_tip_view);
        this.tabGallery = this.rootView.findViewById(R.id.tab_gallery);
        this.createTabAnimatorView = this.rootView.findViewById(R.id.create_tab_animator_view);
        this.incognitoSwitchView = this.rootView.findViewById(R.id.incognito_switch_view);
        this.normalPopTips = this.rootView.findViewById(R.id.normal_pop_tips);
        this.incognitoPopTips = this.rootView.findViewById(R.id.incognito_pop_tips);
        this.multiWindowTips = this.rootView.findViewById(R.id.multi_window_tips);
        this.sectorMultiwindow = this.rootView.findViewById(R.id.sector_multiwindow);
        this.incognitoSwitchView.setOnClickListener(this);
    }

    public static boolean isIncognitoMode() {
        return incognitoMode;
    }

    private void disableTabGallery() {
        this.tabGallery.setEnabled(false);
    }

    /**
     * The container is 20 px taller than the title offset and the tip sits 20 px above its bottom.
     * For example, an offset of 80 gives a 100 px container with the tip's bottom edge at 80.
     */
    private void showCloseAllTips() {
        closeAllTips();

        int i = (int) (20.0F + this.tabGallery.getTitleOffsetY());
        this.closeAllWindowTips = new CloseAllWindowTips(this.mContext);
        addTipInMultiTips(this.closeAllWindowTips, i, 20);
        this.closeAllWindowTips.show(20);
    }

    private void removeCloseArrow() {
        if (this.closeAllWindowArrow != null) {
            this.closeAllWindowArrow.cancelAnimation();
            this.multiWindowTips.removeView(this.closeAllWindowArrow);
            this.closeAllWindowArrow = null;
        }
    }

    public static void setIncognitoMode(boolean incognito) {
        incognitoMode = incognito;
    }

    /**
     * Replaces any current animator without firing its callbacks (see clearValueAnimator). The
     * interpolator is chosen from state at call time, so callers must set state before calling.
     */
    void addValueAnimator(long duration, float from, float to) {
        clearValueAnimator();
        this.valueAnimator = ValueAnimator.ofFloat(from, to);
        this.valueAnimator.setDuration(duration);
        this.valueAnimator.addListener(this);
        this.valueAnimator.addUpdateListener(this);
        // The switch indexes StateSwitchMap.stateList by the State ordinal. Any new State constant
        // needs a matching entry there. Only mapped values 1 to 3 get the ease-in-out curve; the
        // rest run with the animator's default.
        switch (StateSwitchMap.stateList[state.ordinal()]) {
            case 1:
            case 2:
            case 3:
                this.valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        this.valueAnimator.start();
    }

    /**
     * Called when the gallery closes every tab of the shown set. It clears the local copy,
     * refreshes the counter, then asks the controller to close the real tabs of the current mode,
     * with the 0 to 1 animation running under Unfolding.
     */
    @Override
    public void allTabsClosedAtOnce() {
        this.state = State.Unfolding;
        addValueAnimator(duration, 0.0F, 1.0F);
        if (!isIncognitoMode()) {
            this.normalViewList.iterator();
            normalViewList.clear();
        } else {
            this.incognitoViewList.iterator();
            incognitoViewList.clear();
            // In incognito the empty-state tip is shown at once, as no incognito tabs remain.
            this.incognitoTipView.setAlpha(1.0F);
        }
        updateTabCount();

        this.mUIController.closeAllTabs(isIncognitoMode());
        closeAllTips();
    }

    /**
     * Listeners are removed before cancel() because cancelling calls onAnimationCancel and
     * onAnimationEnd, which would reset state or tear the view down. The field keeps the stopped
     * animator.
     */
    void clearValueAnimator() {
        if (this.valueAnimator != null) {
            this.valueAnimator.removeAllListeners();
            this.valueAnimator.removeAllUpdateListeners();
            if (this.valueAnimator.isRunning()) {
                this.valueAnimator.cancel();
            }
        }
    }

    /**
     * A finished exit animation tears the overlay down, while a finished entry only returns to
     * idle; other transitions are ignored.
     */
    @Override
    public void onTabActionChanged(TabState prevState, TabState currentState) {
        if ((prevState == TabState.Exiting) && (currentState == TabState.None)) {
            this.state = State.None;
            removeAll();
        } else if ((prevState == TabState.Entering) && (currentState == TabState.None)) {
            this.state = State.None;
        }
    }

    /**
     * Folding hides both pop tips and runs the animator from 1 to 0; leaving Folded clears the
     * close-all tips and runs it from 0 to 1.
     */
    @Override
    public void onPreStateChange(EnumItemState prevState, EnumItemState currentState) {
        if (currentState == EnumItemState.Folded) {
            this.state = State.Folding;
            hideIncognitoTip();
            hideNormalTip();
            addValueAnimator(duration, 1.0F, 0.0F);
        } else if (prevState == EnumItemState.Folded) {
            closeAllTips();
            this.state = State.Unfolding;
            addValueAnimator(duration, 0.0F, 1.0F);
        }
    }

    @Override
    public Drawable getTabDrawable() {
        return ThumbDelegateImpl.build().getShadowDrawable();
    }

    @Override
    public Bitmap getBitmapByIndex(int index, boolean incognito) {
        ArrayList<LightningView> list;
        if (incognito) {
            if ((index < 0) || (index >= this.incognitoViewList.size())) {
                return null;
            }
            list = this.incognitoViewList;
        } else {
            if ((index < 0) || (index >= this.normalViewList.size())) {
                return null;
            }
            list = this.normalViewList;
        }
        return list.get(index).getScreenShot();
    }

    @Override
    public Bitmap getCloseBitmap() {
        return ThumbDelegateImpl.build().getCloseBitmap();
    }

    @Override
    public int getIndex(boolean incognito) {
        if (incognito) {
            return this.incognitoIndex;
        }
        return this.normalIndex;
    }

    @Override
    public String getTitleByIndex(int index, boolean incognito) {
        ArrayList<LightningView> list;
        if (incognito) {
            list = this.incognitoViewList;
        } else {
            list = this.normalViewList;
        }
        return list.get(index).getTitle();
    }

    @Override
    public int getViewCount(boolean incognito) {
        if (incognito) {
            return this.incognitoViewList.size();
        }
        return this.normalViewList.size();
    }

    /**
     * Delays GONE by duration so that the selection animation started just before can play out.
     */
    public void hide() {
        getHandler().postDelayed(new Runnable() {
            public void run() {
                setVisibility(View.GONE);
            }
        }, this.duration);
    }

    /**
     * Must run after layout because it reads sectorMultiwindow's size, which show() arranges. The
     * gallery is laid out to the section's width and bottom, and each thumbnail is half of that;
     * for example, 1080 by 1920 gives 540 by 960 thumbnails.
     */
    public void init() {
        this.state = State.Entering;
        Rect r = new Rect();
        r.set(0, 0, this.sectorMultiwindow.getWidth(), this.sectorMultiwindow.getBottom());
        this.createTabAnimatorView.setVisibility(View.INVISIBLE);
        this.tabGallery.setEnabled(true);
        this.incognitoSwitchView.setClickable(true);
        // State passes from Entering to None here; drawGallery sets Entering again at the end.
        this.state = State.None;
        this.tabGallery.layout(r.left, r.top, r.right, r.bottom);
        this.tabGallery.setThumbSize(r.width() / 2, r.height() / 2);
        this.tabGallery.setAdapter(this, isIncognitoMode());
        this.tabGallery.setListener(this);
        this.incognitoSwitchView.setIncognitoMode(isIncognitoMode());
        this.incognitoSwitchView.setNormalTabCount(getViewCount(false));
        this.incognitoSwitchView.setIncognitoTabCount(getViewCount(true));
        // The empty incognito tip starts hidden and only shows when incognito is active with no
        // tabs.
        this.incognitoTipView.setAlpha(0.0F);
        if (isIncognitoMode()) {
            if (getViewCount(isIncognitoMode()) <= 0) {
                this.incognitoTipView.setAlpha(1.0F);
            }
            // A MULTIPLY filter with alpha 0 makes the gallery background fully transparent, while
            // white at alpha 255 leaves it unchanged.
            this.tabGallery.getBackground().setColorFilter(Color.argb(0, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
        }
        drawGallery();
    }

    /**
     * Follows the switch view's progress. Entering incognito, the filter alpha falls from 255 to
     * 0; leaving it, the alpha rises from 0 to 255. For example, fraction 0.5 gives 128 or 127
     * respectively.
     */
    void updateCreateTabBackground() {
        if (this.incognitoSwitchView.isAnimating()) {
            float f = this.incognitoSwitchView.getAnimationFraction();
            if (isIncognitoMode()) {
                this.createTabAnimatorView.getBackground().setColorFilter(Color.argb(255 - (int) (255.0F * f), 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            } else {
                this.createTabAnimatorView.getBackground().setColorFilter(Color.argb((int) (255.0F * f), 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    void updateIncognitoTabFade() {
        if (this.incognitoSwitchView.isAnimating()) {
            float progress = this.incognitoSwitchView.getAnimationFraction();
            String[] arrayOfString = new String[2];
            arrayOfString[0] = this.incognitoSwitchView.getResources().getString(R.string.create_new_tab);
            arrayOfString[1] =
                    this.incognitoSwitchView.getResources().getString(R.string.create_new_incognito_tab);

            // Entering incognito with no incognito tabs, the tip stays hidden until 70% progress
            // and then ramps to full, so 0.85 gives (0.85 - 0.7) / 0.3 = 0.5; the background fades
            // out as in updateCreateTabBackground.
            if (isIncognitoMode()) {
                if (getViewCount(isIncognitoMode()) <= 0) {
                    if (progress > 0.7F) {
                        this.incognitoTipView.setAlpha((progress - 0.7F) / 0.3F);
                    } else {
                        this.incognitoTipView.setAlpha(0.0F);
                    }
                }
                this.tabGallery.getBackground().setColorFilter(Color.argb(255 - (int) (255.0F * progress),
                        255, 255, 255), PorterDuff.Mode.MULTIPLY);
            } else {
                // Leaving incognito, the tip fades with the cube of the remaining progress (0.5
                // gives 0.125), but only when there are no incognito tabs, since only then was it
                // shown.
                if (getViewCount(!isIncognitoMode()) <= 0) {
                    this.incognitoTipView.setAlpha((float) Math.pow(1.0F - progress, 3.0D));
                }
                this.tabGallery.getBackground().setColorFilter(Color.argb((int) (255.0F * progress), 255, 255,
                        255), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Returns to idle with the create-tab view left at half progress.
        this.state = State.None;
        this.createTabAnimatorView.setProgress(0.5F);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Case 6 sets SwitchModeOut before chaining a 300 ms fade from 1 to 0, so addValueAnimator
        // and later frames see the new state. Cases 2 and 3 end in teardown and GONE, so the
        // overlay must be shown again to be reused. Case 5 hands control to the switch view's own
        // animation, and case 7 tears down without resetting state.
        switch (StateSwitchMap.stateList[state.ordinal()]) {
            case 1:
                this.state = State.None;
                break;
            case 2:
            case 3:
                removeAll();
                this.state = State.None;
                setVisibility(View.GONE);
                break;
            case 4:
                this.state = State.None;
                break;
            case 5:
                this.state = State.ModeSwitching;
                this.incognitoSwitchView.updateMode(isIncognitoMode());
                this.incognitoSwitchView.setAnimationListener(this, this);
                break;
            case 6:
                this.state = State.SwitchModeOut;
                addValueAnimator(300L, 1.0F, 0.0F);
                break;
            case 7:
                isIncognitoMode();
                removeAll();
                break;
            default:
                this.state = State.None;
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is a Float because every animator here is built with ofFloat. Cases 1, 3, 8
        // and 9 slide the switch view from one height above down to 0 while fading it in and
        // clipping the gallery top by the same amount; for example, v 0.5 with a 100 px switch
        // view puts it at -50 and clips 50.
        Float v = (Float) animation.getAnimatedValue();
        switch (StateSwitchMap.stateList[state.ordinal()]) {
            case 1:
                this.incognitoSwitchView.setAlpha(v);
                this.incognitoSwitchView.setY((v - 1.0F) * this.incognitoSwitchView.getHeight());
                this.tabGallery.setClipTop((int) (v * this.incognitoSwitchView.getHeight()));
                if (!isIncognitoMode()) {
                    // The grey multiply runs from 125 at v 0 to 255 at v 1, darkening the normal
                    // gallery while the switch view is hidden; v 0.5 gives 190.
                    int bg = (int) (125.0F + v * 130.0F);
                    this.tabGallery.getBackground().setColorFilter(Color.rgb(bg, bg, bg), PorterDuff.Mode.MULTIPLY);
                }
                break;
            case 2:
                // Made visible on the first frame, since init left it INVISIBLE.
                if (this.createTabAnimatorView.getVisibility() == View.INVISIBLE) {
                    this.createTabAnimatorView.setVisibility(View.VISIBLE);
                }
                this.createTabAnimatorView.setProgress(v);
                break;
            case 3:
                this.incognitoSwitchView.setAlpha(v);
                this.incognitoSwitchView.setY((v - 1.0F) * this.incognitoSwitchView.getHeight());
                this.tabGallery.setClipTop((int) (v * this.incognitoSwitchView.getHeight()));
                if (!isIncognitoMode()) {
                    int bg = (int) (125.0F + v * 130.0F);
                    this.tabGallery.getBackground().setColorFilter(Color.rgb(bg, bg, bg), PorterDuff.Mode.MULTIPLY);
                }
                break;
            case 4:
                updateIncognitoTabFade();
                break;
            case 5:
                this.createTabAnimatorView.setProgress(v);
                break;
            case 6:
                updateCreateTabBackground();
                break;
            case 7:
                // Alpha follows progress, running from 0 to 255.
                this.createTabAnimatorView.changeAlpha((int) (255.0F * v));
                this.createTabAnimatorView.setProgress(v);
                break;
            case 8:
                this.incognitoSwitchView.setAlpha(v);
                this.incognitoSwitchView.setY((v - 1.0F) * this.incognitoSwitchView.getHeight());
                this.tabGallery.setClipTop((int) (v * this.incognitoSwitchView.getHeight()));
                break;
            case 9:
                this.incognitoSwitchView.setAlpha(v);
                this.incognitoSwitchView.setY((v - 1.0F) * this.incognitoSwitchView.getHeight());
                this.tabGallery.setClipTop((int) (v * this.incognitoSwitchView.getHeight()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.incognito_switch_view) {
            return;
        }
        // Acts only when the gallery accepts the switch to the other set. The static mode flips
        // after that, so the switch view and later adapter calls see the new mode.
        if (tabGallery.switchTabSet(!isIncognitoMode())) {
            state = State.Sliding;
            setIncognitoMode(!isIncognitoMode());
            incognitoSwitchView.updateMode(isIncognitoMode());
            incognitoSwitchView.setAnimationListener(this, this);

            if (this.incognitoPopTips.getVisibility() == View.VISIBLE) {
            } else if (this.normalPopTips.getVisibility() == View.VISIBLE) {
            }
            hideIncognitoTip();
            hideNormalTip();
            closeAllTips();
        }
    }

    /**
     * Nulls tabGallery and rootView after detaching all children, so nothing that touches them may
     * run until show() inflates again.
     */
    public void removeAll() {
        clearValueAnimator();
        this.tabGallery.setListener(null);
        this.tabGallery.releaseAnimator();
        this.tabGallery = null;
        this.rootView.removeAllViews();
        this.rootView = null;
        ThumbDelegateImpl.build().setEnabled(true);
    }

    @Override
    public void removeTab(int tabIndex, int lastTabIndex) {
    }

    /**
     * Sets Selecting before the gallery animation starts so its callbacks dispatch on it,
     * schedules hide, then opens the selected tab of the current mode through the controller.
     */
    public void selectTab() {
        this.state = State.Selecting;
        this.tabGallery.setDuration(this.duration);
        this.tabGallery.setAnimator(this, this);
        hide();
        int index;
        if (isIncognitoMode()) {
            index = this.incognitoIndex;
        } else {
            index = this.normalIndex;
        }
        this.mUIController.tabClicked(index, isIncognitoMode());
    }

    /**
     * Must be called before show(), since init and the adapter methods read these lists. New lists
     * are built each time, so a second call replaces rather than appends.
     */
    public void setTabManager(TabsManager tabsManager) {
        this.tabManager = tabsManager;
        this.normalViewList = new ArrayList<>();
        this.incognitoViewList = new ArrayList<>();
        this.normalViewList.addAll(tabsManager.getNormalTabs());
        this.incognitoViewList.addAll(tabsManager.getIncognitoTabs());
    }

    /**
     * The activity is stored as the UIController that receives tabClicked and closeAllTabs.
     */
    public void setUIController(BrowserActivity browserActivity) {
        this.mUIController = browserActivity;
    }

    public void show() {
        initView();
        setVisibility(View.VISIBLE);
        // init needs measured sizes, so it waits for the first global layout; the listener removes
        // itself before init so it runs once per show.
        this.sectorMultiwindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                sectorMultiwindow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                init();
            }
        });
    }

    /**
     * Only records the position; unlike tabSelected, it does not open the tab.
     */
    public void tabChanged(int index) {
        if (isIncognitoMode()) {
            this.incognitoIndex = index;
        } else {
            this.normalIndex = index;
        }
    }

    public void tabSelected(int index) {
        if (isIncognitoMode()) {
            this.incognitoIndex = index;
        } else {
            this.normalIndex = index;
        }
        selectTab();
    }

    public void tabStateChanged(EnumItemState currentState, EnumItemState afterState) {
        // Mapped through StateSwitchMap.enumItemStateList: case 1 shows a fresh close arrow, and
        // case 2 asks the arrow to hide, but only when coming from Folded.
        switch (StateSwitchMap.enumItemStateList[afterState.ordinal()]) {
            case 1:
                createCloseArrow();
                break;
            case 2:
                if (currentState == EnumItemState.Folded) {
                    this.closeAllWindowArrow.requestHide();
                }
                break;
        }
    }

    /**
     * Only the current mode's counter is refreshed, since allTabsClosedAtOnce empties only that
     * list; an empty incognito list also brings the tip back.
     */
    void updateTabCount() {
        if (isIncognitoMode()) {
            if (incognitoViewList.isEmpty()) {
                incognitoTipView.setAlpha(1.0f);
            }
            incognitoSwitchView.setIncognitoTabCount(incognitoViewList.size());
        } else {
            incognitoSwitchView.setNormalTabCount(normalViewList.size());
        }
    }
}
