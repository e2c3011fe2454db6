/*
 * Lays out tab thumbnails in a perspective row centred on one tab, and drives every move through a
 * single ValueAnimator whose value means something different for each action. onTouch passes
 * touches to a GestureDetector, whose callbacks pick an action such as scrolling, flinging,
 * deleting or folding, and startAnimator runs it. onAnimationUpdate applies each frame as a delta
 * from mAnimatorValue_Last, and onAnimationEnd commits the result, changes mState and may chain
 * the next action. onDraw translates the canvas to mCenterX, mCenterY and draws tabs, titles and
 * the indicator from each card's rects, with an Adapter supplying content and a Listener told of
 * results.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.fenrelor.snapdownloader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A View that draws tab thumbnails as a horizontal row, with two tab sets held in mMainItems and
 * mAlternateItems and chosen by mShowingAlternateSet. Drags scroll the row, an upward swipe or the close
 * area removes a tab, and a long press folds the row into a stack. One ValueAnimator drives every
 * motion. What its value means depends on mActiveAction, and onAnimationEnd advances mState and
 * mActiveAction.
 */
@TargetApi(11)
public class TabGallery extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener,
        GestureDetector.OnGestureListener, View.OnTouchListener
{
    private static float FlingDistance = 200;
    /**
     * Duration in milliseconds of the fold and unfold animations.
     */
    private static long ItemAnimDuration = 500;
    /**
     * Milliseconds used for rotating to a tab, flinging one off upward and snapping it back.
     * Deletes add RemovePendingDelay to it, giving 300 ms for the neighbours to close the gap.
     */
    private static long MoveAllAnimDuration = 200;
    private static long RemovePendingDelay = 100;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private float mItemHeightFloat;
    /**
     * Filled by computeTabOrder: entry i holds i when tab i takes part in a fold or set-switch
     * animation, and -1 otherwise. applyAnimOffset and the switching step skip tabs holding -1.
     */
    private int[] mTabShown = null;
    /**
     * Count handed to computeTabOrder by fold, so the centre tab and two neighbours on each side
     * are moved into the stack.
     */
    private int mStackedAnimVisibleItemCount = 2;
    /**
     * Horizontal spacing between stacked tabs, read from resources. fold and unfold divide it by
     * the slot width to get the animator's folded end value.
     */
    private float mStackedAnimPadding = 0.0f;
    /**
     * Extra inset added to the top of the clip band used for tabs and titles; set through
     * setClipTop.
     */
    private float mClipTop = 0.0f;
    /**
     * Distance above the canvas origin kept free for the indicator; tabs and titles are clipped at
     * -mIndicatorOffset. The entering and exiting animations scale it by the animator value.
     */
    private float mIndicatorOffset = 0.0f;
    /**
     * Padding of the adapter's tab drawable, read in rebuildItems. Backgrounds and per-tab layers
     * extend the thumbnail by it on each side.
     */
    private Rect mItemPadding = new Rect();
    private Paint mPaint_Bmp = new Paint();
    private Paint mPaint_Fill = new Paint();
    /**
     * Canvas translation used by onDraw. mCenterY sits at (height + thumb height) / 2, so a 1000
     * px view with 400 px thumbnails puts the origin at 700, and a tab spanning -400..0 lies
     * vertically centred from 300 to 700.
     */
    private float mCenterX = 0.0f;
    private float mCenterY = 0.0f;
    /**
     * Window bounds handed to the entering setDuration. The entering and exiting animations morph
     * the centre tab between this rect and mActiveRect.
     */
    private RectF mWindowRect = new RectF();
    private Adapter mAdapter;
    private Listener mListener;
    /**
     * Rendered title bitmaps keyed by the full title text. drawTitle fills it and getTitleOffsetY
     * reads it.
     */
    private Map<String, Bitmap> strBitmapMap = new HashMap();
    private TabState mActiveAction = TabState.None;
    /**
     * Bit flags collected in flags during one gesture. onDown and ACTION_UP reset them, and
     * onSingleTapUp checks FLAG_LONG_PRESS in the folded state.
     */
    private int FLAG_NONE = 0;
    private int FLAG_LONG_PRESS = 1;
    private int FLAG_TAP = 2;
    private int flags = FLAG_NONE;
    private EnumItemState mState = EnumItemState.Init;
    /**
     * Index of the centre tab. mPendingIndex is the tab being dragged vertically or the target of
     * a rotation, and mRemoveIndex is the tab closed by a tap; -1 marks none.
     */
    private int mCenterIndex = -1;
    private int mPendingIndex = -1;
    private int mRemoveIndex = -1;
    private GestureDetector mGestureDetector = null;
    /**
     * Rest rect of the centre tab in canvas coordinates, set on the first build in rebuildItems.
     * Every slot position, snap and alpha offset is measured from it, while mActiveRect tracks
     * where the centre tab is now.
     */
    private final RectF mBaseRect = new RectF();
    private RectF mActiveRect = new RectF();
    /**
     * Both start as fractions of the thumbnail width, but setThumbSize replaces them with pixel
     * values derived from mPerspectivePixels. mEnterSpreadPixels is the extra per-index spacing at
     * the start of the entering animation. mItemGapPixels is added to the width to give the slot
     * step, and is negative when tabs overlap.
     */
    private float mEnterSpreadPixels = 0.5f;
    private float mItemGapPixels = -0.2f;
    private float mTopOffset = 0.0f;
    /**
     * Perspective distance handed to each card's setVerticalShift; setThumbSize computes it from
     * the thumbnail size and orientation.
     */
    private float mPerspectivePixels = 0.0f;
    private boolean mShowingAlternateSet = false;
    private ArrayList<TabSwitchCard> mMainItems = new ArrayList();
    private ArrayList<TabSwitchCard> mAlternateItems = new ArrayList();
    /**
     * Alias for whichever of the two lists is on screen. rebuildItems and switchIn repoint it, and
     * every gesture, animation and draw step works on it.
     */
    private ArrayList<TabSwitchCard> mItems = mMainItems;
    private ValueAnimator mAnimator = null;
    /**
     * Animator value seen at the previous update. onAnimationUpdate moves tabs by the difference
     * from it, so each frame adds only its own share of the motion; startAnimator resets it to the
     * start value.
     */
    private float mAnimatorValue_Last = 0.0f;

    /**
     * Told of the results of gestures and animations. removeTab is called with -1 as its second
     * index.
     */
    public static interface Listener
    {

        void removeTab(int tabIndex, int lastTabIndex);

        void tabChanged(int tabIndex);

        void tabSelected(int tabIndex);

        void allTabsClosedAtOnce();

        /**
         * Called by setState with the old and new states just before mState changes.
         */
        void tabStateChanged(EnumItemState currentState, EnumItemState afterState);

        void onTabActionChanged(TabState previous, TabState current);

        /**
         * Called by fold and unfold before their animation starts, while mState still holds the
         * old state.
         */
        void onPreStateChange(EnumItemState currentState, EnumItemState afterState);
    }

    /**
     * Each getter takes a flag choosing the set: true for the alternate set, false for the main
     * one, matching how rebuildItems fills the two lists.
     */
    public static interface Adapter
    {
        public Bitmap getBitmapByIndex(int currentIndex, boolean isShowing);

        public String getTitleByIndex(int currentIndex, boolean isShowing);

        public int getIndex(boolean isShowing);

        public int getViewCount(boolean isShowing);

        public Bitmap getCloseBitmap();

        public Drawable getTabDrawable();
    }

    /**
     * Routes the view's own touch events into onTouch, which forwards them to the gesture detector
     * created here. mIndicatorOffset starts at its full rest value, the indicator padding plus its
     * height.
     */
    public TabGallery(Context context, AttributeSet atts)
    {
        super(context, atts);
        mGestureDetector = new GestureDetector(context, this);

        mStackedAnimPadding = context.getResources().getDimension(
                R.dimen.tabgallery_folded_items_padding);

        setOnTouchListener(this);

        mPaint_Bmp.setAntiAlias(true);
        mPaint_Bmp.setFilterBitmap(true);
        mPaint_Bmp.setColor(0xFFFFFFFF);
        mPaint_Fill.setColor(0xFFFFFFFF);

        mIndicatorOffset = getResources().getDimension(R.dimen.tabgallery_indictor_paddingY)
                + getResources().getDimension(R.dimen.tabgallery_indictor_height);
    }

    /**
     * Returns the current animated value, or 0 before any animation has been started.
     */
    private float getAnimatorValue()
    {
        if (null == mAnimator)
        {
            return 0.0f;
        }
        Float animatorValue = (Float) mAnimator.getAnimatedValue();
        if (null == animatorValue)
        {
            return 0.0f;
        }
        return animatorValue;
    }

    /**
     * Maps mBaseRect's centre to a tab index by dividing the span from the first tab's left to the
     * last tab's right into equal slots, clamped to the ends. With three tabs spanning -300..300
     * each slot is 200, and centre 0 gives (0 + 300) / 200 = 1.5, truncated to 1. An empty list
     * gives -1.
     */
    private int getCenterNearestTab()
    {
        if (mItems.isEmpty())
        {
            return -1;
        }
        float fx = mBaseRect.centerX();
        RectF minrc = mItems.get(0).getContainerRect();
        if (fx <= minrc.left)
        {
            return 0;
        }
        RectF maxrc = mItems.get(mItems.size() - 1).getContainerRect();
        if (fx >= maxrc.right)
        {
            return mItems.size() - 1;
        }

        return (int) ((fx - minrc.left) / ((maxrc.right - minrc.left) / mItems.size()));
    }

    /**
     * Used after the removed tab has left the list. The centre index is kept unless it now points
     * past the end, in which case the new last tab becomes centre.
     */
    private int getNextCenterTabAfterDelete()
    {
        if (mCenterIndex >= mItems.size())
        {
            return mItems.size() - 1;
        }
        return mCenterIndex;
    }

    /**
     * Used while the tab is still in the list: the right neighbour of the centre, or the left
     * neighbour when the centre is last. onAnimationUpdate uses it to decide which side slides in.
     */
    private int getNextCenterTabBeforeDelete()
    {
        if (mCenterIndex == mItems.size() - 1)
        {
            return mCenterIndex - 1;
        }
        return mCenterIndex + 1;
    }

    /**
     * Searches from the highest index down because drawTabs paints in increasing order, so where
     * tabs overlap the one drawn on top wins.
     */
    private int indexAtPoint(float cx, float cy)
    {
        for (int n = mItems.size() - 1; n >= 0; --n)
        {
            if (mItems.get(n).containsVisiblePoint(cx, cy))
            {
                return n;
            }
        }
        return -1;
    }

    /**
     * Debug names for actions. Values not listed here, such as ClickDeleting and the switching
     * actions, map to null.
     */
    public static String stateName(TabState state)
    {
        switch (state)
        {
        case None:
            return "None";
        case Entering:
            return "Entering";
        case Exiting:
            return "Exiting";
        case Rotating:
            return "Rotating";
        case FlingX:
            return "FlingX";
        case FlingY:
            return "FlingY";
        case ShiftAfterFlingY:
            return "ShiftAfterFlingY";
        case ScrollingX:
            return "ScrollingX";
        case ScrollingY:
            return "ScrollingY";
        case ShiftingToCenterY:
            return "ShiftingToCenterY";
        case Folding:
            return "Folding";
        case Unfolding:
            return "Unfolding";
        default:
            return null;
        }
    }

    /**
     * Draws the centre tab during the entering and exiting animations at an arbitrary rect rather
     * than at the fixed thumbnail size. The background is stretched by mItemPadding around rect. A
     * bitmap of exactly thumbnail size fills rect, and any other bitmap is fitted inside it
     * keeping its aspect ratio. The close bitmap then goes at rect's top-right corner with the
     * given alpha.
     */
    private boolean drawActiveItem(Canvas canvas, Bitmap bmp, RectF rect, int alpha)
    {
        Bitmap mCloseBitmap = mAdapter.getCloseBitmap();
        mPaint_Fill.setAlpha(255);

        float r_w = rect.width();
        float r_h = rect.height();
        Drawable bg = mAdapter.getTabDrawable();
        bg.setBounds((int) (rect.left - mItemPadding.left), (int) (rect.top - mItemPadding.top),
                (int) (rect.right + mItemPadding.right), (int) (rect.bottom + mItemPadding.bottom));
        bg.draw(canvas);
        rect.left -= 0;
        rect.top -= 0;
        rect.right += 0;
        rect.bottom += 0;

        float md_w = 0 + 0;
        float md_h = 0 + 0;

        if (bmp == null)
        {
            canvas.drawRect(0, 0, r_w, r_h, mPaint_Fill);
        }
        else if (mItemHeight + md_h == bmp.getHeight() && mItemWidth + md_w == bmp.getWidth())
        {
            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), rect,
                    mPaint_Fill);
        }
        else
        {
            Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF dst = new RectF(rect);

            // Compares height/width ratios to pick the limiting side. A 200x400 bitmap (ratio 2)
            // in a 100x100 rect (ratio 1) is height-limited: it becomes 50x100, centred with a 25
            // px margin on the left and right.
            float scale = (float) src.height() / (float) src.width();
            float ratio = dst.height() / dst.width();
            float scaleWidth, scaleHeight;
            if (ratio < scale)
            {
                scaleHeight = dst.height();
                scaleWidth = scaleHeight / scale;

                float dy = dst.top;
                float dx = dst.left + (dst.width() - scaleWidth) / 2f;

                dst.set(dx, dy, dx + scaleWidth, dy + scaleHeight);
            }
            else
            {
                scaleWidth = dst.width();
                scaleHeight = scaleWidth * scale;

                float dy = dst.top + (dst.height() - scaleHeight) / 2f;
                float dx = dst.left;

                dst.set(dx, dy, dx + scaleWidth, dy + scaleHeight);
            }
            canvas.drawRect(0, 0, r_w, r_h, mPaint_Fill);
            canvas.drawBitmap(bmp, src, dst, mPaint_Fill);
        }

        mPaint_Fill.setAlpha(alpha);
        canvas.drawBitmap(mCloseBitmap,
                rect.right - mCloseBitmap.getWidth(), rect.top, mPaint_Fill);

        return true;
    }

    /**
     * Draws a tab in its local space, from 0,0 to the thumbnail size; drawTabs has already applied
     * the card's transform matrix. A bitmap 4 px larger than the thumbnail in each dimension is
     * drawn at -2,-2, so its 2 px rim overhangs every edge. Other sizes are fitted as in
     * drawActiveItem.
     */
    private boolean drawItem(Canvas canvas, Bitmap bmp, boolean hasBg)
    {

        Bitmap mCloseBitmap = mAdapter.getCloseBitmap();

        if (hasBg)
        {
            Drawable bg = mAdapter.getTabDrawable();
            bg.setBounds(-mItemPadding.left, -mItemPadding.top, mItemWidth + mItemPadding.right, mItemHeight
                    + mItemPadding.bottom);
            bg.draw(canvas);
        }

        if (bmp == null)
        {
            canvas.drawRect(0, 0, mItemWidth, mItemHeight, mPaint_Bmp);
        }
        else if (mItemHeight + 2 + 2 == bmp.getHeight() && mItemWidth + 2 + 2 == bmp.getWidth())
        {
            canvas.drawBitmap(bmp, -2, -2, mPaint_Bmp);
        }
        else
        {
            Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF dst = new RectF(0, 0, mItemWidth + 0, mItemHeight + 0);

            float scale = (float) src.height() / (float) src.width();
            float ratio = dst.height() / dst.width();
            float scaleWidth, scaleHeight;
            if (ratio < scale)
            {
                scaleHeight = dst.height();
                scaleWidth = scaleHeight / scale;

                float dy = dst.top;
                float dx = dst.left + (dst.width() - scaleWidth) / 2f;

                dst.set(dx, dy, dx + scaleWidth, dy + scaleHeight);
            }
            else
            {
                scaleWidth = dst.width();
                scaleHeight = scaleWidth * scale;

                float dy = dst.top + (dst.height() - scaleHeight) / 2f;
                float dx = dst.left;

                dst.set(dx, dy, dx + scaleWidth, dy + scaleHeight);
            }
            canvas.drawRect(0, 0, mItemWidth, mItemHeight, mPaint_Bmp);
            canvas.drawBitmap(bmp, src, dst, mPaint_Bmp);
        }

        // Places the close bitmap with its right edge 2 px outside the thumbnail and its top 2 px
        // above it, matching the overhang of the exact-size bitmap. For a 300 px thumbnail and a
        // 40 px close bitmap, left is 300 + 4 - 40 - 2 = 262.
        int left = (mItemWidth + 2 + 2 - mCloseBitmap.getWidth() - 2);
        int top = -2;
        canvas.drawBitmap(mCloseBitmap, left, top, mPaint_Bmp);

        return true;
    }

    // Topmost tab whose overlay area contains the point
    private int bodyIndexAt(float fx, float fy)
    {
        // Scans from the top-drawn tab down, as indexAtPoint does. onSingleTapUp treats a hit here
        // as a request to close that tab.
        for (int i = mItems.size() - 1; i >= 0; --i)
        {
            if (mItems.get(i).containsOverlayPoint(fx, fy))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves every tab by the same amount, with no bounds. On ACTION_UP, onTouch calls
     * settleOnNearest, which snaps the row back onto a slot.
     */
    private void scrollX(float moveX)
    {
        mActiveAction = TabState.ScrollingX;
        shiftTabs(0, mItems.size() - 1, moveX, 0.0f);
        invalidate();
    }

    /**
     * 重新初始化 mMainItems and mAlternateItems
     */
    private void rebuildItems()
    {
        mAdapter.getViewCount(mShowingAlternateSet);
        // Puts the origin at the horizontal centre and at the height that centres a thumbnail. The
        // drawable padding is read before any tab is drawn because backgrounds and layers use it.
        mCenterX = getWidth() / 2;
        mCenterY = (getHeight() + mItemHeight) / 2;

        mAdapter.getTabDrawable().getPadding(mItemPadding);

        // mActiveRect starts empty, so the rest rect is set on the first build: thumbnail-wide,
        // centred on x = 0 and ending at y = mTopOffset, with mBaseRect copied from it. A rect
        // built while the thumbnail size is still 0 stays empty and is set again on the next
        // build, so setThumbSize is expected before setAdapter.
        if (mActiveRect.isEmpty())
        {
            mActiveRect.set(-mItemWidth / 2.0f, -mItemHeight, mItemWidth / 2.0f, 0.0f);
            mActiveRect.offset(0.0f, mTopOffset);
            mBaseRect.set(mActiveRect);
        }

        Bitmap closeBmp = mAdapter.getCloseBitmap();

        // The showing set is built last so that it stays in mItems.
        final boolean[] sets = new boolean[]
        {
                !mShowingAlternateSet, mShowingAlternateSet
        };
        for (boolean isShow : sets)
        {
            int centerIndex = mAdapter.getIndex(isShow);
            mCenterIndex = centerIndex;
            ArrayList<TabSwitchCard> items = (isShow) ? mAlternateItems : mMainItems;
            mItems = items;
            int size = mAdapter.getViewCount(isShow);
            final Rect containerBound = new Rect(0, 0, getWidth(), getHeight());
            // Cards start transparent and spread wider than their rest slots, so the entering
            // animation can fade them in and pull them together; only the adapter's centre tab
            // starts opaque. If the adapter's index lies outside the list, the exception is
            // logged.
            items.clear();
            if (size > 0)
            {
                Rect collapseBound = new Rect(0, 0, closeBmp.getWidth(), closeBmp.getHeight());
                for (int i = 0; i < size; ++i)
                {
                    TabSwitchCard item = new TabSwitchCard(containerBound, collapseBound, mCenterX,
                            mCenterY);
                    // Tab i starts (i - centre) * (width + gap + spread) from the centre. With a
                    // 242 px slot step and a 483 px spread, the tab after the centre starts 725 px
                    // to its right.
                    RectF bounds = new RectF(mActiveRect);
                    // This spacing includes the extra mEnterSpreadPixels. The entering animation
                    // pulls each tab in by that amount per index step, ending at width + gap.
                    bounds.offset((i - centerIndex) * (mBaseRect.width() + mItemGapPixels + mEnterSpreadPixels), 0.0f);
                    item.setVerticalShift(mPerspectivePixels);
                    item.setContainerRect(bounds);
                    item.setAlpha(0);
                    items.add(item);
                }
                try
                {
                    mItems.get(mCenterIndex).setAlpha(255);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // Tab上下滑动
    private void scrollY(float dy)
    {
        mActiveAction = TabState.ScrollingY;
        // In Normal only the pending tab moves; in Folded the whole stack moves together.
        int start = 0, eend = 0;
        if (mState == EnumItemState.Normal)
        {
            // 单个Tab
            start = eend = mPendingIndex;
        }
        else if (mState == EnumItemState.Folded)
        {
            // 多个重叠的Tab
            start = 0;
            eend = mItems.size() - 1;
        }
        // 设置上下滑动的偏移量
        if ((mItems.get(start).getContainerRect().top + dy) <= mBaseRect.top)
        {
            int currentAlpha = alphaForOffset(mBaseRect.top
                    - mItems.get(start).getContainerRect().top);
            moveTabs(start, eend, 0.0f, dy, currentAlpha);
            invalidate();
        }
    }

    /**
     * Compares the ratio of the two components. A zero fy with a nonzero fx gives an infinite
     * ratio and counts as horizontal; both zero give NaN and count as not horizontal.
     */
    private final boolean isHorizontalFling(float fx, float fy)
    {
        // 1.732 ~ sqrt(3): within 30 degrees of horizontal
        return Math.abs(fx / fy) >= 1.732;
    }

    /**
     * True only when every bit of flag is set in flags.
     */
    private final boolean hasFlag(int flag)
    {
        return (flags & flag) == flag;
    }

    /**
     * Snaps every tab to its rest slot around mCenterIndex, without the entering spread. This runs
     * after a set switch, whose animation leaves tabs outside mTabShown emptied or out of place.
     */
    private void relayoutItems()
    {
        if (mItems == null || mItems.isEmpty())
        {
            return;
        }
        for (int i = 0; i < mItems.size(); i++)
        {
            TabSwitchCard iCard = mItems.get(i);
            RectF rect = new RectF(mBaseRect);
            rect.offset((i - mCenterIndex) * (mBaseRect.width() + mItemGapPixels), 0.0f);
            iCard.setVerticalShift(mPerspectivePixels);
            iCard.setContainerRect(rect);
        }
    }

    // Tab左右滑动
    private void flingX(float fx)
    {
        mActiveAction = TabState.FlingX;
        // w is one slot step. The fling travel uses half the velocity, and the target centre for
        // the active tab is rounded to a whole number of slots, biased half a slot in the fling
        // direction.
        float w = mBaseRect.width() + mItemGapPixels;
        float movement = (float) FlingHelperImpl.getSplineFlingDistance(getContext(), (int) (fx * 0.5));
        float pos = mActiveRect.centerX();
        // With w = 300, the active tab at 0, a positive velocity and a 1000 px spline distance, x
        // = round(1000 / 300 + 0.5) * 300 = round(3.83) * 300 = 1200.
        float x = Math.round((pos + Math.signum(fx) * movement) / w + Math.signum(fx) * 0.5) * w;
        boolean overshoot = false;
        float direction;
        // Clamps the target so the row cannot pass its ends. Moving right, the active centre may
        // travel at most mCenterIndex slots, which puts tab 0 at the centre; moving left, at most
        // size - mCenterIndex - 1 slots. In the example with mCenterIndex 1, 1200 - 300 = 900
        // passes the end, so x becomes 300 and the animation overshoots.
        if (Math.signum(fx) > 0.0f)
        {
            direction = x - mCenterIndex * w;
            if (direction >= 0.0f)
            {
                overshoot = true;
                direction = 0.0f;
            }
            direction = direction + mCenterIndex * w;
        }
        else
        {
            direction = x + (mItems.size() - mCenterIndex - 1) * w;
            if (direction <= 0.0f)
            {
                overshoot = true;
                direction = 0.0f;
            }
            direction = direction - (mItems.size() - mCenterIndex - 1) * w;
        }
        x = direction;

        final float finalX = x;
        // The animator runs from 0 to the remaining distance, and onAnimationUpdate shifts the row
        // by each delta. When it ends, onAnimationEnd snaps to the nearest tab through
        // settleOnNearestAfterFling.
        final float offX = finalX - pos;
        long duration = FlingHelperImpl.getSplineFlingDuration(getContext(), Math.abs(offX));
        startAnimator(0.0f, offX, duration);
        // startAnimator has already given the animator a decelerating curve. A clamped fling swaps
        // it for an overshoot so the row bounces at its end.
        if (overshoot)
        {
            mAnimator.setInterpolator(new OvershootInterpolator());
        }
    }

    // 旋转到标签
    private void rotateToTab(int pendingIndex)
    {
        // The animator counts down from the pending tab's horizontal distance to the rest slot, so
        // the summed deltas move the row by -fromX and land the pending tab on mBaseRect. A tab
        // already in place is committed at once, with no animation.
        final RectF dstRect = mItems.get(pendingIndex).getContainerRect();
        final RectF startRect = mBaseRect;
        final float fromX = dstRect.left - startRect.left;
        mActiveAction = TabState.Rotating;
        mPendingIndex = pendingIndex;
        if (fromX != 0.0f)
        {
            startAnimator(fromX, 0.0f, MoveAllAnimDuration);
        }
        else
        {
            finishRotate();
        }
    }

    // 滑动删除
    private void flingY(float fy)
    {
        // Animates from 0 to the offset that lifts the active tab's centre a full view height
        // above the origin. This carries the dragged tab, or the whole folded stack, off the top,
        // and onFlingYEnd then removes it.
        mActiveAction = TabState.FlingY;
        float offY = -getHeight() - mActiveRect.centerY();
        startAnimator(0.0f, offY, MoveAllAnimDuration);
    }

    /**
     * Marks the centre tab and up to numVisibleTabs neighbours on each side. Both branches mark
     * the tab; the second also stops the scan. With numVisibleTabs 2, centre 3 and 8 tabs, indices
     * 1 to 5 are marked and the rest stay -1.
     */
    private void computeTabOrder(final int numVisibleTabs)
    {
        try
        {
            if (mItems.isEmpty())
            {
                return;
            }
            mTabShown = new int[mItems.size()];

            for (int i = 0; i < mItems.size(); i++)
            {
                mTabShown[i] = -1;
            }
            int start = mCenterIndex;
            for (int i = start; i >= 0; --i)
            {
                int offset = mCenterIndex - i;
                if (offset <= (numVisibleTabs - 1))
                {
                    mTabShown[i] = i;
                }
                else if (offset > (numVisibleTabs - 1))
                {
                    mTabShown[i] = i;
                    break;
                }
            }
            // When the centre is the last tab, start falls back to the centre itself, which is
            // already marked.
            start = Math.min(mCenterIndex + 1, mItems.size() - 1);
            for (int i = start; i < mItems.size(); ++i)
            {
                int offset = i - mCenterIndex;
                if (offset <= (numVisibleTabs - 1))
                {
                    mTabShown[i] = i;
                }
                else if (offset > (numVisibleTabs - 1))
                {
                    mTabShown[i] = i;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Maps how far a tab is above its rest top to an alpha clamped to 0..255. dy 0 gives 255, half
     * a thumbnail height gives 128, and a full height or more gives 0; negative dy also gives 255.
     */
    private final int alphaForOffset(float dy)
    {
        return 255 - Math.min(Math.max((int) ((dy / mItemHeightFloat) * 255.0f), 0), 255);
    }

    /**
     * The animator value here is the tab spacing as a fraction of a slot. It goes from 1 (rest
     * layout) down to mStackedAnimPadding / slot, and applyAnimOffset places each marked tab that
     * many slots from the centre. With a 240 px slot and 24 px padding, the value ends at 0.1.
     * Listeners hear of Folded now, but mState changes only when the animation ends.
     */
    private void fold()
    {
        mActiveAction = TabState.Folding;
        computeTabOrder(mStackedAnimVisibleItemCount);
        setPreState(EnumItemState.Folded);
        startAnimator(1.0f, mStackedAnimPadding / (mBaseRect.width() + mItemGapPixels),
                ItemAnimDuration);
    }

    /**
     * Reverses fold, from the stacked spacing back to 1. mState becomes Normal in finishUnfold,
     * and onAnimationEnd then realigns every tab to its exact slot.
     */
    private void unfold()
    {
        mActiveAction = TabState.Unfolding;
        setPreState(EnumItemState.Normal);
        startAnimator((mStackedAnimPadding / (mBaseRect.width() + mItemGapPixels)), 1.0f,
                ItemAnimDuration);
    }

    /**
     * 找到一个最近的Tab按下移动捕捉到
     */
    private void settleOnNearest()
    {
        // Called when a horizontal drag ends.
        int nearestTab = getCenterNearestTab();
        rotateToTab(nearestTab);
    }

    // 回到中间
    private void shiftToCenterY()
    {
        // On finger lift after a vertical drag, decides between snapping back and closing. With a
        // 400 px thumbnail, a tab lifted 150 px animates back down by 150 px, while one lifted 250
        // px, past half its height, is flung off. In Folded the centre tab's offset decides for
        // the whole stack.
        float dy = 0.0f;
        int item;
        if (mState == EnumItemState.Normal)
        {
            item = mPendingIndex;
        }
        else
        {
            item = mCenterIndex;
        }
        dy = mBaseRect.top - mItems.get(item).getContainerRect().top;
        if (dy <= (mItemHeightFloat / 2.0f))
        {
            mActiveAction = TabState.ShiftingToCenterY;
            startAnimator(0.0f, dy, MoveAllAnimDuration);
        }
        else
        {
            flingY(FlingDistance);
        }
    }

    /**
     * 靠近中心点
     */
    private void settleOnNearestAfterFling()
    {
        int nearestTab = getCenterNearestTab();
        rotateToTab(nearestTab);
    }

    /**
     * 状态结束
     */
    private void onFlingYEnd()
    {
        // In Normal with other tabs left, a second animation first slides the neighbours one slot
        // across the gap, and removeTabAt removes the tab afterwards; a last tab is removed at
        // once. In Folded every tab was flung, so the list is cleared and listeners hear that all
        // tabs closed.
        mActiveAction = TabState.None;
        if (mState == EnumItemState.Normal)
        {
            mActiveAction = TabState.ShiftAfterFlingY;

            if (mItems.size() > 1)
            {
                startAnimator(0.0f, mBaseRect.width() + mItemGapPixels,
                        MoveAllAnimDuration + RemovePendingDelay);
            }
            else
            {
                removeTabAt();
            }
        }
        else if (mState == EnumItemState.Folded)
        {
            setState(EnumItemState.Normal);

            mItems.clear();
            if (mListener != null)
            {
                mListener.allTabsClosedAtOnce();
            }
        }
    }

    // 旋转结束状态
    private void finishRotate()
    {
        // Commits the rotation target as the new centre, resets mActiveRect from its card and
        // notifies; a Selected state also reports the selection. mState ends as Normal either way.
        mActiveAction = TabState.None;
        mCenterIndex = mPendingIndex;
        mPendingIndex = -1;
        mActiveRect.set(mItems.get(mCenterIndex).getContainerRect());
        if (mListener != null)
        {
            mListener.tabChanged(mCenterIndex);
            if (mState == EnumItemState.Selected)
            {
                mListener.tabSelected(mCenterIndex);
            }
        }

        setState(EnumItemState.Normal);
    }


    /**
     * Removes mPendingIndex and keeps mCenterIndex on the same tab. With centre 2, removing tab 1
     * gives centre 1; removing the centre when it was the last of three gives centre 1, the new
     * last. An emptied list clears mActiveRect. Nothing happens outside Normal.
     */
    private void removeTabAt()
    {
        if (mState == EnumItemState.Normal)
        {
            mActiveAction = TabState.None;
            mItems.remove(mPendingIndex);
            if (mPendingIndex == mCenterIndex)
            {
                if (mItems.size() > 0)
                {
                    mCenterIndex = getNextCenterTabAfterDelete();
                    mActiveRect.set(mItems.get(mCenterIndex).getContainerRect());
                }
                else
                {
                    mActiveRect.set(0, 0, 0, 0);
                }
            }
            else if (mPendingIndex < mCenterIndex)
            {
                mCenterIndex--;
            }

            // The listener gets the index the tab had before removal.
            if (mListener != null)
            {
                mListener.removeTab(mPendingIndex, -1);
                if (mItems.size() > 0)
                {
                    mListener.tabChanged(mCenterIndex);
                }
            }

            mPendingIndex = -1;

        }
    }

    private void finishUnfold()
    {
        mActiveAction = TabState.None;
        setState(EnumItemState.Normal);
    }

    /**
     * Handles a tap on a tab's close area. In Normal the animator runs over one slot width while
     * onAnimationUpdate slides the neighbours and fades the tab, and finishDelete removes it
     * afterwards. In Folded the whole stack is flung off instead.
     */
    private void startClickDelete()
    {
        mActiveAction = TabState.ClickDeleting;
        if (mState == EnumItemState.Normal)
        {
            startAnimator(0.0f, mBaseRect.width() + mItemGapPixels,
                    MoveAllAnimDuration + RemovePendingDelay);
        }
        else if (mState == EnumItemState.Folded)
        {
            flingY(FlingDistance);
        }
    }

    /**
     * Removes mRemoveIndex once its neighbours have closed the gap, then takes as new centre
     * whichever tab now lies under mBaseRect's centre. In Folded it clears every tab. An exception
     * is logged and leaves the rest of the step undone.
     */
    private void finishDelete()
    {
        try
        {
            if (mState == EnumItemState.Normal)
            {
                mActiveAction = TabState.None;
                mItems.remove(mRemoveIndex);
                if (mItems.size() > 0)
                {
                    int index = getCenterNearestTab();
                    mActiveRect.set(mItems.get(index).getContainerRect());
                }

                if (mListener != null)
                {
                    mCenterIndex = getCenterNearestTab();
                    mListener.removeTab(mRemoveIndex, -1);
                    if (mItems.size() > 0)
                    {
                        mListener.tabChanged(mCenterIndex);
                    }
                }
            }
            else if (mState == EnumItemState.Folded)
            {
                setState(EnumItemState.Normal);
                mActiveAction = TabState.None;
                mItems.clear();
                if (mListener != null)
                {
                    mListener.allTabsClosedAtOnce();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Second phase of switchTabSet, run when the outgoing set's animation ends. It swaps mItems to
     * the newly chosen set and stacks its centre and direct neighbours 1.2 thumbnail widths to the
     * side: left for the main set, right for the alternate set. Other tabs are emptied so drawTabs
     * skips them. The animator then counts down from 1 to 0, running the switching step in
     * reverse. An empty set finishes at once.
     */
    private void switchIn()
    {
        mActiveAction = TabState.SwitchingIn;
        mItems = (mShowingAlternateSet) ? mAlternateItems : mMainItems;
        mCenterIndex = mAdapter.getIndex(mShowingAlternateSet);

        if (mItems.isEmpty())
        {
            mActiveAction = TabState.None;
            mState = EnumItemState.Normal;
            return;
        }

        computeTabOrder(1);
        for (int i = 0; i < mItems.size(); i++)
        {
            TabSwitchCard iCard = mItems.get(i);
            RectF rect = new RectF(mBaseRect);

            if (mTabShown[i] != i)
            {
                rect.setEmpty();
                iCard.setContainerRect(rect);
            }
            else
            {
                float offx = mItemWidth * -0.6f * 2.0f
                        * ((mShowingAlternateSet) ? -1.0f : 1.0f);
                // Each marked tab sits half the stacked padding per index from the centre, the
                // same spacing the switching step reaches at its swap point.
                rect.offset(offx + (mStackedAnimPadding / 2.0f) * (i - mCenterIndex), 0.0f);
                iCard.setContainerRect(rect);
                iCard.setAlpha(255);
            }

        }
        // One tab gets 200 ms and more tabs get 400 ms, after a 100 ms start delay.
        startAnimator(1.0f, 0f, mItems.size() == 1 ? 200L : 400L);

        mAnimator.setStartDelay(100);
    }

    /**
     * Strips the listeners before cancelling, so a replaced or interrupted animation fires no
     * onAnimationEnd and its completion step never runs. Only a running animator is touched.
     */
    private void removeAnimator()
    {
        if (mAnimator != null && mAnimator.isRunning())
        {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
    }

    /**
     * Tells the listener about a coming state change without changing mState.
     */
    private final void setPreState(EnumItemState newState)
    {
        if (mListener != null)
        {
            mListener.onPreStateChange(mState, newState);
        }

    }

    /**
     * The listener sees the old and new states before mState changes. Some transitions assign
     * mState directly and skip this callback.
     */
    private final void setState(EnumItemState newState)
    {
        if (mListener != null)
        {
            mListener.tabStateChanged(mState, newState);
        }
        mState = newState;
    }

    public final TabState getAction()
    {
        return mActiveAction;
    }

    public Bitmap getCenterBitmap()
    {
        return mAdapter.getBitmapByIndex(mCenterIndex, mShowingAlternateSet);
    }

    public final EnumItemState getState()
    {
        return mState;
    }

    public int getTabCount()
    {
        if (mItems != null)
        {
            return mItems.size();
        }
        return 0;
    }

    public int getThumbHeight()
    {
        return mItemHeight;
    }

    public int getThumbWidth()
    {
        return mItemWidth;
    }

    /**
     * Returns the view-space y where the first tab's title bitmap starts: the tab's rest top plus
     * mCenterY, minus the bitmap height and the orientation's title padding. Returns 0 while the
     * title is empty or before drawTitle has cached its bitmap.
     */
    public float getTitleOffsetY()
    {
        String titleText = mAdapter.getTitleByIndex(0, mShowingAlternateSet);
        if (titleText.isEmpty() || strBitmapMap.isEmpty()
                || strBitmapMap.get(titleText) == null)
        {
            return 0.0f;
        }
        else
        {
            int offId = isPortrait() ? R.dimen.tabgallery_title_port_vertical_padding
                    : R.dimen.tabgallery_title_land_vertical_padding;
            return mBaseRect.top - (strBitmapMap.get(titleText).getHeight() + getResources()
                    .getDimension(offId)) + mCenterY;
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);
    }

    /**
     * Sets each marked tab from scratch at the current animator value times one slot per index
     * from mBaseRect, so the fold and unfold spacing follows the value directly. Tabs spread wider
     * than 1.5 times the stacked padding are flagged as rotating.
     */
    void applyAnimOffset(final float animatorDelta)
    {
        for (int i = 0; i < mItems.size(); i++)
        {
            if (mTabShown[i] == i)
            {
                RectF rect = new RectF(mBaseRect);
                float offx = getAnimatorValue() * (mBaseRect.width() + mItemGapPixels);
                rect.offset(offx * (i - mCenterIndex), 0.0f);
                TabSwitchCard iTab = mItems.get(i);
                iTab.setContainerRect(rect);
                iTab.setRotating(offx > (mStackedAnimPadding * 1.5));
            }
        }
    }

    /**
     * Redraws only when the index is in the list and the adapter now returns a bitmap for it.
     */
    public void onBitmapReady(int bitmapidx)
    {
        if (mAdapter == null || bitmapidx < 0 || bitmapidx >= mItems.size())
        {
            return;
        }
        Bitmap bitmap = mAdapter.getBitmapByIndex(bitmapidx, mShowingAlternateSet);
        if (null != bitmap)
        {
            invalidate();
        }
    }

    /**
     * Moves tabs at full opacity.
     */
    void shiftTabs(int start, int end, float dx, float dy)
    {
        moveTabs(start, end, dx, dy, 255);
    }

    /**
     * Clamps start and end to the list, so a range running past either end is cut to the existing
     * tabs. mActiveRect is kept in step whenever the centre tab is among those moved.
     */
    void moveTabs(int start, int end, float dx, float dy, int alpha)
    {

        for (int i = Math.max(0, start); i <= Math.min(mItems.size() - 1, end); i++)
        {
            final TabSwitchCard tab = mItems.get(i);
            RectF dst = new RectF(tab.getContainerRect());
            dst.offset(dx, dy);
            tab.setContainerRect(dst);
            tab.setAlpha(alpha);
            tab.setOverlayAlpha(alpha);
            if (i == mCenterIndex)
            {
                mActiveRect.set(mItems.get(mCenterIndex).getContainerRect());
            }
        }
    }

    void drawIndicator(Canvas canvas)
    {
        drawIndicatorBar(canvas, 1.0f);
    }

    /**
     * Draws the indicator just above the canvas origin: a full-width track at a fifth of alpha's
     * opacity and then, outside set switches, a thumb one nth of the view wide.
     */
    void drawIndicatorBar(Canvas canvas, float alpha)
    {
        float hh = getResources().getDimension(R.dimen.tabgallery_indictor_height);
        int trackColor = Color.argb((int) (alpha * 51.0), 0xff, 0xff, 0xff);
        mPaint_Fill.setColor(trackColor);
        canvas.drawRect(-getWidth() / 2, -hh, getWidth() / 2, 0, mPaint_Fill);
        if (mActiveAction != TabState.SwitchingIn && mActiveAction != TabState.SwitchingOut)
        {
            int thumbColor = Color.argb((int) (alpha * 255.0f), 0xff, 0xff, 0xff);
            mPaint_Fill.setColor(thumbColor);
            float rightx, leftx;
            if (mItems.size() > 1)
            {
                // The thumb is placed by how many slots the first tab lies left of the centre.
                // With a 1000 px view, 4 tabs, a 300 px slot and tab 2 centred, the first tab's
                // centre is at -600, so leftx = 600 * 250 / 300 - 500 = 0 and the thumb covers the
                // third quarter. A single tab gets a full-width thumb.
                rightx = (float) getWidth() / mItems.size();
                float k1 = -mItems.get(0).getContainerRect().centerX() * rightx;
                leftx = k1
                        / ((mItems.get(mItems.size() - 1).getContainerRect().left - mItems.get(0)
                                .getContainerRect().left) / (mItems.size() - 1)) - getWidth() / 2;

            }
            else
            {
                leftx = -getWidth() / 2;
                rightx = getWidth();
            }

            canvas.drawRect(leftx, -hh, leftx + rightx, 0, mPaint_Fill);
        }
    }

    /**
     * Renders the title once into a bitmap just large enough for its text bounds, ellipsized to
     * the view width minus the side margins, and caches it under the full text. Empty bounds,
     * exceptions, and errors such as a failed bitmap allocation leave nothing cached and nothing
     * drawn, so the next call tries again.
     */
    void drawTitle(Canvas canvas, String text, float x, float y, final int alpha, final float scale)
    {
        if (strBitmapMap.get(text) == null)
        {
            try
            {
                float safePanelWidth = getWidth()
                        - 2
                        * getResources().getDimension(R.dimen.tabgallery_title_horizon_magrin_padding);
                TextPaint mPaint_Title = new TextPaint();
                mPaint_Title.setColor(0xFFFFFFFF);
                mPaint_Title.setAntiAlias(true);
                mPaint_Title.setTextSize(getResources().getDimension(
                        R.dimen.tabgallery_title_height));
                CharSequence temp = TextUtils.ellipsize(text, mPaint_Title, safePanelWidth,
                        TextUtils.TruncateAt.END);
                String title = temp.toString();
                Rect bounds_title = new Rect();
                mPaint_Title.getTextBounds(title, 0, title.length(), bounds_title);
                if (bounds_title.isEmpty())
                {
                    return;
                }
                Bitmap bmp = Bitmap.createBitmap(bounds_title.width(), bounds_title.height(),
                        Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(bmp);
                c.drawText(title, -bounds_title.left, -bounds_title.top, mPaint_Title);
                strBitmapMap.put(text, bmp);
            }
            catch (Exception e)
            {
                return;
            }
            catch (Error e)
            {
                return;
            }
        }
        if (strBitmapMap.get(text) != null)
        {
            Bitmap bmp = strBitmapMap.get(text);
            // Scales the cached bitmap, centres it horizontally on x and puts its top one scaled
            // title height above y. It is drawn only if it overlaps the view, whose edges lie at
            // -mCenterX..width-mCenterX and -mCenterY..height-mCenterY after onDraw's translation.
            RectF dst = new RectF(0, 0, bmp.getWidth() * scale, bmp.getHeight() * scale);

            dst.offsetTo(x, y);
            dst.offset(-dst.width() / 2, -(scale * getResources().getDimension(
                    R.dimen.tabgallery_title_height)));

            if (dst.left < getWidth() - mCenterX && dst.top < getHeight() - mCenterY
                    && dst.right > -mCenterX && dst.bottom > -mCenterY)
            {
                mPaint_Fill.setAlpha(alpha);
                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst,
                        mPaint_Fill);
            }
        }
    }

    /**
     * Lets an outside caller unfold a folded stack; other combinations are ignored.
     */
    public void onStateChanged(EnumItemState newState, TabState newAction)
    {
        if (newState == EnumItemState.Folded && newAction == TabState.Unfolding)
        {
            assert mState == EnumItemState.Folded && mActiveAction == TabState.None;
            unfold();
        }
    }

    public boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Starts a switch only when stackItem differs from the current set and the gallery is idle in
     * Normal, and returns true whenever the switch is accepted. mShowingAlternateSet flips first
     * while mItems still holds the outgoing set, so during SwitchingOut the drawing code reads the
     * other set. The outgoing centre and neighbours animate from 0 to 1, and onAnimationEnd then
     * calls switchIn.
     */
    public boolean switchTabSet(boolean stackItem)
    {
        if (stackItem != mShowingAlternateSet && mActiveAction == TabState.None
                && mState == EnumItemState.Normal)
        {
            try
            {

                mActiveAction = TabState.SwitchingOut;
                // Assigned directly, so listeners get no tabStateChanged for this step.
                mState = EnumItemState.Init;
                mShowingAlternateSet = stackItem;
                if (mItems.isEmpty())
                {
                    switchIn();
                }
                else
                {
                    computeTabOrder(1);
                    startAnimator(0.0f, 1.0f, mItems.size() == 1 ? 200L : 400L);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Redraws once the adapter reports a non-empty title for an index in range; drawTitle renders
     * and caches it on the next draw.
     */
    public void onTitleReady(int viewidx)
    {
        if (mAdapter == null || viewidx < 0 || viewidx >= mItems.size())
        {
            return;
        }
        String titleText = mAdapter.getTitleByIndex(viewidx, mShowingAlternateSet);
        if (TextUtils.isEmpty(titleText))
        {
            return;
        }
        invalidate();
    }

    void drawTabs(Canvas canvas)
    {
        // Folded and switching layouts are drawn inside one layer that spans the view width and
        // the centre tab's visible height plus padding, faded by the centre tab's alpha, so the
        // stack fades as one image. Otherwise a plain save is used. Either way the restore at the
        // end undoes the clip set below.
        boolean needClipLayer = (mState == EnumItemState.Folded)
                || (mState == EnumItemState.Init && (mActiveAction == TabState.SwitchingIn || mActiveAction == TabState.SwitchingOut));
        int tabsLayerIdx = -1;
        if (needClipLayer)
        {
            tabsLayerIdx = canvas.saveLayerAlpha(-getWidth() / 2, mItems.get(mCenterIndex)
                    .getVisibleRect().top
                    - mItemPadding.top, getWidth() / 2, mItems.get(mCenterIndex).getVisibleRect().bottom + mItemPadding.bottom,
                    mItems.get(mCenterIndex).getAlpha(),
                    Canvas.ALL_SAVE_FLAG);
        }
        else
        {
            tabsLayerIdx = canvas.save();
        }

        // Tabs are clipped to the band from the top of the view, plus mClipTop, down to the top of
        // the indicator area.
        canvas.clipRect((-getWidth() / 2), (-mCenterY + mClipTop), (getWidth() / 2),
                (-mIndicatorOffset));

        for (int i = 0; i < mItems.size(); ++i)
        {
            RectF rect = mItems.get(i).getVisibleRect();

            if (!rect.isEmpty())
            {
                // The card's matrix maps the thumbnail's local space onto its current rect and
                // perspective, so the draw helpers can work at 0,0 with the thumbnail size.
                Matrix matrix = mItems.get(i).getTransformMatrix();
                canvas.save();

                canvas.concat(matrix);
                int layer = -1;
                // A translucent tab needs its own layer so that background, bitmap and close icon
                // fade together. Inside the shared layer, that layer's alpha already applies.
                final boolean noClip = (mItems.get(i).getAlpha() != 255);
                int showingSet;
                if (!noClip || needClipLayer)
                {
                    // No layer needed.
                }
                else
                {
                    layer = canvas.saveLayerAlpha(-mItemPadding.left,
                            -mItemPadding.top, mItemWidth + mItemPadding.right, mItemHeight
                                    + mItemPadding.bottom, mItems.get(i).getAlpha(),
                            Canvas.ALL_SAVE_FLAG);
                }
                if (i == mCenterIndex
                        && (mActiveAction == TabState.Entering || mActiveAction == TabState.Exiting))
                {

                    RectF dst = new RectF();
                    dst.set(0.0f, 0.0f, mItems.get(i).getContainerRect().width(), mItems.get(i)
                            .getContainerRect().height());

                    // During SwitchingOut, mShowingAlternateSet already names the incoming set, so
                    // bitmaps come from the outgoing one. For a switch to the alternate set the
                    // flag is true, showingSet is 0 and the main set's bitmaps are drawn.
                    showingSet = mActiveAction == TabState.SwitchingOut ? (mShowingAlternateSet ? 0
                            : 1) : (mShowingAlternateSet ? 1 : 0);
                    Bitmap bmp = mAdapter.getBitmapByIndex(i, showingSet == 1);

                    drawActiveItem(canvas, bmp, dst, mItems.get(i).getOverlayAlpha());
                }
                else
                {
                    final int showingSet1 = mActiveAction == TabState.SwitchingOut ? (mShowingAlternateSet ? 0
                            : 1) : (mShowingAlternateSet ? 1 : 0);

                    Bitmap bmp = mAdapter.getBitmapByIndex(i, showingSet1 == 1);

                    drawItem(canvas, bmp, true);

                }

                if (layer != -1)
                {
                    canvas.restoreToCount(layer);
                }
                canvas.restore();
            }
        }
        // A 10 px shadow strip is drawn just above the indicator area, over the tabs.
        Drawable indictor = getResources().getDrawable(R.drawable.mitl_tab_bottom_shadow);
        indictor.setBounds(-getWidth() / 2, (int) (-mIndicatorOffset - 10), getWidth() / 2,
                (int) (-mIndicatorOffset));
        indictor.draw(canvas);

        if (tabsLayerIdx != -1)
        {
            canvas.restoreToCount(tabsLayerIdx);
        }
    }

    // 画这组Tab的所有标题
    void drawTitles(Canvas canvas)
    {
        // Save canvas state first
        int startIdx = canvas.save();
        // Titles share the tabs' clip band; the title padding depends on orientation.
        canvas.clipRect((-getWidth() / 2), (-mCenterY + mClipTop), (getWidth() / 2),
                (-mIndicatorOffset));
        final int titleId = isPortrait() ? R.dimen.tabgallery_title_port_vertical_padding
                : R.dimen.tabgallery_title_land_vertical_padding;
        final float TitleHeightFactor = getResources().getDimension(titleId);
        for (int idx = 0; idx < mItems.size(); ++idx)
        {

            String titleText;
            // While the layout is folded, folding, unfolding or switching, only the centre tab
            // gets a title, centred at x = 0: its own title during a switch, the folded-items
            // string otherwise. In the spread layout each tab's title is placed from its rect and
            // scaled with it, at its top minus the title padding times the tab's scale.
            final boolean folded = (mState == EnumItemState.Folded)
                    || (mActiveAction == TabState.Folding) || (mActiveAction == TabState.Unfolding)
                    || (mActiveAction == TabState.SwitchingOut)
                    || (mActiveAction == TabState.SwitchingIn);
            float fx = 0.0f, fy = 0.0f;
            RectF bounds = mItems.get(idx).getContainerRect();
            if (!folded)
            {
                int showingSet1 = mActiveAction == TabState.SwitchingOut ? (mShowingAlternateSet ? 0
                        : 1) : (mShowingAlternateSet ? 1 : 0);

                titleText = mAdapter.getTitleByIndex(idx, showingSet1 == 1);
                fx = mItems.get(idx).getContainerRect().centerX()
                        * (getWidth() / bounds.width());
                fx = fx * (getWidth() / bounds.width());
                fy = mItems.get(idx).getContainerRect().top
                        - TitleHeightFactor * bounds.width() / mItemWidth;
            }
            else
            {
                if (idx == mCenterIndex)
                {
                    if (mActiveAction == TabState.SwitchingOut
                            || mActiveAction == TabState.SwitchingIn)
                    {
                        int showingSet = mActiveAction == TabState.SwitchingOut ? (mShowingAlternateSet ? 0
                                : 1) : (mShowingAlternateSet ? 1 : 0);

                        titleText = mAdapter.getTitleByIndex(idx, showingSet == 1);
                        fx = mItems.get(idx).getContainerRect().centerX()
                                * (getWidth() / bounds.width());
                        fx = fx * (getWidth() / bounds.width());
                        fy = mItems.get(idx).getContainerRect().top
                                - TitleHeightFactor * bounds.width() / mItemWidth;
                        if (mActiveAction == TabState.SwitchingOut
                                || mActiveAction == TabState.SwitchingIn)
                        {
                            // 居中对齐
                            fx = 0;
                        }
                    }
                    else
                    {
                        // folded
                        titleText = getResources().getString(R.string.tabgallery_folded_items_title);
                        fy = mItems.get(idx).getContainerRect().top
                                - TitleHeightFactor * bounds.width() / mItemWidth;
                        fx = 0;
                    }
                }
                else
                {
                    continue;
                }
            }

            // A tab at its rest width has scale 1.
            float scale = bounds.width() / mItemWidth;
            drawTitle(canvas, titleText, fx, fy, mItems.get(idx).getOverlayAlpha(), scale);
        }

        // Restore canvas
        canvas.restoreToCount(startIdx);
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // The action that ended is kept, so a single onTabActionChanged reports the transition
        // after all branches have run.
        final TabState previousAction = mActiveAction;
        boolean retaintemEndPosition = false;
        // Each finished action commits its result, and some start the next animation: FlingY may
        // chain ShiftAfterFlingY, and FlingX chains a rotation to the nearest tab.
        if (mState == EnumItemState.Normal)
        {
            // Ensure deterministic ending state.
            switch (mActiveAction)
            {
            case ShiftingToCenterY:
                mPendingIndex = -1;
                mActiveAction = TabState.None;
                break;
            case Rotating:
                finishRotate();
                retaintemEndPosition = true;
                break;
            case FlingY:
                onFlingYEnd();
                break;
            case FlingX:
                settleOnNearestAfterFling();
                break;
            case ShiftAfterFlingY:
                removeTabAt();
                break;
            // Folding runs in Normal, so mState becomes Folded only here, at its end.
            case Folding:
                mActiveAction = TabState.None;
                setState(EnumItemState.Folded);
                break;
            case ClickDeleting:
                finishDelete();
                break;
            default:
                break;
            }
        }
        else if (mState == EnumItemState.Folded)

        {
            switch (mActiveAction)
            {
            case FlingY:
                onFlingYEnd();
                break;
            case Unfolding:
                finishUnfold();
                retaintemEndPosition = true;
                break;
            case ShiftingToCenterY:
                mActiveAction = TabState.None;
                break;
            default:
                break;
            }
        }
        else if (mState == EnumItemState.Selected)
        {
            // A rotation in Selected commits the target as centre and reports it as both changed
            // and selected, after the state has returned to Normal.
            if (mActiveAction == TabState.Rotating)
            {
                setState(EnumItemState.Normal);
                mCenterIndex = mPendingIndex;
                mPendingIndex = -1;
                if (mListener != null)
                {
                    mListener.tabChanged(mCenterIndex);
                    mListener.tabSelected(mCenterIndex);
                }
            }
        }
        else if (mState == EnumItemState.Init)
        {
            // Init covers set switches and the entering and exiting animations. The end of
            // SwitchingOut starts SwitchingIn, and the end of SwitchingIn lays the tabs out on
            // their slots. Exiting ends in the default case and leaves mState in Init.
            switch (mActiveAction)
            {
            case SwitchingOut:
                switchIn();
                break;
            case SwitchingIn:
                mActiveAction = TabState.None;
                mState = EnumItemState.Normal;
                relayoutItems();
                break;
            case Entering:
                setState(EnumItemState.Normal);
                mActiveAction = TabState.None;
                // Restores the origin to the rest position rebuildItems computes.
                mCenterY = (getHeight() + mItemHeight) / 2;
                break;
            default:
                mActiveAction = TabState.None;
                break;
            }
        }

        if (mListener != null)
        {
            mListener.onTabActionChanged(previousAction, mActiveAction);
        }

        // After a rotation or an unfold, every tab is reset to an exact slot around mActiveRect at
        // full opacity, so rounding in the per-frame deltas cannot build up.
        if (retaintemEndPosition)
        {
            for (int i = 0; i < mItems.size(); ++i)
            {
                TabSwitchCard tab = mItems.get(i);
                RectF rect = new RectF(mActiveRect);
                rect.offset((i - mCenterIndex) * (mBaseRect.width() + mItemGapPixels), 0.0f);
                tab.setContainerRect(rect);
                tab.setAlpha(255);
                tab.setOverlayAlpha(255);
            }
        }

        invalidate();
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }

    @Override
    public void onAnimationStart(Animator animation)
    {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {

        // An empty set has nothing to move; the animation still ends normally.
        if (mItems.isEmpty())
        {
            return;
        }

        EnumItemState enumItemState = mState;
        if (enumItemState != EnumItemState.Normal)
        {
            if (enumItemState == EnumItemState.Init)
            {
                switch (mActiveAction)
                {
                case Entering:
                case Exiting:
                {
                    // The value runs from 0 to 1 when entering and from 1 to 0 when exiting.
                    // mCenterY moves between the window's bottom and the rest origin, and the
                    // indicator space grows with the value.
                    final float animatorValue = getAnimatorValue();
                    final float kAnimatorValue = 1.0f - animatorValue;
                    mCenterY = (getHeight() + mItemHeight) / 2 * animatorValue + mWindowRect.bottom
                            * (1.0f - animatorValue);
                    mIndicatorOffset = (getResources().getDimension(R.dimen.tabgallery_indictor_paddingY) + getResources()
                            .getDimension(R.dimen.tabgallery_indictor_height)) * animatorValue;

                    for (int i = 0; i < mItems.size(); i++)
                    {
                        TabSwitchCard iTab = mItems.get(i);
                        int alpha = 0;

                        // Side tabs shift and fade with the value. The centre tab's rect blends
                        // the window rect, centred on x = 0 with its bottom on the origin, with
                        // mActiveRect. At value 0.5 its left is half of -windowWidth/2 plus half
                        // of mActiveRect.left.
                        if (mCenterIndex != i)
                        {
                            RectF rect = new RectF(iTab.getContainerRect());
                            // Entering raises the value, so (last - value) is negative and each
                            // side tab moves toward the center by mEnterSpreadPixels per index step
                            // over the run. Exiting spreads them back out.
                            rect.offset((i - mCenterIndex) * mEnterSpreadPixels
                                    * (mAnimatorValue_Last - animatorValue), 0.0f);
                            iTab.setContainerRect(rect);
                            alpha = (int) ((animatorValue) * 255.0f);
                            iTab.setAlpha(alpha);
                        }
                        else
                        {
                            // 翻牌效果
                            iTab.setContainerRect(new RectF(
                                    kAnimatorValue * (-mWindowRect.width() / 2.0f) + animatorValue
                                            * mActiveRect.left,
                                    kAnimatorValue * (-(mWindowRect.height())) + animatorValue
                                            * mActiveRect.top,
                                    kAnimatorValue * (mWindowRect.width() / 2.0f) + animatorValue
                                            * mActiveRect.right, 0f * kAnimatorValue
                                            + mActiveRect.bottom * animatorValue));
                            alpha = (int) ((animatorValue) * 255.0f);
                        }

                        iTab.setOverlayAlpha(alpha);
                    }
                }
                    break;
                case SwitchingOut:
                case SwitchingIn:
                {
                    // Set-switch step, driven from 0 to 1 by SwitchingOut and from 1 to 0 by
                    // SwitchingIn. Below the swap point the marked tabs close from slot spacing to
                    // half the stacked padding. Above it they stay stacked, slide sideways by up
                    // to one thumbnail width and fade. With swap point 0.6, value 0.8 gives
                    // progress 0.5: half a width of slide and alpha 127. A lone tab has swap point
                    // 0 and only slides.
                    final float animatorValue = getAnimatorValue();
                    final float swapPoint = mItems.size() == 1 ? 0.0f : 0.6f;
                    for (int i = 0; i < mItems.size(); i++)
                    {
                        if (mTabShown[i] == i)
                        {
                            TabSwitchCard tab = mItems.get(i);
                            RectF rect = new RectF(mBaseRect);
                            int alpha = 0;
                            if (animatorValue < swapPoint)
                            {
                                float offx = (mBaseRect.width() + mItemGapPixels) * (swapPoint - animatorValue) / swapPoint
                                        + ((animatorValue / swapPoint) * mStackedAnimPadding / 2.0f);
                                rect.offset(offx * (i - mCenterIndex), 0.0f);
                                tab.setContainerRect(rect);
                                alpha = 255;
                                tab.setRotating(offx > (mStackedAnimPadding * 1.5));
                            }
                            else
                            {
                                final float value = (animatorValue - swapPoint) / (1.0f - swapPoint);
                                rect.offset((mStackedAnimPadding / 2.0f) * (i - mCenterIndex), 0.0f);
                                tab.setRotating(true);
                                float offx = -value * mItemWidth * 1.0f;
                                // The slide goes right when leaving for the main set or arriving
                                // in the alternate set, and left otherwise.
                                final boolean showingOut = (mActiveAction == TabState.SwitchingOut)
                                        && !mShowingAlternateSet
                                        || (mActiveAction == TabState.SwitchingIn)
                                        && mShowingAlternateSet;
                                if (showingOut)
                                {
                                    offx = -offx;
                                }
                                rect.offset(offx, 0.0f);
                                tab.setContainerRect(rect);
                                alpha = (int) ((1.0f - value) * 255.0f);

                            }
                            tab.setOverlayAlpha(alpha);
                            tab.setAlpha(alpha);
                            if (i == mCenterIndex)
                            {
                                // Keeps mActiveRect on the centre tab, which drawTabs and later
                                // actions read.
                                mActiveRect.set(rect);
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
                }
            }

            if (enumItemState != EnumItemState.Folded && mActiveAction == TabState.Rotating)
            {
                shiftTabs(0, mItems.size() - 1, getAnimatorValue() - mAnimatorValue_Last, 0.0f);
            }

            switch (mActiveAction)
            {
            // In Folded the whole stack moves with the drag-off or snap-back, faded by the centre
            // tab's height above its rest line.
            case FlingY:// 滑动删除
                moveTabs(0, mItems.size() - 1, 0.0f, getAnimatorValue() - mAnimatorValue_Last,
                        alphaForOffset(mBaseRect.top - mActiveRect.top));
                break;
            case ShiftingToCenterY:// 回到中心
                moveTabs(0, mItems.size(), 0.0f, getAnimatorValue() - mAnimatorValue_Last,
                        alphaForOffset(mBaseRect.top - mActiveRect.top));
                break;
            case Unfolding:
                applyAnimOffset(getAnimatorValue() - mAnimatorValue_Last);
                break;
            default:
                break;
            }
        }

        switch (mActiveAction)
        {
        case ClickDeleting:
        case ShiftAfterFlingY:
        {
            // Closes the gap left by the tab being deleted: tabs on one side slide one slot toward
            // it as the animator runs from 0 to a slot width. Removing a tab left of the centre
            // moves the tabs left of it rightward; removing one right of the centre moves the tabs
            // right of it leftward. Removing the centre pulls its right neighbour and all later
            // tabs left, or moves every earlier tab right when the centre is last. With three tabs
            // and centre 1, deleting tab 1 shifts only tab 2.
            int item = (mActiveAction == TabState.ShiftAfterFlingY) ? mPendingIndex : mRemoveIndex;

            // Tabs left of the removed one move right, tabs right of it move left.
            int left = 0, right;
            int sign = 1;
            if (item == mCenterIndex)
            {
                right = getNextCenterTabBeforeDelete();
                if (right > mCenterIndex)
                {
                    left = right;
                    right = mItems.size() - 1;
                    sign = -1;
                }
            }
            else if (item <= mCenterIndex)
            {
                right = item - 1;
            }
            else
            {
                left = item + 1;
                right = mItems.size() - 1;
                sign = -1;
            }

            shiftTabs(left, right, sign * (getAnimatorValue() - mAnimatorValue_Last), 0.0f);

            // A tapped close fades as 1 - sqrt(fraction), so most of the fade happens early: a
            // quarter of the way through, alpha is round(0.5 * 255) = 128.
            if (mActiveAction == TabState.ClickDeleting)
            {
                int alpha = (int) Math.round((1.0 - Math.sqrt(mAnimator
                        .getAnimatedFraction())) * 255.0);
                moveTabs(item, item, 0f, 0, alpha);
            }
        }
            break;
        case FlingX:
        case Rotating:
            shiftTabs(0, mItems.size() - 1, getAnimatorValue() - mAnimatorValue_Last, 0.0f);
            break;
        case FlingY:
        case ShiftingToCenterY:
            // In Normal only the dragged tab moves vertically, with its alpha following its height
            // above the rest line.
            if (mPendingIndex != -1)
            {

                float dy = getAnimatorValue() - mAnimatorValue_Last;
                int alpha = alphaForOffset(mBaseRect.top
                        - mItems.get(mPendingIndex).getContainerRect().top);
                moveTabs(mPendingIndex, mPendingIndex, 0.0f, dy, alpha);
            }
            break;
        case Folding:
            applyAnimOffset(getAnimatorValue() - mAnimatorValue_Last);
            break;
        default:
            break;
        }
        // Stored after all moves, so the next frame's delta starts from here.
        mAnimatorValue_Last = getAnimatorValue();

        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // A touch on a moving row stops it where it is. The animation is cancelled with its
        // listeners removed, so no end step runs, and the action becomes ScrollingX so the drag
        // carries on and ACTION_UP snaps to a slot.
        flags = FLAG_NONE;

        if (mState == EnumItemState.Normal)
        {
            switch (mActiveAction)
            {
            case Rotating:
            case FlingX:
                mActiveAction = TabState.ScrollingX;
                // Pointer may have switched in the middle of an animation.
                removeAnimator();
                break;
            default:
                break;
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        try
        {

            // The origin moves to the tab baseline, so tabs, titles and indicator all draw in
            // centred coordinates. The indicator is skipped for a single tab and for any folded
            // layout. A draw exception is logged and ends that frame's drawing.
            if (!mItems.isEmpty())
            {
                canvas.translate(mCenterX, mCenterY);

                drawTabs(canvas);

                drawTitles(canvas);

                if (mState != EnumItemState.Folded && mActiveAction != TabState.Folding
                        && mActiveAction != TabState.Unfolding)
                {
                    if (mItems.size() > 1)
                    {
                        drawIndicator(canvas);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {

        // When idle in Normal, any fling scrolls the row, and an upward, mostly vertical fling
        // passes its vertical velocity to flingX. While scrolling horizontally, a horizontal fling
        // continues the row. An upward, mostly vertical fling over a tab, or with a tab already
        // pending, falls through to flingY and throws that tab off. In Folded, only an upward
        // velocity faster than 200 px/s throws the stack off.
        if (mState == EnumItemState.Normal)
        {
            final int action = mActiveAction.ordinal();
            if (action == TabState.None.ordinal())
            {

                if (!isHorizontalFling(velocityX, velocityY) && velocityY < 0)
                {
                    flingX(velocityY);
                }
                else
                {
                    flingX(velocityX);
                }
                return true;
            }
            if (action != TabState.FlingX.ordinal()
                    && action != TabState.ScrollingX.ordinal()
                    && action != TabState.ScrollingY.ordinal())
            {
                return true;
            }
            if (action != TabState.ScrollingY.ordinal())
            {
                if (isHorizontalFling(velocityX, velocityY) && velocityX != 0)
                {
                    flingX(velocityX);
                    return true;
                }
            }
            if (!isHorizontalFling(velocityX, velocityY) && velocityY < 0)
            {
                int item = indexAtPoint(e2.getX(), e2.getY());
                if (item == -1 && mPendingIndex == -1)
                {
                    return true;
                }
                if (mPendingIndex == -1)
                {
                    mPendingIndex = item;
                }
            }
            else
            {
                return true;
            }
        }
        else if (mState == EnumItemState.Folded)
        {
            if (velocityY < -200.0f)
            {
                flingY(velocityY);
            }
            return true;
        }
        else
        {
            return true;
        }
        // Reached only by an upward, mostly vertical fling with a tab pending.
        flingY(velocityY);
        return true;
    }

    // 长按
    @Override
    public void onLongPress(MotionEvent e)
    {

        // A long press on the centre tab folds the row when idle in Normal with more than one tab.
        // The flag is recorded either way, and onSingleTapUp reads it in the folded state.
        if (mState == EnumItemState.Normal && mActiveAction == TabState.None && mItems.size() > 1)
        {
            if (indexAtPoint(e.getX(), e.getY()) == mCenterIndex)
            {
                fold();
            }
        }
        flags |= FLAG_LONG_PRESS;

    }

    // 手指滑动，distanceX, distanceY > 0 -> up, down
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {

        // In Folded, vertical movement drags the whole stack through scrollY, and horizontal
        // movement is ignored.
        if (mState == EnumItemState.Folded)
        {
            int action = mActiveAction.ordinal();
            if (action == TabState.None.ordinal() || action == TabState.ScrollingY.ordinal())
            {
                scrollY(-distanceY);
            }
            return true;
        }

        final int action = mActiveAction.ordinal();
        // When idle, a mostly vertical upward move over a tab starts dragging that tab up; with no
        // tab under the finger the row scrolls instead, and any other move scrolls horizontally.
        // The chosen action then holds for the rest of the gesture.
        if (action == TabState.None.ordinal())
        {
            if (!isHorizontalFling(distanceX, distanceY) && distanceY > 0)
            {
                int item = indexAtPoint(e2.getX(), e2.getY());
                if (item == -1 && mPendingIndex == -1)
                {
                    scrollX(-distanceX);
                    return true;
                }

                if (mPendingIndex != -1)
                {
                    scrollY(-distanceY);
                    return true;
                }

                mPendingIndex = item;
                scrollY(-distanceY);
                return true;
            }
            else
            {
                scrollX(-distanceX);
                return true;
            }
        }

        // Once horizontal, the gesture stays horizontal even if it turns vertical.
        if (action == TabState.FlingX.ordinal() || action == TabState.ScrollingX.ordinal())
        {
            if (distanceX != 0)
            {
                scrollX(-distanceX);
                return true;
            }
            return true;
        }
        else if (action == TabState.ScrollingY.ordinal())
        {
            // A vertical drag keeps its tab. If none was picked yet the tab under the finger is
            // taken, and with no tab there the move is dropped.
            int item = indexAtPoint(e2.getX(), e2.getY());
            if (item == -1 && mPendingIndex == -1)
            {
                return true;
            }
            if (mPendingIndex == -1)
            {
                mPendingIndex = item;
                scrollY(-distanceY);
                return true;
            }
            scrollY(-distanceY);
            return true;
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent)
    {
    }

    // 单击事件
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent)
    {

        // All actions produced by taps go here.
        if (mState == EnumItemState.Folded)
        {
            // In Folded, a plain tap outside every close area unfolds the stack, while a tap on a
            // close area, or one following a long press, throws the whole stack off. Either call
            // changes mActiveAction, so the switch below takes no further step.
            if (mActiveAction == TabState.None)
            {

                int n = bodyIndexAt(motionEvent.getX(), motionEvent.getY());
                if (n == -1 && !hasFlag(FLAG_LONG_PRESS))
                {
                    unfold();
                }
                else
                {
                    flingY(FlingDistance);
                }
            }
        }

        switch (mActiveAction)
        {
        case None:
            // When idle, a tap on a close area deletes that tab, and a tap elsewhere on a tab
            // makes it the centre and reports it as selected.
            int item = bodyIndexAt(motionEvent.getX(), motionEvent.getY());
            if (item == -1)
            {
                item = indexAtPoint(motionEvent.getX(), motionEvent.getY());
                if (item != -1)
                {
                    // 切换为中间区域
                    mCenterIndex = item;
                    mActiveRect.set(mItems.get(mCenterIndex).getContainerRect());
                    if (mListener != null)
                    {
                        mListener.tabSelected(mCenterIndex);
                    }
                    else
                    {
                        mRemoveIndex = item;
                        startClickDelete();
                    }
                }
                else
                {
                    mRemoveIndex = item;
                    startClickDelete();
                }
            }
            else
            {
                mRemoveIndex = item;
                startClickDelete();
            }
            break;
        // A tap during a fling stops it at the nearest tab.
        case FlingX:
            settleOnNearestAfterFling();
            break;
        default:
            break;
        }

        flags |= FLAG_TAP;

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Touches below the tab baseline are not passed to the gesture detector, but ACTION_UP
        // still ends any drag, so a finger lifted over the indicator area still snaps or closes
        // the tab.
        if (mItems.isEmpty())
        {
            return true;
        }
        if (event.getY() <= mCenterY)
        {
            mGestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {

            if (mState == EnumItemState.Folded)
            {
                // In Folded a vertical drag ends by snapping back or by throwing the stack off.
                // shiftToCenterY changes the action, so the switch below does not repeat it.
                switch (mActiveAction)
                {
                case ScrollingY:
                    shiftToCenterY();
                    break;
                default:
                    break;
                }
            }

            // After a horizontal drag the row snaps to the nearest tab; after a vertical one the
            // tab snaps back or is thrown off.
            switch (mActiveAction)
            {
            case ScrollingX:
                settleOnNearest();
                break;
            case ScrollingY:
                shiftToCenterY();
                break;
            default:
                break;
            }

            flags = FLAG_NONE;
        }
        return true;
    }

    /**
     * Cancels any running animation without running its end step.
     */
    public void releaseAnimator()
    {
        removeAnimator();
    }

    /**
     * Rebuilds both tab lists from the adapter. The thumbnail size and view size are expected to
     * be known first, because every rect derives from them.
     */
    public void setAdapter(Adapter adapter, boolean isShowing)
    {
        mShowingAlternateSet = isShowing;
        mAdapter = adapter;
        rebuildItems();
    }

    /**
     * Adds extra listeners to the current animator only. startAnimator creates a new animator for
     * each action, so these listeners cover one animation at most. Nothing happens before any
     * animation has started.
     */
    public void setAnimator(ValueAnimator.AnimatorUpdateListener mUpdateListener,
            Animator.AnimatorListener mAnimatorListener)
    {
        if (mAnimator != null)
        {
            if (mUpdateListener != null)
            {
                mAnimator.addUpdateListener(mUpdateListener);
            }
            if (mAnimatorListener != null)
            {
                mAnimator.addListener(mAnimatorListener);
            }
        }
    }

    /**
     * 通过顶部的屏幕剪裁Tab
     * 
     * @param top
     *            顶部像素
     */
    public void setClipTop(int top)
    {
        mClipTop = top;
    }

    // 退出动画
    public void setDuration(long duration)
    {
        // Exiting runs the entering step backwards, from 1 to 0, morphing the centre tab into
        // mWindowRect as set by the last entering call. startAnimator does not notify listeners,
        // so the action change is reported here.
        setState(EnumItemState.Init);
        mActiveAction = TabState.Exiting;
        startAnimator(1.0f, 0.0f, duration);
        if (mListener != null)
        {
            mListener.onTabActionChanged(TabState.None, mActiveAction);
        }

    }

    // 进入动画
    public void setDuration(long duration, RectF fromRect)
    {
        // Entering starts with mCenterY on the window's bottom, so the first frame matches the
        // window rect. The centre tab then shrinks from that rect into its slot while the other
        // tabs fade in and close up.
        setState(EnumItemState.Init);
        mWindowRect.set(fromRect);
        mCenterY = mWindowRect.bottom;
        mActiveAction = TabState.Entering;
        startAnimator(0f, 1.0f, duration);
        if (mListener != null)
        {
            mListener.onTabActionChanged(TabState.None, mActiveAction);
        }
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    /**
     * @param width Tab宽
     * @param height Tab高
     */
    public void setThumbSize(int width, int height)
    {
        assert mActiveAction == TabState.None && mState == EnumItemState.Normal;
        if (mItemWidth == width && mItemHeight == height)
        {
            return;
        }
        mItemWidth = width;
        mItemHeight = height;
        mItemHeightFloat = mItemHeight;
        mItemGapPixels *= mItemWidth;
        mEnterSpreadPixels *= mItemWidth;
        mTopOffset = 2;
        // The layout derives from a 5 degree half angle. mPerspectivePixels is the distance at
        // which half the thumbnail width spans 5 degrees, less part of the thumbnail height (0.66
        // of it in portrait, 0.5 in landscape). The slot step is the arc of 10 degrees at that
        // distance, and the entering spread is the arc of 20 degrees. For a 300x500 portrait
        // thumbnail, 150 / tan 5° is about 1714; minus 330 that gives about 1384, a slot of about
        // 242 px (gap -58) and a spread of about 483 px.
        double halfAngle = 5.0 * Math.PI / 180.0;
        mPerspectivePixels = (float) ((width / 2) / Math.tan(halfAngle) - (1.0f - (isPortrait() ? 0.34f
                : 0.5f)) * (mItemHeightFloat));

        mItemGapPixels = (float) (mPerspectivePixels * 10f * Math.PI / 180.0 - (width));
        mEnterSpreadPixels = (float) (mPerspectivePixels * 20f * Math.PI / 180.0);
    }

    /**
     * Replaces any running animation without its end step. The interpolator is chosen from
     * mActiveAction, so callers set the action before calling. Resetting mAnimatorValue_Last to
     * from makes the first update's delta start at zero.
     */
    void startAnimator(float from, float to, long duration)
    {
        removeAnimator();
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.addUpdateListener(this);
        mAnimator.addListener(this);
        switch (mActiveAction)
        {
        case Entering:
            mAnimator.setInterpolator(new DecelerateInterpolator());
            break;
        case Exiting:
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            break;
        case Unfolding:
        case Folding:

            mAnimator.setInterpolator(new OvershootInterpolator(0.8f));
            break;
        case SwitchingOut:
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            break;
        case SwitchingIn:
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            break;
        default:
            mAnimator.setInterpolator(new DecelerateInterpolator());
        }
        mAnimatorValue_Last = from;

        mAnimator.setDuration(duration);
        mAnimator.start();
    }

}
