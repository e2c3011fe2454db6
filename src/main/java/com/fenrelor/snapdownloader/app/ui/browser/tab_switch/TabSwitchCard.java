/*
 * Holds the geometry of one card: a container rect, a transform matrix that can rotate the card by
 * an angle derived from its position and vertical shift, an inverse rotation for hit tests, and a
 * visible rect clipped to the image bounds. setContainerRect recomputes the matrices and then the
 * visible and overlay rects. setRotating recomputes only the matrices, and only when the flag
 * changes. setVerticalShift recomputes nothing, so a new shift takes effect at the next recompute.
 * Hit tests subtract the card offset, undo the rotation and check the visible or overlay rect.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class TabSwitchCard {
    private RectF visibleRect;
    private RectF transformedRect;
    private RectF containerRect;
    private Matrix transformMatrix;
    private Matrix inverseMatrix;
    private boolean rotating;
    private int alpha;
    private int overlayAlpha;
    private RectF overlayRect;
    private RectF imageRect;
    private float verticalShift;
    private float offsetX;
    private float offsetY;

    public TabSwitchCard(Rect imageBounds, Rect overlayBounds, float offsetX, float offsetY) {
        this.visibleRect = new RectF();
        this.transformedRect = new RectF();
        this.containerRect = new RectF();
        this.transformMatrix = new Matrix();
        this.inverseMatrix = new Matrix();
        // Rotation is on by default; the matrices stay identity until setContainerRect is first
        // called.
        this.rotating = true;
        this.alpha = 255;
        this.overlayAlpha = 255;
        this.overlayRect = new RectF();
        this.imageRect = new RectF();
        this.verticalShift = 0.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.imageRect.set(imageBounds);
        this.overlayRect.set(overlayBounds);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    private void updateVisibleRect() {
        // Pins the overlay to the container's top-right corner at its own size: container right
        // 300 and top 50 with overlay width 40 put it at left 260, top 50.
        this.overlayRect.offsetTo(this.containerRect.right - this.overlayRect.width(), this.containerRect.top);
        this.visibleRect.set(this.containerRect);
        // RectF.intersect leaves the rect unchanged when there is no overlap, so it is cleared
        // explicitly. The clip box is the image bounds in card coordinates.
        if (!this.visibleRect.intersect(-this.offsetX, -this.offsetY, this.imageRect.width() - this.offsetX, this.imageRect.height() - this.offsetY)) {
            this.visibleRect.setEmpty();
        }
    }

    private void updateMatrices() {
        // When rotating, the rect is centred on x = 0, so width 200 gives -100 to 100; otherwise
        // it keeps the container's left edge. In both cases the top moves up by verticalShift.
        float width = -this.containerRect.width();
        width /= 2.0f;
        float top = this.containerRect.top - this.verticalShift;
        float width2 = this.containerRect.width();
        float height = this.containerRect.height();
        if (!this.rotating) {
            width = this.containerRect.left;
            top = this.containerRect.top - this.verticalShift;
        }
        float right = width + width2;
        float bottom = top + height;
        this.transformedRect.set(width, top, right, bottom);
        // Translate to that corner, rotate about the origin, then move back down by verticalShift.
        this.transformMatrix.setTranslate(width, top);
        this.transformMatrix.postRotate(getRotationAngle());
        this.transformMatrix.postTranslate(0.0f, this.verticalShift);
        // Only the rotation is inverted, so hit-test points are compared against the rects after
        // undoing rotation alone.
        this.inverseMatrix.setRotate(-getRotationAngle(), 0.0f, 0.0f);
    }

    public final RectF getVisibleRect() {
        return this.visibleRect;
    }

    public void setVerticalShift(float shift) {
        this.verticalShift = shift;
    }

    public void setAlpha(int value) {
        // Clamped to 0..255, so 300 stores 255 and -5 stores 0.
        this.alpha = Math.min(Math.max(value, 0), 255);
    }

    public void setContainerRect(RectF rectF) {
        this.containerRect.set(rectF);
        updateMatrices();
        updateVisibleRect();
    }

    public void setRotating(boolean rotating) {
        if (this.rotating != rotating) {
            this.rotating = rotating;
            updateMatrices();
        }
    }

    public boolean containsVisiblePoint(float x, float y) {
        // The card offset is removed before the inverse rotation is applied.
        float[] point = new float[]{x - this.offsetX, y - this.offsetY};
        this.inverseMatrix.mapPoints(point);
        return this.visibleRect.contains(point[0], point[1]);
    }

    public final RectF getContainerRect() {
        return this.containerRect;
    }

    public void setOverlayAlpha(int value) {
        this.overlayAlpha = Math.min(Math.max(value, 0), 255);
    }

    public boolean containsOverlayPoint(float x, float y) {
        float[] point = new float[]{x - this.offsetX, y - this.offsetY};
        this.inverseMatrix.mapPoints(point);
        return this.overlayRect.contains(point[0], point[1]);
    }

    public final Matrix getTransformMatrix() {
        return this.transformMatrix;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public int getOverlayAlpha() {
        return this.overlayAlpha;
    }

    public float getRotationAngle() {
        float centerX = this.containerRect.centerX();
        double pi = 3.141592653589793d;
        // The container centre x divided by verticalShift is taken as radians and converted to
        // degrees: centre 50 and shift 1000 give 0.05 rad, about 2.86 degrees.
        float rotationAngle = (float) (centerX / this.verticalShift * 180.0f / pi);
        return this.rotating ?  rotationAngle : 0.0f;
    }
}
