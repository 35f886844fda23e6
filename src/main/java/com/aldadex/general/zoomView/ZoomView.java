/*
 * Scales and pans the first child through its scale and translation properties, driven by every
 * touch in the layout. A pinch multiplies the zoom, a drag shifts the pan, and a double tap
 * toggles between 1 and 2 (or maxZoom if that is lower). Every path goes through setZoom or apply,
 * which keep the zoom within 1 to maxZoom and the pan within the area the enlarged child still
 * covers.
 */
package com.aldadex.general.zoomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pinch-zoom (up to maxZoom), pan and double-tap zoom of its single child.
 */
public class ZoomView extends FrameLayout {

    private float maxZoom = 2f;
    private float zoom = 1f;
    private float panX, panY;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panX -= distanceX;
                panY -= distanceY;
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom > 1f ? 1f : Math.min(2f, maxZoom));
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        // Re-clamps the current zoom, so lowering maxZoom below it shrinks the child at once.
        setZoom(zoom);
    }

    private void setZoom(float newZoom) {
        // Example: with maxZoom 2, a pinch that would take zoom from 1.5 to 3 stores 2, and
        // zooming out below 1 stores 1.
        zoom = Math.max(1f, Math.min(newZoom, maxZoom));
        apply();
    }

    private void apply() {
        View child = getChildAt(0);
        if (child == null) return;
        // This is half the extra width. At zoom 2 in a 400 px wide view the child may shift 200 px
        // each way before an edge would show; at zoom 1 the pan is forced back to 0.
        float maxX = getWidth() * (zoom - 1f) / 2f;
        float maxY = getHeight() * (zoom - 1f) / 2f;
        panX = Math.max(-maxX, Math.min(panX, maxX));
        panY = Math.max(-maxY, Math.min(panY, maxY));
        child.setScaleX(zoom);
        child.setScaleY(zoom);
        child.setTranslationX(panX);
        child.setTranslationY(panY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event means the children never get touches, so all input reaches the two
        // detectors.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }
}
