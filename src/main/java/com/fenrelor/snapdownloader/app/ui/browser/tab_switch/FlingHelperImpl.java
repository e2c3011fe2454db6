/*
 * Estimates fling distance and duration from a velocity, and duration from a distance, using a
 * spline deceleration model built on the platform scroll friction. Each public method first
 * refreshes the shared static coefficient from the given context, so results follow the current
 * screen density.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingHelperImpl {
    public static float scrollFriction = ViewConfiguration.getScrollFriction();

    // Physical coefficient derived from the screen density.
    private static float physicalCoefficient = 0.0f;

    /**
     * Equals ln 0.78 / ln 0.9, about 2.358; the distance formula uses D/(D-1), about 1.736, as its
     * exponent factor.
     */
    private static float decelerationRate = (float) (Math.log(0.78D) / Math.log(0.9D));

    private static final float INFLEXION_RATIO = 0.35f;
    /**
     * Absolute velocity is used, so direction does not matter. Velocity 0 gives log 0, which is
     * negative infinity, and that makes both distance and fling time 0.
     */
    private static double computeLogDeceleration(int velocity) {
        return Math.log(INFLEXION_RATIO * Math.abs(velocity)
                / (scrollFriction * physicalCoefficient));
    }

    public static double getSplineFlingDistance(Context context, int velocity) {
        updatePhysicalCoefficient(context);
        double l = computeLogDeceleration(velocity);
        double decelMinusOne = decelerationRate - 1.0D;
        return (scrollFriction * physicalCoefficient)
                * Math.exp(decelerationRate / decelMinusOne * l);
    }

    /*
    参考FlingHelperImpl.getSplineFlingTime
     */
    public static int getSplineFlingDuration(Context context, float distance) {
        updatePhysicalCoefficient(context);
        double ratio = distance / (scrollFriction * physicalCoefficient);
        // Inverts the time model: (distance / (friction * coefficient)) raised to 1/D gives
        // seconds, converted to ms.
        return (int)(Math.pow(ratio, 1.0F / decelerationRate) * 1000.0D);
    }

    static void updatePhysicalCoefficient(Context context) {
        // Proportional to density, so a density-2 screen gets twice the coefficient of a density-1
        // screen.
        physicalCoefficient = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * 0.84F;
    }

    /*
    计算快速滑动手指松开后，Tab的适合的动画时间
     */
    public static int getSplineFlingTime(Context context, int velocity) {
        updatePhysicalCoefficient(context);
        double logDeceleration = computeLogDeceleration(velocity);
        // exp(l / (D - 1)) seconds, converted to ms and truncated.
        return (int)(Math.exp(logDeceleration / (decelerationRate - 1.0D)) * 1000.0D);
    }
}
