// Stand-in for the zoomable image view com.peldeza.imageviewer.widget.ImageViewTouch: an ImageView
// that shows its image fitted to the view and lets the user zoom it (pinch, double tap) and pan it.
package com.peldeza.imageviewer.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /** Fits the image in the view; zoomMatrix then zooms and pans it in view coordinates. */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean doubleTapEnabled = true;
    private float minZoom = 1f;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new PinchListener());
        gestureDetector = new GestureDetector(context, new DragListener());
    }

    /** Turns zooming by double tap on or off. */
    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    /** The smallest zoom a pinch reaches, 1 being the image fitted to the view. */
    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || getScaleType() != ScaleType.MATRIX) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() > 1 && getParent() != null) {
            // a pinch belongs to the image, not to a pager around it
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** A zoomed image that can still move that way keeps a drag from a pager around it. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getScaleType() != ScaleType.MATRIX || !imageBounds()) {
            return false;
        }
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    private void resetZoom() {
        if (gestureDetector == null) {
            // called from the ImageView constructor, before this one has run
            return;
        }
        zoomMatrix.reset();
        update();
    }

    private float zoom() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float current = zoom();
        float target = Math.max(minZoom, Math.min(MAX_ZOOM, current * factor));
        zoomMatrix.postScale(target / current, target / current, focusX, focusY);
        update();
    }

    /** Fits the image, keeps it in the view (centred where it is smaller) and draws it. */
    private void update() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageBounds();
        zoomMatrix.postTranslate(offset(bounds.left, bounds.right, getWidth()),
                offset(bounds.top, bounds.bottom, getHeight()));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Puts where the image lies in the view into bounds; false without an image. */
    private boolean imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(bounds);
        return true;
    }

    /** How far to move an image side from start to end so that it stays within 0..size. */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class DragListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            zoomMatrix.postTranslate(-distanceX, -distanceY);
            update();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubleTapEnabled) {
                return false;
            }
            if (zoom() > 1f) {
                // back to the fitted image
                zoomMatrix.reset();
                update();
            } else {
                zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }
            return true;
        }
    }
}
