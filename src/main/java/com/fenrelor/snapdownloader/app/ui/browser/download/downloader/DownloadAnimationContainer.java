/*
 * Shows a download ripple overlay taken from the activity's layout, then hides it again after a
 * fixed delay. The constructor looks up all three views once, so it has to run after the
 * activity's content view is set. show() makes the layout visible, plays the entrance animation,
 * starts the ripple and schedules the hide on the handler. hide() on its own only changes
 * visibility.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.downloader;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrelor.snapdownloader.R;
import com.skyfishjy.library.RippleBackground;

public class DownloadAnimationContainer {

    Activity activity;
    LinearLayout layoutDownloadRipple;
    RippleBackground downloadRipple;
    ImageView imageIcon;
    /**
     * Holds the one pending auto-hide. A no-argument Handler binds to the looper of the thread
     * that builds this object, so it is normally built on the UI thread.
     */
    Handler handler = new Handler();
    Handler secondHandler = new Handler();

    public DownloadAnimationContainer(Activity activity){
        this.activity = activity;
        this.downloadRipple = activity.findViewById(R.id.downloadRipple);
        this.layoutDownloadRipple = activity.findViewById(R.id.layoutDownloadRipple);
        this.imageIcon = activity.findViewById(R.id.imageIcon);
    }

    public void hide(){
            layoutDownloadRipple.setVisibility(View.GONE);
    }

    public void show(){
            layoutDownloadRipple.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.download_anim);
            downloadRipple.startAnimation(animation);

            // start the ripple unless it is already running
            if (!downloadRipple.isRippleAnimationRunning()) {
                downloadRipple.startRippleAnimation();
            }
        // Every show() posts its own hide 6900 ms later, in place of an earlier pending hide, so a
        // later show runs its full 6.9 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stops the ripple only if it is still running, matching the
                                    // guard on start, before the whole layout is removed.
                                    if (downloadRipple.isRippleAnimationRunning()) {
                                        downloadRipple.stopRippleAnimation();
                                    }
                                    hide();
                                }
                            }
                , 6900 );
    }
}
