/*
 * Stand-in for AnimatedRecyclerView's com.mlsdev.animatedrv.AnimatedRecyclerView (library not
 * served). Written from the app's callers (DownloadFragment): a RecyclerView inflatable from XML whose
 * notifyDataSetChanged() notifies its adapter and schedules the layout animation (a short fade-in
 * of the rows unless the XML sets android:layoutAnimation).
 */
package com.mlsdev.animatedrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public class AnimatedRecyclerView extends RecyclerView {

    public AnimatedRecyclerView(Context context) {
        this(context, null);
    }

    public AnimatedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutAnimation() == null) {
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            setLayoutAnimation(new LayoutAnimationController(fadeIn, 0.15f));
        }
    }

    public void notifyDataSetChanged() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scheduleLayoutAnimation();
    }
}
