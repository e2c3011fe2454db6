/*
 * Runs the browser's full-screen tab switcher: a gallery of tab thumbnails with buttons to add a
 * tab and to switch between normal and incognito tabs. Callers must call setTabManager and
 * setUIController before show(), because init() reads the tab lists and later steps report to the
 * controller. show() inflates the layout and waits for the first layout pass before init() sizes
 * the gallery and starts the entry animation. A single ValueAnimator plus the `state` field form a
 * small state machine. onAnimationUpdate and onAnimationEnd pick their work by passing the state's
 * ordinal through StateSwitchMap.stateList. removeAll tears everything down when an exit finishes.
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
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.ui.browser.BrowserActivity;
import com.fenrelor.snapdownloader.app.ui.browser.controller.UIController;
import com.fenrelor.snapdownloader.app.ui.browser.view.LightningView;
import com.fenrelor.snapdownloader.app.ui.browser.view.TabsManager;

import java.util.ArrayList;

/**
 * Acts as listener and data adapter for its own TabGallery and as listener for its ValueAnimator,
 * so the gallery's callbacks all land here.
 */
public class KTabSwitcher extends RelativeLayout implements
		ValueAnimator.AnimatorUpdateListener,
		Animator.AnimatorListener, View.OnClickListener,
		TabGallery.Listener, TabGallery.Adapter {
	private static final String TAG = "ZTabActivity";
	/**
	 * Static, so every instance in the process shares one mode flag, and other classes can read it
	 * through isIncognitoMode without a reference to the switcher.
	 */
	private static boolean incognitoMode;
	private CloseAllWindowArrow closeAllWindowArrow;
	private CloseAllWindowTips closeAllWindowTips;
	protected ImageView createNewTabIcon;
	protected TextView createNewTabText;
	protected ZoomAnimatorView createTabAnimatorView;
	protected TextView incognitoTipText;
	protected ImageView incognitoModeIcon;
	protected TextView incognitoPopTips;
	protected IncognitoModeSwitchView incognitoSwitchView;
	protected RelativeLayout incognitoTipView;
	/**
	 * Snapshots of the manager's tab lists, taken in setTabManager. removeTab and
	 * allTabsClosedAtOnce edit them locally in step with the UIController calls.
	 */
	private ArrayList<LightningView> incognitoViewList;
	private Context mContext;
	private UIController mUIController;
	protected RelativeLayout multiWindowTips;
	protected TextView normalPopTips;
	private ArrayList<LightningView> normalViewList;
	private RelativeLayout rootView;
	protected RelativeLayout sectorMultiwindow;
	/**
	 * Drives which branch the animator callbacks take. onClick only creates a tab when this is
	 * None, which blocks taps while an animation is running.
	 */
	private State state;
	protected TabGallery tabGallery;
	private TabsManager tabManager;
	protected RelativeLayout tabSwitchView;
	private ValueAnimator valueAnimator = null;
	/**
	 * Selected position in each mode's list, kept apart so switching modes does not lose the other
	 * mode's selection.
	 */
	private int normalIndex = 0;
	private int incognitoIndex = 0;
	/**
	 * Milliseconds, shared by the animators and by hide()'s delay so the view goes GONE only after
	 * the animation has had time to run.
	 */
	private int duration = 300;

	public KTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Sizes the tips container to `height` and adds the close arrow to it.
	 */
	private void addTipInMultiTips(View tip, int height) {
		// The container takes the given height, and its child
		// is centred horizontally and pinned to the top.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.height = height;
		this.multiWindowTips.setLayoutParams(containerParams);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		this.multiWindowTips.addView(this.closeAllWindowArrow,
				tipParams);
	}

	/**
	 * Used for the close-all tips: the container is given `height` pixels and the tip sits at its
	 * bottom edge.
	 */
	private void addTipInMultiTips(View tip, int height, int bottomMargin) {
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.height = height;
		this.multiWindowTips.setLayoutParams(containerParams);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		// Pinned to the bottom instead, raised by bottomMargin pixels.
		tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		tipParams.bottomMargin = bottomMargin;
		this.multiWindowTips.addView(tip, tipParams);
	}

	/**
	 * Cancels the tip's animation before detaching it, and nulls the field so a second call does
	 * nothing.
	 */
	private void closeAllTips() {
		if (this.closeAllWindowTips != null) {
			this.closeAllWindowTips.cancelAnimation();
			this.multiWindowTips.removeView(this.closeAllWindowTips);
			this.closeAllWindowTips = null;
		}
	}

	/**
	 * Both tip views are cleared first so only one tip is ever in the container. The arrow gets
	 * the gallery's title offset as its height and animation distance.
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
	 * Sets Createing so onAnimationUpdate drives the grow animation. It zooms from the new-tab
	 * icon's rectangle to the whole window, then asks the controller for a tab in the current
	 * mode.
	 */
	private void createHomeTab() {
		this.state = State.Createing;
		int left = this.tabSwitchView.getLeft() + this.createNewTabIcon.getLeft();
		// Same resting Y that onAnimationEnd gives tabSwitchView. For example, a 1000px sector,
		// 500px thumbs and a 100px switch view give 750 + 125 − 50 = 825.
		float top = 0.75F * this.sectorMultiwindow.getHeight() + 0.25F * this.tabGallery.getThumbHeight()
				- 0.5F * this.tabSwitchView.getHeight();
		float bottom = this.createNewTabIcon.getHeight() + top;
		this.createTabAnimatorView.setAnimationRect(new RectF(left, top, left
				+ this.createNewTabIcon.getWidth(), bottom), getWindowRect());
		addValueAnimator(this.duration, 0.0F, 1.0F);
		this.mUIController.newTabButtonClicked(isIncognitoMode());
	}

	/**
	 * Hands the gallery this class as both animator listeners, so its entry animation feeds the
	 * same state machine.
	 */
	private void drawGallery() {
		this.state = State.Entering;
		this.tabGallery.setDuration(300L, getWindowRect());
		this.tabGallery.setAnimator(this, this);
	}

	/**
	 * Spans from the origin to the sector view's right and bottom edges, so it covers the whole
	 * switcher area when the sector starts at 0,0.
	 */
	private RectF getWindowRect() {
		Rect window = new Rect();
		window.left = 0;
		window.top = 0;
		window.bottom = this.sectorMultiwindow.getBottom();
		window.right = this.sectorMultiwindow.getRight();
		return new RectF(window);
	}

	private void hideIncognitoTip() {
		if (this.incognitoPopTips.getVisibility() == View.VISIBLE)
			this.incognitoPopTips.setVisibility(View.GONE);
	}

	private void hideNormalTip() {
		if (this.normalPopTips.getVisibility() == View.VISIBLE)
			this.normalPopTips.setVisibility(View.GONE);
	}

	private void init(Context context) {
		this.mContext = context;
	}

	/**
	 * View.inflate with a non-null root attaches the layout to this view and returns the root, so
	 * rootView is this switcher itself. removeAll empties it through that reference.
	 */
	private void initView() {
		this.rootView = ((RelativeLayout) inflate(this.mContext,
				R.layout.browser_tab_switcher_layout, this));
		this.incognitoModeIcon = this.rootView
				.findViewById(R.id.incognito_mode_icon);
		this.incognitoTipText = this.rootView
				.findViewById(R.id.ewewcreate_new_tab_text);
		this.incognitoTipView = this.rootView
				.findViewById(R.id.incognito_tip_view);
		this.tabGallery = this.rootView
				.findViewById(R.id.tab_gallery);
		this.createNewTabIcon = this.rootView
				.findViewById(R.id.create_new_tab_icon);
		this.createNewTabText = this.rootView
				.findViewById(R.id.create_new_tab_text);
		this.tabSwitchView = this.rootView
				.findViewById(R.id.tab_switch_view);
		this.tabSwitchView.setOnClickListener(this);
		this.createTabAnimatorView = this.rootView
				.findViewById(R.id.create_tab_animator_view);
		this.incognitoSwitchView = this.rootView
				.findViewById(R.id.incognito_switch_view);
		this.normalPopTips = this.rootView
				.findViewById(R.id.normal_pop_tips);
		this.incognitoPopTips = this.rootView
				.findViewById(R.id.incognito_pop_tips);
		this.multiWindowTips = this.rootView
				.findViewById(R.id.multi_window_tips);
		this.sectorMultiwindow = this.rootView
				.findViewById(R.id.sector_multiwindow);
		this.incognitoSwitchView.setOnClickListener(this);
	}

	public static boolean isIncognitoMode() {
		return incognitoMode;
	}

	private void disableTabGallery() {
		this.tabGallery.setEnabled(false);
	}

	/**
	 * The container is 20px taller than the title offset, and the tip keeps a 20px bottom margin,
	 * leaving it inside the area above the thumbnails.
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
	 * Any previous animator is detached and cancelled first, so only one animation feeds the
	 * callbacks at a time. Set `state` before calling, because it picks the interpolator and the
	 * update branch.
	 */
	void addValueAnimator(long duration, float from, float to) {
		clearValueAnimator();
		this.valueAnimator = ValueAnimator.ofFloat(from,
				to);
		this.valueAnimator.setDuration(duration);
		this.valueAnimator.addListener(this);
		this.valueAnimator.addUpdateListener(this);
		switch (StateSwitchMap.stateList[this.state.ordinal()]) {
		case 1:
		case 2:
		case 3:
			this.valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		}
		this.valueAnimator.start();
	}

	/**
	 * Runs the unfold animation, empties the current mode's local list and reports the closure. In
	 * normal mode an empty list then starts a new tab right away.
	 */
	public void allTabsClosedAtOnce() {
		this.state = State.Unfolding;
		addValueAnimator(this.duration, 0.0F, 1.0F);
		// The lists are emptied before updateTabCount so the switch view shows a count of
		// zero.
		if (!isIncognitoMode()) {
			this.normalViewList.iterator();
			this.normalViewList.clear();
		} else {
			this.incognitoViewList.iterator();
			this.incognitoViewList.clear();
			this.incognitoTipView.setAlpha(1.0F);
		}
		updateTabCount();
		this.mUIController.closeAllTabs(isIncognitoMode());
		if ((!isIncognitoMode()) && (this.normalViewList.isEmpty()))
			createHomeTab();
		closeAllTips();
	}

	/**
	 * Listeners are removed before cancel() because cancel fires onAnimationCancel and
	 * onAnimationEnd. Those would otherwise reset `state` or run end actions meant for the
	 * animation being replaced.
	 */
	void clearValueAnimator() {
		if (this.valueAnimator != null) {
			this.valueAnimator.removeAllListeners();
			this.valueAnimator.removeAllUpdateListeners();
			if (this.valueAnimator.isRunning())
				this.valueAnimator.cancel();
		}
	}

	/**
	 * Exiting→None means the gallery's exit animation finished, so the switcher tears itself down.
	 * Entering→None only frees `state` so taps are accepted again.
	 */
	public void onTabActionChanged(TabState previous,
			TabState current) {
		if ((previous == TabState.Exiting)
				&& (current == TabState.None)) {
			this.state = State.None;
			removeAll();
		} else {
			if ((previous == TabState.Entering)
					&& (current == TabState.None))
				this.state = State.None;
		}
	}

	/**
	 * Folding animates the value 1→0. Unfolding runs 0→1 only when leaving Folded; other
	 * transitions start no animation.
	 */
	public void onPreStateChange(EnumItemState currentState,
			EnumItemState afterState) {
		if (afterState == EnumItemState.Folded) {
			this.state = State.Folding;
			hideIncognitoTip();
			hideNormalTip();
			addValueAnimator(this.duration, 1.0F, 0.0F);
		} else {
			if (currentState == EnumItemState.Folded) {
				closeAllTips();
				this.state = State.Unfolding;
				addValueAnimator(this.duration, 0.0F, 1.0F);
			}
		}
	}

	public Drawable getTabDrawable() {
		return ThumbDelegateImpl.build().getShadowDrawable();
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public Bitmap getBitmapByIndex(int index, boolean incognito) {
		Bitmap screenshot = null;
		if (incognito) {
			if ((index >= 0) && (index < this.incognitoViewList.size()))
				screenshot = this.incognitoViewList
						.get(index).getScreenShot();
		} else if ((index >= 0) && (index < this.normalViewList.size()))
			screenshot = this.normalViewList.get(index)
					.getScreenShot();
		return screenshot;
	}

	public Bitmap getCloseBitmap() {
		return ThumbDelegateImpl.build().getCloseBitmap();
	}

	public int getIndex(boolean incognito) {
		if (incognito)
			return this.incognitoIndex;
		return this.normalIndex;
	}

	/**
	 * Unlike getBitmapByIndex, the index is not range-checked, so a bad index throws
	 * IndexOutOfBoundsException from the list.
	 */
	public String getTitleByIndex(int index, boolean incognito) {
		String title;
		if (incognito)
			title = this.incognitoViewList.get(index)
					.getTitle();
		else
			title = this.normalViewList.get(index)
					.getTitle();
		return title;
	}

	public int getViewCount(boolean incognito) {
		if (incognito)
			return this.incognitoViewList.size();
		return this.normalViewList.size();
	}

	/**
	 * Posts rather than hiding at once, so the selection animation started by selectTab stays
	 * visible for `duration` ms.
	 */
	public void hide() {
		getHandler().postDelayed(new Runnable() {
			public void run() {
				KTabSwitcher.this.setVisibility(View.GONE);
			}
		}, this.duration);
	}

	/**
	 * Called from show() after layout, when sectorMultiwindow has real sizes. Thumbs are half the
	 * window, e.g. a 1080×1600 sector gives 540×800 thumbnails.
	 */
	public void init() {
		this.state = State.Entering;
		Rect window = new Rect();
		window.set(0, 0, this.sectorMultiwindow.getWidth(), this.sectorMultiwindow.getBottom());
		this.createTabAnimatorView.setVisibility(View.INVISIBLE);
		this.tabGallery.setEnabled(true);
		this.incognitoSwitchView.setClickable(true);
		this.state = State.None;
		this.tabGallery.layout(window.left, window.top, window.right, window.bottom);
		this.tabGallery.setThumbSize(window.width() / 2, window.height() / 2);
		this.tabGallery.setAdapter(this, isIncognitoMode());
		this.tabGallery.setListener(this);
		this.incognitoSwitchView.setIncognitoMode(isIncognitoMode());
		this.incognitoSwitchView.setNormalTabCount(getViewCount(false));
		this.incognitoSwitchView.setIncognitoTabCount(getViewCount(true));
		String[] arrayOfString = { this.incognitoSwitchView.getResources().getString(R.string.create_new_tab),
				this.incognitoSwitchView.getResources().getString(R.string.create_new_incognito_tab) };
		// Index 1 is the incognito label, matching the order of the array above.
		this.createNewTabText.setText(arrayOfString[(isIncognitoMode() ? 1 : 0)]);
		this.incognitoTipView.setAlpha(0.0F);
		// In incognito mode the tip is shown only when there are no incognito tabs. A MULTIPLY
		// filter with alpha 0 makes the gallery background transparent.
		if (isIncognitoMode()) {
			if (getViewCount(isIncognitoMode()) <= 0)
				this.incognitoTipView.setAlpha(1.0F);
			this.tabGallery
					.getBackground()
					.setColorFilter(Color.argb(0, 255, 255, 255),
							PorterDuff.Mode.MULTIPLY);
		}
		drawGallery();
	}

	/**
	 * Follows the mode switch's progress f. Entering incognito fades the animator background's
	 * alpha from 255 to 0, e.g. f = 0.4 gives 153; leaving fades it back in.
	 */
	void updateCreateTabTint() {
		if (this.incognitoSwitchView.isAnimating()) {
			float f = this.incognitoSwitchView.getAnimationFraction();
			if (isIncognitoMode())
				this.createTabAnimatorView
						.getBackground().setColorFilter(
								Color.argb(255 - (int) (255.0F * f), 255, 255,
										255), PorterDuff.Mode.MULTIPLY);
			else
				this.createTabAnimatorView
						.getBackground().setColorFilter(
								Color.argb((int) (255.0F * f), 255, 255, 255),
								PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Runs while the mode switch animates, with f from 0 to 1. The label's alpha dips from 1 to 0
	 * at f = 0.5 and back to 1, and the text is swapped at that midpoint.
	 */
	void updateSwitchModeTextAndTint() {
		if (this.incognitoSwitchView.isAnimating()) {
			float f = this.incognitoSwitchView.getAnimationFraction();
			String[] arrayOfString = {
					this.incognitoSwitchView.getResources().getString(
							R.string.create_new_tab),
					this.incognitoSwitchView.getResources().getString(
							R.string.create_new_incognito_tab) };
			this.createNewTabText.setAlpha(Math.abs(0.5F - f) / 0.5F);
			if (isIncognitoMode()) {
				// The empty-incognito tip stays hidden for most of the switch and fades in over
				// the last 30%, e.g. f = 0.85 gives 0.5.
				if (getViewCount(isIncognitoMode()) <= 0)
					if (f > 0.7F)
						this.incognitoTipView.setAlpha((f - 0.7F) / 0.3F);
					else
						this.incognitoTipView.setAlpha(0.0F);
				this.createNewTabText.setText(arrayOfString[(f >= 0.5D ? 1 : 0)]);
				this.tabGallery
						.getBackground()
						.setColorFilter(
								Color.argb(255 - (int) (f * 255.0F), 255, 255,
										255), PorterDuff.Mode.MULTIPLY);
			} else {
				// Leaving incognito fades the tip out on a cubic curve, e.g. f = 0.5 gives 0.125.
				if (getViewCount(!isIncognitoMode()) <= 0)
					this.incognitoTipView.setAlpha((float) Math
							.pow(1.0F - f, 3.0D));
				this.createNewTabText.setText(arrayOfString[(f <= 0.5D ? 1 : 0)]);
				this.tabGallery
						.getBackground()
						.setColorFilter(
								Color.argb((int) (255.0F * f), 255, 255, 255),
								PorterDuff.Mode.MULTIPLY);
			}
		}
	}

	/**
	 * Resets the state machine and puts the create-tab animation back at its midpoint.
	 */
	public void onAnimationCancel(Animator animation) {
		this.state = State.None;
		this.createTabAnimatorView.setProgress(0.5F);
	}

	/**
	 * Each finished animation moves `state` on. Some branches start the next step: another
	 * animator, the switch view's own animation, or teardown through removeAll and GONE.
	 */
	public void onAnimationEnd(Animator animation) {
		switch (StateSwitchMap.stateList[this.state.ordinal()]) {
		default:
			this.state = State.None;
			break;
		case 1:
			// Snaps the switch bar to its exact end values in case the last update frame stopped
			// short of 1.
			this.tabSwitchView.setY(0.75F * this.sectorMultiwindow.getHeight()
					+ 0.25F * this.tabGallery.getThumbHeight() - 0.5F * this.tabSwitchView.getHeight());
			this.tabSwitchView.setAlpha(1.0F);
			this.createNewTabIcon.setRotation(90.0F);
			this.state = State.None;
			break;
		case 4:
			this.state = State.None;
			if ((!isIncognitoMode()) && (this.normalViewList.isEmpty()))
				createHomeTab();
			break;
		case 5:
			this.state = State.ModeSwitching;
			this.incognitoSwitchView.updateMode(isIncognitoMode());
			this.incognitoSwitchView.setAnimationListener(this, this);
			break;
		case 6:
			// `state` is set before the new 1→0 animator starts, so its updates are routed to the
			// SwitchModeOut branch.
			this.state = State.SwitchModeOut;
			addValueAnimator(300L, 1.0F, 0.0F);
			break;
		case 7:
			isIncognitoMode();
			removeAll();
			break;
		case 2:
		case 3:
			removeAll();
			this.state = State.None;
			setVisibility(View.GONE);
		}

	}

	public void onAnimationRepeat(Animator animation) {
	}

	public void onAnimationStart(Animator animation) {
	}

	/**
	 * Every branch reads the current animated fraction; `state` decides which views it moves.
	 */
	public void onAnimationUpdate(ValueAnimator animation) {
		Float value = (Float) animation.getAnimatedValue();
		switch (StateSwitchMap.stateList[this.state.ordinal()]) {
		default:
			break;
		case 2:
			if (this.createTabAnimatorView.getVisibility() == View.INVISIBLE)
				this.createTabAnimatorView.setVisibility(View.VISIBLE);
			this.createTabAnimatorView.setProgress(value);
			break;
		case 7:
			this.createTabAnimatorView.changeAlpha((int) (255.0F * value));
			this.createTabAnimatorView.setProgress(value);
			break;
		case 1:
		case 3:
			this.incognitoSwitchView.setAlpha(value);
			// Slides the switch bar down from one bar-height above its place (value 0) to its
			// place (value 1), clipping the gallery top by the same amount.
			this.incognitoSwitchView.setY(this.incognitoSwitchView.getHeight() * (value - 1.0F));
			this.tabGallery
					.setClipTop((int) (this.incognitoSwitchView.getHeight() * value));
			// Moves the tab bar from the bottom edge at value 0 to the resting Y at value 1. For
			// example, with the numbers used above, value 0.5 gives 500 + 412.5 = 912.5.
			this.tabSwitchView.setY(this.sectorMultiwindow.getHeight()
					* (1.0F - value)
					+ (this.sectorMultiwindow.getHeight() * 0.75F + 0.25F
							* this.tabGallery.getThumbHeight() - this.tabSwitchView
							.getHeight() * 0.5F) * value);
			this.tabSwitchView.setAlpha(value);
			this.createNewTabIcon.setRotation(90.0F * value);
			if (!isIncognitoMode()) {
				// Grey goes from 125 to 255, so the MULTIPLY filter darkens the background at the
				// start and leaves it untouched once fully white.
				int grey = (int) (125.0F + 130.0F * value);
				this.tabGallery.getBackground().setColorFilter(
						Color.rgb(grey, grey, grey), PorterDuff.Mode.MULTIPLY);
			}
			break;
		case 4:
			updateSwitchModeTextAndTint();
			break;
		case 8:
		case 9:
			this.incognitoSwitchView.setAlpha(value);
			this.incognitoSwitchView.setY(this.incognitoSwitchView.getHeight() * (value - 1.0F));
			this.tabGallery
					.setClipTop((int) (value * this.incognitoSwitchView
							.getHeight()));
			break;
		case 5:
			this.createTabAnimatorView.setProgress(value);
			break;
		case 6:
			updateCreateTabTint();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.tab_switch_view:
			if (this.state == State.None) {
				createHomeTab();
				closeAllTips();
				removeCloseArrow();
			}
			break;
		case R.id.incognito_switch_view:
			// The mode flips only if the gallery accepts the switch. The switch view then animates
			// and reports back through this class's listeners.
			if (this.tabGallery.switchTabSet(!isIncognitoMode())) {
				this.state = State.Sliding;
				setIncognitoMode(!isIncognitoMode());
				this.incognitoSwitchView.updateMode(isIncognitoMode());
				this.incognitoSwitchView.setAnimationListener(this, this);
				if (this.incognitoPopTips.getVisibility() != View.VISIBLE)
					this.normalPopTips.getVisibility();
				hideIncognitoTip();
				hideNormalTip();
				closeAllTips();
			}
			break;
		}
	}

	/**
	 * After this, tabGallery, tabSwitchView and rootView are null, so only a new show(), which
	 * inflates again, makes the switcher usable.
	 */
	public void removeAll() {
		clearValueAnimator();
		this.tabGallery.setListener(null);
		this.tabGallery.releaseAnimator();
		this.tabGallery = null;
		this.tabSwitchView = null;
		this.rootView.removeAllViews();
		this.rootView = null;
		ThumbDelegateImpl.build().setEnabled(true);
	}

	/**
	 * Keeps the local list in step before telling the controller, so updateTabCount shows the new
	 * count. The close-all tip is shown only when two or more tabs remain, e.g. removing one of
	 * three.
	 */
	public void removeTab(int tabIndex, int lastTabIndex) {
		if (isIncognitoMode())
			this.incognitoViewList.remove(tabIndex);
		else
			this.normalViewList.remove(tabIndex);
		this.mUIController.tabCloseClicked(tabIndex, isIncognitoMode());
		updateTabCount();
		if ((!isIncognitoMode()) && (this.normalViewList.isEmpty()))
			createHomeTab();
		int remaining;
		if (isIncognitoMode())
			remaining = this.incognitoViewList.size();
		else
			remaining = this.normalViewList.size();
		if (remaining >= 2)
			showCloseAllTips();
		else
			closeAllTips();
	}

	/**
	 * An incognito switcher with no tabs cannot select anything, so it creates a tab instead of
	 * hiding.
	 */
	public void selectTab() {
		this.state = State.Selecting;
		if ((isIncognitoMode()) && (CollectionUtils.isEmpty(this.incognitoViewList))) {
			createHomeTab();
			return;
		}
		hide();
		this.tabGallery.setDuration(this.duration);
		this.tabGallery.setAnimator(this, this);
		this.mUIController.tabClicked(isIncognitoMode() ? this.incognitoIndex : this.normalIndex,isIncognitoMode());
	}

	/**
	 * Copies the manager's lists into fresh ArrayLists, so later changes in the manager are not
	 * seen until this is called again. Only the current mode's index is taken from the manager.
	 */
	public void setTabManager(TabsManager tabsManager,
			boolean incognito) {
		this.tabManager = tabsManager;
		KTabSwitcher.incognitoMode = incognito;
		this.normalViewList = new ArrayList<>();
		this.incognitoViewList = new ArrayList<>();
		this.normalViewList.addAll(tabsManager.getNormalTabs());
		this.incognitoViewList.addAll(tabsManager.getIncognitoTabs());
		if (incognito)
			this.incognitoIndex = tabsManager.indexOfCurrentTab();
		else
			this.normalIndex = tabsManager.indexOfCurrentTab();
	}

	public void setUIController(BrowserActivity activity) {
		this.mUIController = activity;
	}

	/**
	 * init() needs measured sizes, so it waits for the first layout pass. The listener removes
	 * itself so init runs once per show.
	 */
	public void show() {
		initView();
		setVisibility(View.VISIBLE);
		this.sectorMultiwindow.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						KTabSwitcher.this.sectorMultiwindow.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						KTabSwitcher.this.init();
					}
				});
	}

	/**
	 * Records the gallery's focused tab for the current mode without selecting it; tabSelected
	 * does the same and then selects.
	 */
	public void tabChanged(int tabIndex) {
		if (isIncognitoMode())
			this.incognitoIndex = tabIndex;
		else
			this.normalIndex = tabIndex;
	}

	public void tabSelected(int tabIndex) {
		if (isIncognitoMode())
			this.incognitoIndex = tabIndex;
		else
			this.normalIndex = tabIndex;
		selectTab();
	}

	/**
	 * The case numbers come from StateSwitchMap.enumItemStateList, indexed by the target state's
	 * ordinal, not from the enum order itself.
	 */
	public void tabStateChanged(EnumItemState currentState,
			EnumItemState afterState) {
		switch (StateSwitchMap.enumItemStateList[afterState.ordinal()]) {
		case 1:
			createCloseArrow();
			break;
		case 2:
			if (currentState == EnumItemState.Folded)
				this.closeAllWindowArrow.requestHide();
			break;
		}
	}

	/**
	 * Updates only the current mode's count on the switch view. An empty incognito list also
	 * brings up the incognito tip.
	 */
	void updateTabCount() {
		if (isIncognitoMode()) {
			if (this.incognitoViewList.isEmpty())
				this.incognitoTipView.setAlpha(1.0F);
			this.incognitoSwitchView
					.setIncognitoTabCount(this.incognitoViewList.size());
		} else {
			this.incognitoSwitchView.setNormalTabCount(this.normalViewList
					.size());
		}
	}
}
