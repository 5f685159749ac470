/*
 * Gallery for a channel's top focus pictures that lets its items take taps but still pages on
 * swipes, and moves exactly one item per fling. Both onInterceptTouchEvent and onTouchEvent call
 * evaluateTouchEvent. It keeps the press state in isPressed, isDragging and the start point. Once
 * a move passes DRAG_THRESHOLD, it replays a down event at the start point into the gallery and
 * starts intercepting. onScroll hands vertical drags, and drags past the first or last item, back
 * to the parent. onFling turns a fling into a D-pad key press and then calls the optional
 * OnFlingListener.
 */
package com.calnelor.android.portal.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 频道顶部焦点图滑动Gallery
 */
public class TopFocusGallery extends Gallery {

    /**
     * Distance in pixels, on either axis, that a pressed finger must move from its start point
     * before the touch counts as a drag and the gallery takes it from its children.
     */
    protected static final float DRAG_THRESHOLD = 10;

    /**
     * True from the first move past the threshold until up or cancel; it is also the value
     * returned to onInterceptTouchEvent.
     */
    protected boolean isDragging;

    protected boolean isPressed;

    /**
     * Coordinates of the last down event, used both to measure the drag and to place the replayed
     * down event.
     */
    protected float startPressX;

    protected float startPressY;

    private OnFlingListener flingListener;

    public TopFocusGallery(Context context) {
        super(context);
    }

    public TopFocusGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFocusGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int kEvent;
        if (isScrollingLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // A null KeyEvent is passed; Gallery picks the previous or next item from the key code
        // alone.
        onKeyDown(kEvent, null);
        if (flingListener != null) {
            flingListener.onFling();
        }
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started, which pages to the previous
        // item, so it maps to DPAD_LEFT.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep the touch until evaluateTouchEvent reports a drag; from then on the
        // gallery intercepts.
        return evaluateTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The call only updates the press and drag state; its result is ignored because the
        // gallery always handles its own touches here.
        evaluateTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * On down with two or more items, asks the parent not to intercept, so horizontal paging stays
     * in the gallery. With zero or one item there is nothing to page, so the parent may take the
     * gesture. Up releases the request.
     */
    protected boolean evaluateTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int count = 0;
            if (getAdapter() == null) {
                count = 0;
            } else {
                count = getAdapter().getCount();
            }
            if (count == 0 || count == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isPressed = true;
            startPressX = event.getX();
            startPressY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isPressed && !isDragging) {
                float dragDeltaX = event.getX() - startPressX;
                float dragDeltaY = event.getY() - startPressY;

                if (Math.abs(dragDeltaX) > DRAG_THRESHOLD || Math.abs(dragDeltaY) > DRAG_THRESHOLD) {

                    MotionEvent me = MotionEvent.obtain(event);
                    me.setAction(MotionEvent.ACTION_DOWN);
                    me.setLocation(event.getX() - dragDeltaX, event.getY() - dragDeltaY);
                    super.onTouchEvent(me);
                    isDragging = true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isPressed) {
                isPressed = false;
                if (isDragging) {
                    isDragging = false;
                }
            }
            break;
        default:
            break;
        }
        return isDragging;
    }

    /**
     * 是否是第一条专题
     * 
     * @return
     */
    boolean isFirstItem() {
        // Compares the adapter id of the selected item with 0, so it matches the first position
        // only when the adapter's ids equal positions.
        return getSelectedItemId() == 0;
    }

    /**
     * 是否是最后一条专题
     * 
     * @return
     */
    boolean isLaseItem() {
        // Needs a non-null adapter; onScroll checks this before calling.
        return getSelectedItemId() == getAdapter().getCount() - 1;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;

        if (getAdapter() != null) {
            // 纵向滑动或已到首尾时交还给父控件处理
            if (distanceY < -20 && Math.abs(distanceX) < 20 || isFirstItem() && distanceX < 0.0
                    || isLaseItem() && distanceX > 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
                handled = true;
            } else {
                handled = super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
        return handled;
    }

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setFlingListener(OnFlingListener listener) {
        this.flingListener = listener;
    }

    /**
     * 滑动监听
     */
    public interface OnFlingListener {
        /**
         * 滑动时调用
         */
        void onFling();
    }
}
