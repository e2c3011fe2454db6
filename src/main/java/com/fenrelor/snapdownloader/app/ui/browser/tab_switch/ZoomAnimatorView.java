/*
 * Draws one frame of a zoom transition between two rectangles. setAnimationRect fixes the start
 * and end, and each setProgress call interpolates the current rectangle, corner radius and
 * overlay, then invalidates so onDraw repaints. In rectangle mode it dims the whole view and draws
 * a white rounded rectangle. After setBitmap it draws a white rectangle with the bitmap stretched
 * over it.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class ZoomAnimatorView extends View{

    private final RectF startRect = new RectF();
    private final RectF endRect = new RectF();
    private RectF currentRect = new RectF();
    private float cornerRadius = 0;
    private int overlayColor = 0;

    private Paint rectPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    private Bitmap bitmap = null;
    private EnumItemType itemType = EnumItemType.Rectangle;

    public ZoomAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rectPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the alpha used only when drawing the bitmap, not for the white rectangle or the
     * overlay.
     */
    public void changeAlpha(int i) {
        bitmapPaint.setAlpha(i);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(itemType == EnumItemType.Rectangle) {
            // white board
            canvas.drawColor(overlayColor);
            // rect
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, rectPaint);
        } else {
            canvas.drawRect(currentRect, rectPaint);
            // bitmap
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), currentRect, bitmapPaint);
            }
        }

    }

    public void setAnimationRect(RectF startRect, RectF endRect) {
        this.startRect.set(startRect);
        this.endRect.set(endRect);

        // Using half the start width as the radius turns a square start rectangle into a circle.
        cornerRadius = startRect.width() / 2;
        currentRect.set(startRect);
    }

    /**
     * Switches the view to bitmap mode; nothing in this class switches it back.
     */
    public void setBitmap(Bitmap b) {
        bitmap = b;
        itemType = EnumItemType.Bitmap;
    }

    /**
     * At rate 0 the view shows the start rectangle and at rate 1 the end rectangle; the overlay
     * alpha is 125*rate truncated, keeping the RGB bits of overlayColor, which start at 0.
     */
    public void setProgress(float rate) {
        // set overlay alpha
        overlayColor = ((int)(125 * rate) << 24) | (overlayColor & 0x00FFFFFF);

        // new rectangle
        float r = startRect.width() / 2;
        // The radius shrinks linearly to 0 at rate 1; for example, rate 0.5 gives radius r/2 and
        // an overlay alpha of 62.
        cornerRadius = r * (1 - rate);

        // Each edge is a linear blend; for example, start left 100, end left 0 and rate 0.25 give
        // 75.
        currentRect.left = startRect.left * (1 - rate) + endRect.left * rate;
        currentRect.top = startRect.top * (1 - rate) + endRect.top * rate;
        currentRect.right = startRect.right * (1 - rate) + endRect.right * rate;
        currentRect.bottom = startRect.bottom * (1 - rate) + endRect.bottom * rate;

        invalidate();
    }
}
