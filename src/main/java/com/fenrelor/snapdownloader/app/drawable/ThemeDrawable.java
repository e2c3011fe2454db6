/*
 * Draws the drawer toggle by rebuilding one Path on each draw from the progress field, in
 * coordinates centred on the bounds. As progress goes from 0 to 1, lerp shortens the top and
 * bottom bars, rotates them to 45 degrees and pulls them onto the middle bar, all from the left
 * end. Meanwhile the middle bar moves right by one bar thickness. Callers set the public progress
 * and paint colour directly and then invalidate. draw clamps progress, so values outside 0..1 draw
 * as 0 or 1.
 */
package com.fenrelor.snapdownloader.app.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button's icon: three bars (progress 0) that turn into a back arrow (progress 1).
 * Flipped, the arrow points the other way, as when the drawer closes again.
 */
public class ThemeDrawable extends Drawable {

    /**
     * Bar centres sit BAR_GAP_DP + BAR_THICKNESS_DP = 5dp apart, so the three bars span 2*5 + 2 =
     * 12dp of height inside the 24dp intrinsic size.
     */
    private static final float BAR_WIDTH_DP = 18f;
    private static final float BAR_THICKNESS_DP = 2f;
    private static final float BAR_GAP_DP = 3f;
    private static final float SIZE_DP = 24f;

    /** Paints the bars; its colour is the icon's colour. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 shows the bars, 1 the arrow; set it, then invalidateSelf(). */
    public float progress;

    private final float density;
    private final Path path = new Path();
    private boolean flipped;

    public ThemeDrawable(Resources resources) {
        density = resources.getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // A SQUARE cap extends each stroke by half its width past both ends, so each bar looks one
        // thickness longer than its path.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(BAR_THICKNESS_DP * density);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = Math.max(0f, Math.min(1f, progress));
        float barWidth = BAR_WIDTH_DP * density;
        // gap is the centre-to-centre distance between bars: 5px at density 1.
        float gap = (BAR_GAP_DP + BAR_THICKNESS_DP) * density;
        // The top and bottom bars shorten and tilt to become the arrow head; the middle one stays.
        float headLength = lerp(barWidth, (float) Math.sqrt(barWidth * barWidth / 2f), p);
        float middleLength = lerp(barWidth, barWidth - BAR_THICKNESS_DP * density, p);
        float angle = lerp(0f, 45f, p);
        float left = -barWidth / 2f;

        // rewind clears the previous contours but keeps the Path's storage for reuse on every
        // frame.
        path.rewind();
        // The middle bar starts up to one thickness further right and is shorter by the same
        // amount, so its right end stays at left + barWidth.
        path.moveTo(left + BAR_THICKNESS_DP * density * p, 0f);
        path.rLineTo(middleLength, 0f);
        double rad = Math.toRadians(angle);
        // At p=1 a head bar is sqrt(18*18/2) ≈ 12.73dp long at 45 degrees, giving dx = dy = 9dp.
        // Both tips land 9dp right of the left end, 9dp above and below the middle bar.
        float dx = (float) (headLength * Math.cos(rad));
        float dy = (float) (headLength * Math.sin(rad));
        // At density 1 the outer bars start 5px above and below the middle bar at p=0 and meet it
        // at p=1.
        float yOffset = lerp(gap, 0f, p);
        path.moveTo(left, -yOffset);
        path.rLineTo(dx, -dy);
        path.moveTo(left, yOffset);
        path.rLineTo(dx, dy);
        path.close();

        canvas.save();
        // The path is built around (0,0), so translating to the bounds centre centres the icon for
        // any bounds size.
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // The arrow points to the start; flipped, it points the other way.
        if (flipped) {
            // The scale comes after the translate, so the mirror is about the bounds centre, not
            // the canvas origin.
            canvas.scale(-1f, 1f);
        }
        canvas.drawPath(path, paint);
        // restore undoes the translate and scale, leaving the caller's canvas as it was.
        canvas.restore();
    }

    /**
     * lerp(a, b, 0) = a and lerp(a, b, 1) = b; for example lerp(0, 45, 0.5) = 22.5 degrees.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // 24dp rounds to 72px at density 3.
        return Math.round(SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * density);
    }
}
